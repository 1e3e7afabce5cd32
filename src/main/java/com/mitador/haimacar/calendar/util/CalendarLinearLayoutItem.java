/*
 * Builds one month block of a calendar and adds it to the given LinearLayout. It inflates a layout
 * that holds a month title and a day grid, then fills the grid from a CalendarAdapter for the
 * given year and month. Tapping a day turns it into a year-month-day string. That string is passed
 * to AppointCommand.setAppointmentDate and the activity is finished.
 */
package com.mitador.haimacar.calendar.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.haimacar.R;
import com.mitador.haimacar.shop.util.AppointCommand;

public class CalendarLinearLayoutItem {
	public CalendarLinearLayoutItem(final Activity context,
			LinearLayout layout, int year_c, int month_c, final int startDay,
			final int endDay, final boolean clickadle) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.calendar_linearlayout_item, null);
		TextView tv_time_month = (TextView) view
				.findViewById(R.id.tv_time_month);
		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		final CalendarAdapter calV = new CalendarAdapter(context, year_c,
				month_c, startDay, endDay, clickadle);
		gridView.setAdapter(calV);
		gridView.setSelector(R.color.translucent);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 可能点到的是周日到周六
				// 根据点击的item索引，获取点击的item点的日期是几号
				int num = calV.getDateByClickItem(position);
				if (clickadle) {
					// 点击的item对应的日期不在startDay和endDay区间内
					if (startDay > num || num > endDay) {
						String date = calV.getShowYear() + "-"
								+ calV.getShowMonth() + "-"
								+ calV.getDateByClickItem(position);
						AppointCommand.setAppointmentDate(date);
						context.finish();
					}
				} else {
					// When clickadle is not set, every tapped cell sets the date, with no range
					// check.
					String date = calV.getShowYear() + "-"
							+ calV.getShowMonth() + "-"
							+ calV.getDateByClickItem(position);
					AppointCommand.setAppointmentDate(date);
					context.finish();
				}
			}
		});
		// The title reads year, 年, month, 月 and a tab. These values come from the adapter's shown
		// year and month, not directly from the year_c and month_c arguments.
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append("年")
				.append(calV.getShowMonth()).append("月").append("\t");
		tv_time_month.setText(textDate);
		layout.addView(view);
	}
}
