/*
 * Asks the server for the state of one order by id and passes the raw reply, tagged with this
 * class's name, to a UI handler. The handler is weakly held, so if it has been collected before
 * the reply arrives, the result is silently dropped.
 */
package com.mitador.haimacar.order.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取订单状态
 */
public class GetOrderState extends HttpAsyncTask {

    public static final String URL_GETORDERSTATE =	"/appointment/orderState.do";
    private WeakReference<ResponseUiHandler> handler;
    private String orderId;



    public GetOrderState(ResponseUiHandler handler,String orderId) {
        this.handler = new WeakReference<>(handler);
        this.orderId=orderId;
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
        return URL_GETORDERSTATE;
    }
}
