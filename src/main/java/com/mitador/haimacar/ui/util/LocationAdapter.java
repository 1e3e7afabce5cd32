/*
 * Adapts CityCommand rows to a ListView, treating a row with empty pinyin as a letter header and
 * every other row as a city. Headers are disabled for clicks. getView reuses one layout that holds
 * both text views, showing one and hiding the other.
 */
package com.mitador.haimacar.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitador.haimacar.R;

import java.util.List;

/**
 * 城市列表：索引字母行（拼音为空）和城市行
 */
public class LocationAdapter extends BaseAdapter {
	private Context context;
	private List<CityCommand> list;

	public LocationAdapter(Context context, List<CityCommand> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	//索引字母行不可点击
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// TextUtils.isEmpty is true for null as well as "", so a row whose pinyin was set to null
		// is treated as a header too.
		return !TextUtils.isEmpty(list.get(position).getPinYinName());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_location, null);
			holder = new ViewHolder();
			holder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
			holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityCommand comm = list.get(position);
		boolean isLetter = TextUtils.isEmpty(comm.getPinYinName());
		holder.tv_letter.setVisibility(isLetter ? View.VISIBLE : View.GONE);
		holder.tv_city.setVisibility(isLetter ? View.GONE : View.VISIBLE);
		// Both views get the name, so a recycled view shows the right text whichever of them is
		// visible.
		holder.tv_letter.setText(comm.getName());
		holder.tv_city.setText(comm.getName());
		return convertView;
	}

	class ViewHolder {
		TextView tv_letter, tv_city;
	}
}
