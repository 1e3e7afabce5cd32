/*
 * Requests the order history list, sending the stored id as the orderId parameter. The raw reply
 * is passed, tagged with this class's name, to a weakly held UI handler. Replies that arrive after
 * the handler has been collected are dropped.
 */
package com.mitador.haimacar.order.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 订单历史
 */
public class OrderListByHistory extends HttpAsyncTask {

    public static final String URL_MYORDER_HISTORY =	"/appointment/myOrderListHistory.do";
    private WeakReference<ResponseUiHandler> handler;
    private String id;

    public OrderListByHistory(ResponseUiHandler handler,String id) {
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
        params.add(new BasicNameValuePair("orderId", id));
        return URL_MYORDER_HISTORY;
    }
}
