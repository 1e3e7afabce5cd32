package com.mitador.haimacar.shop.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mitador.haimacar.R;
import com.mitador.haimacar.calendar.util.CalendarLinearLayoutItem;

import java.util.Calendar;

/**
 * 选择预约日期：本月（今天以前不可选）和下个月；选中的日期由 CalendarLinearLayoutItem 写入 AppointCommand 并关闭本页
 */
public class AppointTimeChooseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointtimechoose);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout ll_calendar = (LinearLayout) findViewById(R.id.ll_calendar);

		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// 本月：1号到昨天不可选
		new CalendarLinearLayoutItem(this, ll_calendar, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, 1, today - 1, true);
		// 下个月：每天都可选
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, 1);
		new CalendarLinearLayoutItem(this, ll_calendar, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, 0, 0, false);
	}
}
