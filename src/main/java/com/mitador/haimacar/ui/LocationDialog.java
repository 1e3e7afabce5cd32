/*
 * Lets the user pick a city from an alphabetical list whose index letters are interleaved with the
 * city names. init wraps each name from StringUtils.city in a CityCommand and gets back a sorted
 * array from StringUtils.sortIndexCity. sortList then turns that array into newComms:
 * single-character entries become index rows, and the other entries are matched to cities by
 * pinyin name. Tapping a row saves that row's name as the current city and closes the screen.
 * MainNavigatorFragment.addressClickCount is reset both on a pick and on destroy.
 */
package com.mitador.haimacar.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitador.haimacar.R;
import com.mitador.haimacar.ui.util.CityCommand;
import com.mitador.haimacar.ui.util.LocationAdapter;
import com.mitador.haimacar.ui.util.StringUtils;
import com.mitador.haimacar.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市界面
 * 
 * 
 */
public class LocationDialog extends Activity implements AdapterView.OnItemClickListener {
	private LocationAdapter adapter;
	private ListView listview;
	/**
	 * comms keeps the unsorted cities, while newComms holds the displayed rows, including index
	 * letters, in the order the adapter shows them.
	 */
	private List<CityCommand> comms = new ArrayList<CityCommand>();
	private List<CityCommand> newComms = new ArrayList<CityCommand>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_location);
		listview = (ListView) findViewById(R.id.listview);
		listview.setDivider(getResources().getDrawable(R.color.translucent));
		listview.setDividerHeight(1);
		// newComms is filled before the adapter is built, so the first draw already has every row
		// without a notify call.
		init();
		adapter = new LocationAdapter(this, newComms);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	private void init() {
		String[] city = StringUtils.city;
		for (int i = 0; i < city.length; i++) {
			CityCommand comm = new CityCommand(city[i]);
			comms.add(comm);
		}
		String[] allNames = StringUtils.sortIndexCity(comms);
		sortList(allNames);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes newComms, the same list the adapter displays.
		String city = newComms.get(position).getName();
		PreferenceUtils.getInstance().setCity(city);
		MainNavigatorFragment.addressClickCount = 0;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting the counter here also covers leaving without a pick, for example by pressing
		// back.
		MainNavigatorFragment.addressClickCount = 0;
	}

	/**
	 * 单个字符的条目作为索引字母加入，其余条目按拼音名匹配城市
	 * 
	 * @param allNames
	 */
	private void sortList(String[] allNames) {
		for (int i = 0; i < allNames.length; i++) {
			// Every city whose pinyin name equals this entry is copied into newComms, so cities
			// that share one pinyin name all appear at this point.
			if (allNames[i].length() != 1) {
				for (int j = 0; j < comms.size(); j++) {
					if (allNames[i].equals(comms.get(j).getPinYinName())) {
						CityCommand comm = new CityCommand(comms.get(j).getName(),
								comms.get(j).getPinYinName());
						newComms.add(comm);
					}
				}
			} else {
				newComms.add(new CityCommand(allNames[i]));
			}
		}
	}
}
