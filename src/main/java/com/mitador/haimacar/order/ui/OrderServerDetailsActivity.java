package com.mitador.haimacar.order.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.haimacar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单中一个服务包的配件详情；extra result 为配件数组的JSON文本
 */
public class OrderServerDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderserverdetails);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tv_price)).setText("￥" + getIntent().getStringExtra("serverPrice"));

		LinearLayout ll_parts = (LinearLayout) findViewById(R.id.ll_parts);
		try {
			JSONArray array = new JSONArray(getIntent().getStringExtra("result"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject part = array.getJSONObject(i);
				PayServerDetailDialog.addPart(this, ll_parts, JsonUtils.getStringIfHas(part, "image"),
						JsonUtils.getStringIfHas(part, "title"), JsonUtils.getStringIfHas(part, "quantity"),
						JsonUtils.getStringIfHas(part, "serverPartsPrice"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
