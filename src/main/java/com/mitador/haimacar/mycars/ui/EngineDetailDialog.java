package com.mitador.haimacar.mycars.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mitador.haimacar.R;

/**
 * 说明在哪里查看发动机型号
 */
public class EngineDetailDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_enginedetail);
		findViewById(R.id.btn_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			finish();
			break;
		default:
			break;
		}
	}
}
