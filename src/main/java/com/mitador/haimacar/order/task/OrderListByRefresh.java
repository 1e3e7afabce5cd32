/*
 * Requests a refreshed order list. It posts no parameters of its own, so getParams only returns
 * the relative URL. The raw reply goes to the weakly held handler tagged with this class's name,
 * and is dropped if the handler is gone.
 */
package com.mitador.haimacar.order.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 刷新订单
 */
public class OrderListByRefresh extends HttpAsyncTask {

    public static final String URL_MYORDER_REFRESH =	"/appointment/myOrderListRefresh.do";
    private WeakReference<ResponseUiHandler> handler;



    public OrderListByRefresh(ResponseUiHandler handler) {
        this.handler = new WeakReference<>(handler);
    }

    @Override
    public void onHttpResults(int responseCode, String content, long costime) {
        if (handler.get() != null) {
            handler.get().handleResponse(this.getClass().getName(), responseCode, content);
        }
    }

    @Override
    public String getParams(List<NameValuePair> params) {
        return URL_MYORDER_REFRESH;
    }
}
