/*
 * Lets the user change their nickname. The current nickname arrives as the "nickname" intent extra
 * and fills the field. Save checks the trimmed text on the device and, if it passes, starts a
 * SetNickname request. On success, handleResponse writes the name to both PreferenceUtils and
 * SelfInfo and closes the screen; SelfProfileActivity reads SelfInfo back in its onResume.
 */
package com.mitador.haimacar.profile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.profile.task.SetNickname;
import com.mitador.haimacar.profile.util.SelfInfo;
import com.mitador.haimacar.util.PreferenceUtils;
import com.mitador.haimacar.util.Utils;

public class EditNicknameActivity extends Activity implements
        OnClickListener, ResponseUiHandler {

    private TextView textView_save;
    private EditText et_nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or Android throws. The soft input
        // mode makes the keyboard open with the screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editnickname);
        findViewById(R.id.btn_back).setOnClickListener(this);
        textView_save = (TextView) findViewById(R.id.tv_save);
        textView_save.setOnClickListener(this);

        et_nickname = (EditText) findViewById(R.id.editText1);
        String nickname = getIntent().getStringExtra("nickname");
        et_nickname.setText(nickname);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_save:

                // Trimming happens before both the empty check and the length check, so "  ab  "
                // counts as "ab", which is two characters and passes.
                String name = et_nickname.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(this, "请输入昵称");
                } else {
                    // Allowed lengths are 2 to 16 inclusive. A 1-character or a 17-character name
                    // gets the length toast, and Utils.isStringNickName is never consulted for it.
                    if (name.length() > 1 && name.length() < 17) {
                        if (Utils.isStringNickName(name)) {
                            SetNickname set = new SetNickname(this, name);
                            set.DoAndShowProgress(this);
                        } else {
                            ToastUtils.show(this, "昵称由中英文、数字、下划线或减号组成");
                        }

                    } else {
                        ToastUtils.show(this, "昵称长度必须为2~16位之间");
                    }
                }
                break;
        }
    }

    @Override
    public void handleResponse(String token, int code, Object result) {

        if (code == ResponseCode.OK) {

            // The name saved locally is read again from the field at reply time, not taken from
            // result.
            String name = et_nickname.getText().toString().trim();
            PreferenceUtils.getInstance().setUserNickname(name);
            SelfInfo.setUserNickname(name);
            finish();

        } else {
            // On failure, result is cast to String and used as the toast text.
            ToastUtils.show(this, (String) result);
        }
    }

}
