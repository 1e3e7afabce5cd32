/*
 * Screen where the user enters a mobile number to have the password sent by SMS. Tapping save
 * requires a non-empty number that passes PhoneUtil.isMobileNO, then starts a ForgetPassword task
 * with this activity as its response handler. handleResponse shows a confirmation and closes on
 * OK, or shows the returned text otherwise.
 */
package com.mitador.haimacar.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.login.task.ForgetPassword;
import com.mitador.haimacar.util.PhoneUtil;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener,ResponseUiHandler {

	private EditText et_tel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		
		et_tel = (EditText) findViewById(R.id.editText1);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_save:
			// Trimmed so that surrounding spaces neither defeat the empty check nor reach the
			// server.
			String tel = et_tel.getText().toString().trim();
			if (!TextUtils.isEmpty(tel)) {
				if (PhoneUtil.isMobileNO(tel)) {
					ForgetPassword forgetPassword = new ForgetPassword(this, tel);
					forgetPassword.DoAndShowProgress(this);
				} else {
					ToastUtils.show(this, "请输入正确手机号码");
				}
			} else {
				ToastUtils.show(this, "请输入手机号");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void handleResponse(String request, int requestStatus, Object result) {
		if (requestStatus == ResponseCode.OK) {
			ToastUtils.show(this, "您的密码将以短信的形式发送到手机");
			finish();
		} else {
			// The cast relies on result being a String, which ForgetPassword supplies by
			// forwarding the raw reply body.
			ToastUtils.show(this, (String) result);
		}
	}
}
