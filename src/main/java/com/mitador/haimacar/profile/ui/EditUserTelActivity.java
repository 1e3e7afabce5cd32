/*
 * Changes the account's phone number in two requests. The get-code button sends GetNewCodeData for
 * the typed number. On success, a 60-second TimeCount locks the button and counts down on its
 * label. Save then checks password, number and a 6-digit code, and sends GetNewPhoneCode.
 * handleResponse tells the two replies apart by comparing the token with each task's class name.
 * afterTextChanged only restyles the get-code button while typing; isTrue and isTel do the checks
 * that come before a request.
 */
package com.mitador.haimacar.profile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.profile.task.GetNewCodeData;
import com.mitador.haimacar.profile.task.GetNewPhoneCode;
import com.mitador.haimacar.profile.util.SelfInfo;
import com.mitador.haimacar.util.PhoneUtil;
import com.mitador.haimacar.util.Utils;

public class EditUserTelActivity extends Activity implements OnClickListener, TextWatcher , ResponseUiHandler{

    private EditText et_password,et_phoneNumber,et_code;
    private Button btn_get_code;
    private TextView tv_get_code;
    /**
     * One timer is created in onCreate and reused for every countdown. It is cancelled on back and
     * in onDestroy so that onTick stops updating views once the screen is gone.
     */
    private TimeCount timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editusertel);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);

        et_password = (EditText) findViewById(R.id.et_password);
        et_phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        btn_get_code.setOnClickListener(this);
        timer = new TimeCount();
        et_phoneNumber.addTextChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void onClick(View v) {

        String tel = et_phoneNumber.getText().toString().trim();
        // The password is not trimmed, so spaces count toward its length and are sent as typed.
        String pwd = et_password.getText().toString();
        switch (v.getId()) {
            case R.id.btn_back:

                timer.cancel();
                finish();
                break;
            case R.id.tv_save:

                String code = et_code.getText().toString().trim();
                // Password and number are checked first, so a bad number is reported before a
                // missing code. The code must then be exactly 6 characters, so "12345" gets the
                // 6-digit toast.
                if (isTrue()) {
                    if (!TextUtils.isEmpty(code)) {
                        if (code.length() == 6) {

                            GetNewPhoneCode newphone = new GetNewPhoneCode(this,
                                    tel, pwd, code);
                            newphone.DoAndShowProgress(this);

                        } else {
                            ToastUtils.show(this, "请输入6位验证码");
                        }
                    } else {
                        ToastUtils.show(this, "请输入验证码");
                    }
                }

                break;
            case R.id.btn_get_code:

                if (isTel()) {
                    GetNewCodeData getCode = new GetNewCodeData(this, tel);
                    getCode.DoAndShowProgress(this);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only if both fields are non-empty, the password is 6 to 20 characters long,
     * Utils.isPwdString accepts it and PhoneUtil.isMobileNO accepts the number. Each failed rule
     * shows its own toast and stops there. For example, the 5-character password "abc12" gets only
     * the length toast, whatever the number is.
     */
    private boolean isTrue() {

        boolean valid = false;
        String tel = et_phoneNumber.getText().toString().trim();
        String pwd = et_password.getText().toString();
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(tel)) {

            ToastUtils.show(this, "请输入手机号或密码");
        } else {
            if (pwd.length() > 5 && pwd.length() < 21) {

                if (Utils.isPwdString(pwd)) {
                    if (PhoneUtil.isMobileNO(tel)) {
                        valid = true;
                    } else {
                        ToastUtils.show(this, "请输入正确手机号码");
                    }
                } else {
                    ToastUtils.show(this, "密码只能由数字、英文、符号组成");
                }

            } else {
                ToastUtils.show(this, "请输入6~20位密码");
            }
        }
        return valid;
    }

    /**
     * Fires onTick every 1000 ms for 60000 ms in total, then onFinish restores the button.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount() {
            super(60000, 1000);// 第一个参数是总的时间，第二个是计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发

            // Only here is the button made clickable again after a code was sent.
            btn_get_code.setClickable(true);
            btn_get_code.setBackgroundResource(R.drawable.btn_code_normal);
            tv_get_code.setText(R.string.register_obtainCode);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division truncates the seconds, so a tick at 59999 ms left shows 59.
            tv_get_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }

    }

    /**
     * Gate for requesting a code. An empty number and a malformed number each get their own toast,
     * and either one returns false.
     */
    private boolean isTel() {
        boolean valid = false;
        String pnString = et_phoneNumber.getText().toString().trim();
        if (!TextUtils.isEmpty(pnString)) {

            if (PhoneUtil.isMobileNO(pnString)) {
                valid = true;
            } else {
                ToastUtils.show(this,
                        getResources().getString(R.string.register_phone_string));

            }
        } else {
            ToastUtils.show(this, "手机号不能为空");
        }
        return valid;
    }

    @Override
    public void handleResponse(String token, int code, Object result) {

        // Tokens are matched without regard to case against each task's class name. A token
        // matching neither task is ignored.
        if (token.equalsIgnoreCase(GetNewCodeData.class.getName())) {
            if (code == ResponseCode.OK) {
                // The button is disabled before the timer starts. afterTextChanged may still swap
                // its background during the countdown, but it never changes whether the button is
                // clickable.
                btn_get_code.setClickable(false);
                btn_get_code.setBackgroundResource(R.drawable.btn_code_no);
                timer.start();
                ToastUtils.show(this, "短信已发送");
            } else {
                ToastUtils.show(this, (String) result);
            }

        } else if (token.equalsIgnoreCase(GetNewPhoneCode.class.getName())) {

            if (code == ResponseCode.OK) {
                String tel = et_phoneNumber.getText().toString().trim();
                // SelfInfo receives the field's current trimmed number, which SelfProfileActivity
                // shows on resume.
                SelfInfo.setTel(tel);
                finish();
            } else {
                ToastUtils.show(this, (String) result);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {

        String phone = et_phoneNumber.getText().toString().trim();
        // Only an 11-character entry is checked with PhoneUtil.isMobileNO; every other length gets
        // the inactive background. This is visual only, because clicks still go through isTel.
        if (phone.length() == 11) {

            if (PhoneUtil.isMobileNO(phone)) {
                btn_get_code.setBackgroundResource(R.drawable.btn_creen_normal);
            } else {
                btn_get_code.setBackgroundResource(R.drawable.btn_code_no);
            }

        } else {
            btn_get_code.setBackgroundResource(R.drawable.btn_code_no);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
            int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

}
