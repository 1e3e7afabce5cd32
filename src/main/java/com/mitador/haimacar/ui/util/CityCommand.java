/*
 * One city-list row. A row built with only a name keeps pinYinName as "", which LocationAdapter
 * treats as a letter header; sortIndexCity overwrites the pinyin of every row it is given.
 */
package com.mitador.haimacar.ui.util;

/**
 * 城市列表的一行：城市，或索引字母（拼音为空）
 */
public class CityCommand {
	private String name;
	private String pinYinName = "";

	public CityCommand(String name) {
		this.name = name;
	}

	public CityCommand(String name, String pinYinName) {
		this.name = name;
		this.pinYinName = pinYinName;
	}

	public String getName() {
		return name;
	}

	public String getPinYinName() {
		return pinYinName;
	}

	public void setPinYinName(String pinYinName) {
		this.pinYinName = pinYinName;
	}
}
