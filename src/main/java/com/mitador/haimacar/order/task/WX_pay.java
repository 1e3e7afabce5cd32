/*
 * Requests the pay parameters for one order from the wxpay endpoint, sending only the order id.
 * The raw reply is passed to a UI handler, tagged with this class's name. If the weakly held
 * handler is gone by the time the reply arrives, the reply is dropped.
 */
package com.mitador.haimacar.order.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微信支付
 */
public class WX_pay extends HttpAsyncTask {

    public static final String URL_WX_PAY = "/wxpay/getParamsForPay.do";
    private WeakReference<ResponseUiHandler> handler;
    private String orderId;


    public WX_pay(ResponseUiHandler handler, String orderId) {

        this.handler = new WeakReference<ResponseUiHandler>(handler);
        this.orderId = orderId;
    }

    @Override
    public void onHttpResults(int responseCode, String content, long costime) {
        if (handler.get() != null) {
            handler.get().handleResponse(this.getClass().getName(), responseCode, content);
        }
    }

    @Override
    public String getParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("orderId", orderId));
        return URL_WX_PAY;
    }
}
