/*
 * Requests the pay parameters for an order from the alipay endpoint, sending only the order id. It
 * differs from WX_pay only in the URL and in the class-name tag the handler receives, which is how
 * the handler tells the two replies apart. Replies are dropped once the weakly held handler is
 * gone.
 */
package com.mitador.haimacar.order.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 支付宝支付
 */
public class ZhifubaoOrder extends HttpAsyncTask {

    public static final String URL_ZHIFUBAO_ORDER = "/alipay/getParamsForPay.do";
    private WeakReference<ResponseUiHandler> handler;
    private String orderId;



    public ZhifubaoOrder(ResponseUiHandler handler, String orderId) {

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
        return URL_ZHIFUBAO_ORDER;
    }
}
