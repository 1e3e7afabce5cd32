/*
 * Fetches an order's details by order id; getParams posts the id under the name orderId and
 * returns the relative URL. onHttpResults forwards the response code and raw body, tagged with
 * this class's name, to the handler if it is still reachable.
 */
package com.mitador.haimacar.order.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取订单详情
 */
public class OrderDetails extends HttpAsyncTask {

    public static final String URL_MYORDER_DETAILS = "/appointment/orderDetail.do";
    private WeakReference<ResponseUiHandler> handler;
    private String id;

    public OrderDetails(ResponseUiHandler handler, String id) {
        this.handler = new WeakReference<>(handler);
        this.id=id;
    }

    @Override
    public void onHttpResults(int responseCode, String content, long costime) {
        if (handler.get() != null) {
            handler.get().handleResponse(this.getClass().getName(), responseCode, content);
        }
    }

    @Override
    public String getParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("orderId",id));
        return URL_MYORDER_DETAILS;
    }
}
