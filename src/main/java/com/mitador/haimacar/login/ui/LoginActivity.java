/*
 * Login screen that prefills phone and password from saved preferences. It makes the login button
 * clickable only while the inputs look valid. On tap, checkInfo re-checks them before a Login task
 * runs with this activity as handler. A successful login, or a registration result of
 * REGISTER_SUCCESS, resets HaimaClientService's loginCount and forceCount and closes the screen.
 * Other links open registration (awaiting a result) and the forgot-password screen.
 */
package com.mitador.haimacar.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.login.task.Login;
import com.mitador.haimacar.register.ui.RegisterActivity;
import com.mitador.haimacar.service.HaimaClientService;
import com.mitador.haimacar.util.PhoneUtil;
import com.mitador.haimacar.util.PreferenceUtils;
import com.mitador.haimacar.util.Utils;

public class LoginActivity extends Activity implements View.OnClickListener, TextWatcher, ResponseUiHandler {

	private EditText txtName;
	private EditText txtPw;
	private Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, so the window setup precedes the
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		txtName = (EditText) findViewById(R.id.et_login_phoneNumber);
		txtPw = (EditText) findViewById(R.id.et_login_password);
		btn_login = (Button) findViewById(R.id.btn_login);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		btn_login.setOnClickListener(this);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);

		txtName.addTextChangedListener(this);
		txtPw.addTextChangedListener(this);
		// The button starts unclickable. The setText calls below fire afterTextChanged, because
		// the watchers are already attached. Setting the name first leaves it grey, since the
		// password is still empty; setting the password then re-evaluates both, so valid saved
		// credentials enable it at once.
		btn_login.setClickable(false);

		String name = PreferenceUtils.getInstance().getUserName();
		String pwd = PreferenceUtils.getInstance().getPassword();
		if (!TextUtils.isEmpty(name)) {
			txtName.setText(name);
		}
		if (!TextUtils.isEmpty(pwd)) {
			txtPw.setText(pwd);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Registration is started with request code 0, and only the result code is examined here.
		if (resultCode == MyConstant.REGISTER_SUCCESS) {
			HaimaClientService.loginCount = 0;
			HaimaClientService.forceCount = 0;
			finish();
		}
	}

	@Override
	public void handleResponse(String token, int requestStatus, Object result) {
		// Login tags its responses with its class name, so the token is compared to
		// Login.class.getName(). Any other token just has its result shown as text.
		if (token.equalsIgnoreCase(Login.class.getName())) {
			if (requestStatus == ResponseCode.OK) {
				HaimaClientService.loginCount = 0;
				HaimaClientService.forceCount = 0;
				finish();
			} else {
				ToastUtils.show(this, (String) result);
			}
		} else {
			ToastUtils.show(this, (String) result);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_register:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivityForResult(registerIntent, 0);
			break;
		case R.id.btn_login:
			if (checkInfo()) {
				// Both fields are trimmed before being sent, while checkInfo checks the password's
				// length untrimmed. For example, " abc12 " passes as 7 characters and is sent as
				// the 5-character "abc12".
				Login login = new Login(this, txtName.getText().toString().trim(), txtPw.getText().toString().trim());
				login.DoAndShowProgress(this);
			}
			break;
		case R.id.tv_forget_pwd:
			Intent forgetIntent = new Intent(this, ForgetPasswordActivity.class);
			startActivity(forgetIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a toast for only the first rule that fails, in this order: empty number, invalid
	 * number, empty password, length outside 6 to 20, characters rejected by Utils.isPwdString. It
	 * returns true only when every rule passes.
	 */
	private boolean checkInfo() {
		boolean valid = false;
		if (TextUtils.isEmpty(txtName.getText().toString().trim())) {
			ToastUtils.show(this, "请填写手机号");
		} else if (!PhoneUtil.isMobileNO(txtName.getText().toString().trim())) {
			ToastUtils.show(this, "请输入正确手机号");
		} else if (TextUtils.isEmpty(txtPw.getText().toString())) {
			ToastUtils.show(this, "请填写登录密码");
		} else if (txtPw.getText().toString().length() > 20 || txtPw.getText().toString().length() < 6) {
			ToastUtils.show(this, "密码长度需要在6~20之间");
		} else if (!Utils.isPwdString(txtPw.getText().toString())) {
			ToastUtils.show(this, "密码只能由数字、英文、符号组成");
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// One watcher serves both fields, so both are re-read whichever one changed.
		String name = txtName.getText().toString().trim();
		String pwd = txtPw.getText().toString();
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
			// Mirrors checkInfo's number and length rules but not the character rule, so the
			// button can turn clickable for a password that checkInfo will still reject.
			if (PhoneUtil.isMobileNO(name) && (pwd.length() >= 6 && pwd.length() <= 20)) {
				btn_login.setClickable(true);
				btn_login.setBackgroundResource(R.drawable.btn_blue_bg);
			} else {
				btn_login.setClickable(false);
				btn_login.setBackgroundResource(R.drawable.btn_grey);
			}
		} else {
			btn_login.setClickable(false);
			btn_login.setBackgroundResource(R.drawable.btn_grey);
		}
	}
}
