/*
 * Shows the booking-success screen and, whether it is left by either button or by the back key,
 * sets MyConstant.APPOINTSUCCRESS_FINISH as its result for the caller.
 */
package com.mitador.haimacar.shop.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;

/**
 * 预约成功；关闭时返回 110，使预约流程的各页一起关闭
 */
public class ShopAppointSuccessActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopappointsuccess);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this handler, so either one ends the screen with the same result.
		setResult(MyConstant.APPOINTSUCCRESS_FINISH);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the result is set here; returning super's value leaves closing the screen to the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(MyConstant.APPOINTSUCCRESS_FINISH);
		}
		return super.onKeyDown(keyCode, event);
	}
}
