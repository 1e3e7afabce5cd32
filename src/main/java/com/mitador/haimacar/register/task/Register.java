/*
 * Sends a registration request with the password, phone number, verification code and an optional
 * invite code, and on success stores the new session locally. onHttpResults parses the body only
 * when the code is OK. If the body holds a userId, it writes the profile fields, access token,
 * user id, login credentials and login flags to the two preference stores before telling the
 * handler. Each outcome is reported to the weakly held handler under this class's name, so the
 * screen must match on that name.
 */
package com.mitador.haimacar.register.task;

import android.text.TextUtils;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.haimacar.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *作用:注册
 **/
public class Register extends HttpAsyncTask {
    public static final String URL_REGISTER = "/user/register.do";
    private WeakReference<ResponseUiHandler> handler;
    private String password;//密码
    private String mobileNumber;//手机号
    private String mobileCodeNum;//验证码
    private String inviteCode;//邀请码

    public Register(ResponseUiHandler handler,String password,
            String mobileNumber, String mobileCodeNum, String inviteCode) {
        this.handler = new WeakReference<ResponseUiHandler>(handler);
        this.password = password;
        this.mobileNumber = mobileNumber;
        this.mobileCodeNum = mobileCodeNum;
        this.inviteCode = inviteCode;
    }

    @Override
    public void onHttpResults(int code, String result, long queryTimestamp) {
        if (code==ResponseCode.OK) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String userId = JsonUtils.getStringIfHas(jsonObject,"userId");
                // A successful response without a userId saves nothing, but it is still reported
                // as OK below.
                if (userId!=null) {
                    PreferenceUtils.getInstance().setUserNickname(JsonUtils.getStringIfHas(jsonObject,"nickName"));
                    PreferenceUtils.getInstance().setUserIcon(JsonUtils.getStringIfHas(jsonObject,"headIcon"));
                    CommonPreferenceUtils.getInstance().setAccessToken(JsonUtils.getStringIfHas(jsonObject,"accessToken"));
                    CommonPreferenceUtils.getInstance().setUserId(userId,CommonPreferenceUtils.USER_ID_CHANGE_REASON_LOGIN);
                    PreferenceUtils.getInstance().setUserName(mobileNumber);
                    PreferenceUtils.getInstance().setPassword(password);
                    PreferenceUtils.getInstance().setFristOpenCarType(true);
                    PreferenceUtils.getInstance().setIsLogin(true);
                }
                // Runs after the preferences are written, so the handler already sees the stored
                // session when it reacts.
                if (handler.get() != null) {
                    handler.get().handleResponse(getClass().getName(), code,result);
                }

            }catch (JSONException e) {
                // A body that is not valid JSON is reported as PARSE_FAILED with the exception
                // message in place of the raw body, even though the server answered OK.
                e.printStackTrace();
                if (handler.get() != null) {
                    handler.get().handleResponse(getClass().getName(), ResponseCode.PARSE_FAILED,e.getMessage());
                }
            }
        }else {
            // Non-OK responses are passed through unchanged, and the body becomes the message the
            // screen shows.
            if (handler.get() != null) {
                handler.get().handleResponse(getClass().getName(), code,result);
            }
        }
    }

    @Override
    public String getParams(List<NameValuePair> nvs) {
        nvs.add(new BasicNameValuePair("password",password));
        nvs.add(new BasicNameValuePair("mobileNumber",mobileNumber));
        nvs.add(new BasicNameValuePair("identifyingCode", mobileCodeNum));
        nvs.add(new BasicNameValuePair("appVersion", CommonPreferenceUtils.getInstance().getAppVersion()));
        nvs.add(new BasicNameValuePair("mobileType", "3"));
        // referralCode is sent only when an invite code was given; RegisterActivity passes an
        // empty string when none was entered.
        if (!TextUtils.isEmpty(inviteCode)) {
            nvs.add(new BasicNameValuePair("referralCode", inviteCode));
        }
        return URL_REGISTER;
    }

}
