/*
 * One row of the brand list. The one-argument constructor leaves carcontent null, and adapters
 * then treat the row as a letter header. StringUtils.sortIndex later overwrites pinYinName with
 * the computed pinyin.
 */
package com.mitador.haimacar.ui.util;

/**
 * 品牌列表的一行：品牌（带 CarTypeContent），或只有索引字母的标题行（carcontent 为 null）
 */
public class CarTypeCommand {
	private String name;
	private String pinYinName;
	private CarTypeContent carcontent;

	public CarTypeCommand(String name, String pinYinName, CarTypeContent carcontent) {
		this.name = name;
		this.pinYinName = pinYinName;
		this.carcontent = carcontent;
	}

	//索引字母
	public CarTypeCommand(String letter) {
		this.name = letter;
		this.pinYinName = letter;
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

	public CarTypeContent getCarcontent() {
		return carcontent;
	}
}
