/*
 * Password change form. Save checks the old, new and confirm fields on the device and sends all
 * three in a ModifyPassword request. handleResponse either shows a success toast and closes the
 * screen, or shows the message returned in result.
 */
package com.mitador.haimacar.profile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.profile.task.ModifyPassword;
import com.mitador.haimacar.util.Utils;

public class ModifyPasswordActivity extends Activity implements OnClickListener,ResponseUiHandler {

	private TextView oldPassword = null;
	private TextView newPassword = null;
	private TextView confirmPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		oldPassword = (TextView) findViewById(R.id.et_old_password);
		newPassword = (TextView) findViewById(R.id.et_new_password);
		confirmPassword = (TextView) findViewById(R.id.et_confirm_password);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_save) {
            String oldP = oldPassword.getText().toString();
            String newP = newPassword.getText().toString();
            String confirmP = confirmPassword.getText().toString();
			// Checks run in a fixed order: none empty, new equals confirm, allowed characters,
			// then length. For example, new "abc" with confirm "abd" gets the mismatch toast
			// before any length check.
			if (!TextUtils.isEmpty(oldP) && !TextUtils.isEmpty(newP) && !TextUtils.isEmpty(confirmP)){

				if (newP.equals(confirmP)){

					// Confirm gets no isPwdString check of its own, because by this point it
					// equals the new password.
					if (Utils.isPwdString(oldP) && Utils.isPwdString(newP)){
						// Each field must be 6 to 20 characters inclusive (greater than 5 and less
						// than 21).
						if (oldP.length() >5 && oldP.length() < 21
								&& newP.length() >5 && newP.length() < 21
								&& confirmP.length() >5 && confirmP.length() < 21){

							ModifyPassword modifyPassword = new ModifyPassword(this,
									oldP, newP, confirmP);
							modifyPassword.DoAndShowProgress(this);
						}else {
							ToastUtils.show(this, "密码长度为6~20位");
						}
					}else {
						ToastUtils.show(this, "密码只能由数字、英文、符号组成");
					}
				}else {
					ToastUtils.show(this, "新密码与确认密码必须一致");
				}
			}else {
                ToastUtils.show(this, "输入框不能为空");
			}
		} else if (v.getId() == R.id.btn_back) {
			// Back goes through onBackPressed instead of calling finish directly.
			onBackPressed();
		}

	}

	@Override
	public void handleResponse(String token, int code, Object result) {

		if (code == ResponseCode.OK) {
            ToastUtils.show(this, "修改成功");
			finish();
		} else {
            // On failure, result is cast to CharSequence and shown as the toast text.
            ToastUtils.show(this, (CharSequence) result);

		}
	}
}
