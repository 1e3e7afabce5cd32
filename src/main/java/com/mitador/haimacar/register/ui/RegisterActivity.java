/*
 * Drives the registration screen, where the user enters a phone number, password, SMS code and an
 * optional invite code. The user requests a code through GetPhoneCode and submits through
 * Register. Text changes recolor the get-code button and switch the complete button between an
 * enabled blue and a disabled grey state. Clicks rerun stricter checks and show a toast naming the
 * first failure. Both tasks report to handleResponse, which tells them apart by class name. A sent
 * code starts a 60-second TimeCount that locks the get-code button, and a successful registration
 * returns REGISTER_SUCCESS to the caller.
 */
package com.mitador.haimacar.register.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.register.task.GetPhoneCode;
import com.mitador.haimacar.register.task.Register;
import com.mitador.haimacar.util.PhoneUtil;
import com.mitador.haimacar.util.Utils;

public class RegisterActivity extends Activity implements View.OnClickListener, TextWatcher, ResponseUiHandler {
    private Button btn_back;//返回按钮
    private EditText phoneNumber;//手机号码
    private EditText password;//注册密码
    private EditText inviteCodeNumber;//邀请码
    private Button btn_get_code;//获取验证码
    private EditText codeNumber;//验证码
    private Button btn_complete;//完成注册

