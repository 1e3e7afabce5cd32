package com.mitador.haimacar.calendar.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitador.haimacar.R;

import java.util.Calendar;

/**
 * 一个月的日历格子（周日到周六）。月初前的空格不可点；clickadle 为 true 时 startDay~endDay 之间的日期不可选（灰色）
 */
public class CalendarAdapter extends BaseAdapter {

	private Activity context;
	private int showYear;
	private int showMonth;			// 1~12
	private int startDay;
	private int endDay;
	private boolean clickadle;
	private int firstWeekDay;		// 1号之前的空格数
	private int daysOfMonth;

	public CalendarAdapter(Activity context, int year, int month, int startDay, int endDay, boolean clickadle) {
		this.context = context;
		this.showYear = year;
		this.showMonth = month;
		this.startDay = startDay;
		this.endDay = endDay;
		this.clickadle = clickadle;
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		firstWeekDay = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 根据点击的格子位置得到是几号 */
	public int getDateByClickItem(int position) {
		return position - firstWeekDay + 1;
	}

	public int getShowYear() {
		return showYear;
	}

	public int getShowMonth() {
		return showMonth;
	}

	private boolean isChoosable(int day) {
		return day >= 1 && (!clickadle || startDay > day || day > endDay);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return isChoosable(getDateByClickItem(position));
	}

	@Override
	public int getCount() {
		return firstWeekDay + daysOfMonth;
	}

	@Override
	public Object getItem(int position) {
		return getDateByClickItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_calendar_item, parent, false);
		}
		TextView tv_day = (TextView) convertView.findViewById(R.id.tv_day);
		int day = getDateByClickItem(position);
		tv_day.setText(day >= 1 ? String.valueOf(day) : "");
		tv_day.setTextColor(context.getResources().getColor(isChoosable(day) ? R.color.black_33 : R.color.grey_bb));
		return convertView;
	}
}
