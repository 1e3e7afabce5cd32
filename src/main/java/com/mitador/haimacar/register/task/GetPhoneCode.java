/*
 * Requests an SMS verification code for one phone number. getParams adds the number as the
 * mobileNumber parameter and returns the request path. onHttpResults passes the raw code and
 * response body to the handler, tagged with this class's name.
 */
package com.mitador.haimacar.register.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *作用:获取验证码
 **/
public class GetPhoneCode extends HttpAsyncTask {
    public static final String URL_GETPHONRCODE="/user/sendRegisterIdentifyingCode.do";

    /**
     * Held weakly so a pending request does not keep the screen alive; if the screen has been
     * collected, the result is dropped.
     */
    private WeakReference<ResponseUiHandler> handler;
    private String phoneNum;

    public GetPhoneCode(ResponseUiHandler handler,String phoneNum) {
        this.handler = new WeakReference<>(handler);
        this.phoneNum = phoneNum;
    }

    @Override
    public void onHttpResults(int code, String responseResult, long queryTimestamp) {
        if (handler.get() != null) {
            handler.get().handleResponse(getClass().getName(), code,responseResult);
        }
    }

    @Override
    public String getParams(List<NameValuePair> nvs) {
        nvs.add(new BasicNameValuePair("mobileNumber", phoneNum));
        return URL_GETPHONRCODE;
    }
}