    private TextView tv_get_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or the framework throws; the soft
        // keyboard is also forced visible on entry.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        phoneNumber = (EditText)findViewById(R.id.register_phoneNumber);
        codeNumber = (EditText)findViewById(R.id.register_code);
        password = (EditText)findViewById(R.id.register_password);
        inviteCodeNumber = (EditText)findViewById(R.id.register_inviteCode);
        btn_get_code = (Button)findViewById(R.id.btn_get_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        phoneNumber.addTextChangedListener(this);
        codeNumber.addTextChangedListener(this);
        password.addTextChangedListener(this);
        inviteCodeNumber.addTextChangedListener(this);
        btn_get_code.setOnClickListener(this);
        btn_complete = (Button)findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(this);
        // Starts unclickable; afterTextChanged makes it clickable once every field passes the
        // basic length and phone checks.
        btn_complete.setClickable(false);
        // Created once and reused; the get-code button is made unclickable while it runs and
        // clickable again in onFinish.
        timer = new TimeCount();
    }
    private TimeCount timer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating the views of a destroyed activity.
        timer.cancel();
    }

    @Override
    public void handleResponse(String token, int responseCode, Object obj) {
        // The tokens are the class names that each task passes from getClass().getName(), so both
        // sides stay in step if a task class is renamed.
        if (token.equalsIgnoreCase(GetPhoneCode.class.getName())) {
            if (responseCode == ResponseCode.OK) {
                // The button is locked before the countdown starts, and TimeCount.onFinish unlocks
                // it.
                btn_get_code.setClickable(false);
                btn_get_code.setBackgroundResource(R.drawable.btn_code_no);
                timer.start();
                ToastUtils.show(this, "短信已发送");
            }else {
                // On failure, obj is cast to String and shown as the error text: the response
                // body, or an exception message when Register fails to parse.
                ToastUtils.show(this, (String) obj);
            }
        }else if (token.equalsIgnoreCase(Register.class.getName())) {
            if (responseCode==ResponseCode.OK) {
                // REGISTER_SUCCESS tells the launching screen to act on the login that Register
                // has already saved.
                setResult(MyConstant.REGISTER_SUCCESS);
                finish();
            }else {
                ToastUtils.show(this, (String) obj);
            }
        }
    }

    long lastTime = 0;
    @Override
    public void onClick(View v) {
        // Fields are read on every click, back included. Phone, code and invite code are trimmed,
        // but the password is kept as typed, so spaces count toward its length.
        String pnString = phoneNumber.getText().toString().trim();
        String pwd = password.getText().toString();
        String code = codeNumber.getText().toString().trim();
        String inviteCode = inviteCodeNumber.getText().toString().trim();

        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_get_code:
                // isTel shows its own toast on failure, so nothing more is needed here.
                if (isTel()) {
                        GetPhoneCode getPhoneCode = new GetPhoneCode(this,pnString);
                        getPhoneCode.DoAndShowProgress(this);
                }
                break;
            case R.id.btn_complete:
                // Checks run in order and stop at the first failure with its own toast: phone and
                // password, code present, code of exactly 6 characters, then the optional invite
                // code.
                if (isTelAndPwd()) {
                    if (!TextUtils.isEmpty(code)) {
                        if (code.length() == 6) {
                            if (TextUtils.isEmpty(inviteCode)) {
                                // A missing invite code is passed as an empty string, which
                                // Register leaves out of the request.
                                Register register = new Register(this,pwd,pnString,code,"");
                                register.DoAndShowProgress(this);
                            }else {
                                // An invite code must pass Utils.isStringNum and have exactly 8
                                // characters; for example, 1234567 is refused with the 8-digit
                                // message.
                                if (Utils.isStringNum(inviteCode)) {
                                    if (inviteCode.length() == 8) {
                                        Register register = new Register(this,pwd,pnString,code,inviteCode);
                                        register.DoAndShowProgress(this);
                                    }else {
                                        ToastUtils.show(this, "请输入8位邀请码");
                                    }
                                }else {
                                    ToastUtils.show(this, "邀请码格式不正确");
                                }
                            }
                        }else {
                            ToastUtils.show(this, this.getResources().getString(R.string.register_code_length));
                        }
                    }else {
                        ToastUtils.show(this, "验证码不能为空");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 验证手机号，密码是否有效
     * @return true:手机号，密码有效   false:手机号，密码无效
     */
    private boolean isTelAndPwd() {
        boolean isFlag = false;
        String pnString = phoneNumber.getText().toString().trim();
        String pwd = password.getText().toString();
        // An empty phone or password gives one combined toast before any format check runs.
        if (!TextUtils.isEmpty(pnString)&&!TextUtils.isEmpty(pwd)) {
            if (PhoneUtil.isMobileNO(pnString)) {
                if (Utils.isPwdString(pwd)) {
                    // Accepts lengths 6 to 20, so 5 characters fails with the length toast, 20
                    // passes and 21 fails. Utils.isPwdString is checked first, so a password that
                    // fails both shows only the style message.
                    if (pwd.length()>5&&pwd.length()<21) {
                        isFlag = true;
                    }else {
                        ToastUtils.show(this, this.getResources().getString(R.string.register_pwd_length));
                    }
                }else {
                    ToastUtils.show(this, this.getResources().getString(R.string.register_pwd_style));
                }
            }else {
                ToastUtils.show(this, this.getResources().getString(R.string.register_phone_string));
            }
        }else {
            ToastUtils.show(this, "手机号或密码不能为空");
        }
        return isFlag;
    }

    /**
     * 验证手机号码是否有效
     * @return true:有效   false:无效
     */
    private boolean isTel() {
        // Applies the same phone checks as isTelAndPwd without the password and runs before a code
        // is requested.
        boolean isFlag = false;
        String pnString = phoneNumber.getText().toString().trim();
        if (!TextUtils.isEmpty(pnString)) {
            if (PhoneUtil.isMobileNO(pnString)) {
                isFlag = true;
            }else {
                ToastUtils.show(this, this.getResources().getString(R.string.register_phone_string));
            }
        }else {
            ToastUtils.show(this, "手机号不能为空");
        }
        return isFlag;
    }

    /**
     * textwatcher接口实现
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Every field registers this watcher, so each edit recomputes the button state from all
        // four fields. Phone and code are not trimmed here, unlike in onClick.
        String phone = phoneNumber.getText().toString();
        String pwd = password.getText().toString();
        String code = codeNumber.getText().toString();
        String invitationCode = inviteCodeNumber.getText().toString().trim();
        if (TextUtils.isEmpty(invitationCode)) {//邀请码没有填写
            // Mirrors the click checks on lengths and phone format but skips Utils.isPwdString, so
            // the button can be clickable and the click still refused with a toast.
            if (!(TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(code))) {//手机号，密码，验证码都填写了
                if(PhoneUtil.isMobileNO(phone)
                        && pwd.length()>=6
                        && pwd.length()<=20
                        && code.length()==6){
                    btn_complete.setClickable(true);
                    btn_complete.setBackgroundResource(R.drawable.btn_blue_bg);
                }else{
                    btn_complete.setClickable(false);
                    btn_complete.setBackgroundResource(R.drawable.btn_grey);
                }
            }else {
                btn_complete.setClickable(false);
                btn_complete.setBackgroundResource(R.drawable.btn_grey);
            }
        }else {
            if (!(TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(code))) {//手机号，密码，验证码都填写了
                // When an invite code is present, it must also be exactly 8 characters after
                // trimming; its digit check is left to onClick.
                if(PhoneUtil.isMobileNO(phone)
                        && pwd.length()>=6
                        && pwd.length()<=20
                        && code.length()==6
                        && invitationCode.length()==8){
                    btn_complete.setClickable(true);
                    btn_complete.setBackgroundResource(R.drawable.btn_blue_bg);
                }else{
                    btn_complete.setClickable(false);
                    btn_complete.setBackgroundResource(R.drawable.btn_grey);
                }
            }else {
                btn_complete.setClickable(false);
                btn_complete.setBackgroundResource(R.drawable.btn_grey);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phone = phoneNumber.getText().toString();
        // Only the background changes here, while handleResponse and TimeCount own the button's
        // clickability. An 11-character number that passes PhoneUtil.isMobileNO gets the active
        // style, and anything else the disabled style.
        if (phone.length()==11) {
            if (PhoneUtil.isMobileNO(phone)) {
                btn_get_code.setBackgroundResource(R.drawable.btn_creen_normal);
            }else {
                btn_get_code.setBackgroundResource(R.drawable.btn_code_no);
            }
        }else {
            btn_get_code.setBackgroundResource(R.drawable.btn_code_no);
        }
    }
    class TimeCount extends CountDownTimer {

        public TimeCount() {
            // 60000 ms in total with a tick every 1000 ms, so the label updates about once a
            // second for a minute.
            super(60000, 1000);// 构造CountDownTimer对象
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores clickability, the normal background and the original label when the
            // countdown ends.
            btn_get_code.setClickable(true);
            btn_get_code.setBackgroundResource(R.drawable.btn_code_normal);
            tv_get_code.setText(R.string.register_obtainCode);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates, so 59400 ms left shows as 59.
            tv_get_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }
    }

}
