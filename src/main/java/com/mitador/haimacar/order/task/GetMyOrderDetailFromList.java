/*
 * Fetches an order's details from the list-detail endpoint, keyed by order number rather than by
 * order id as OrderDetails is. getParams sends orderNum and returns the relative URL.
 * onHttpResults forwards the code and raw body, tagged with this class's name, only if the weakly
 * held handler still exists.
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
public class GetMyOrderDetailFromList extends HttpAsyncTask {

    public static final String URL_MYORDER_DETAILS_LIST = "/appointment/getMyOrderDetailFromList.do";
    private WeakReference<ResponseUiHandler> handler;
    private String orderNum;

    public GetMyOrderDetailFromList(ResponseUiHandler handler,String orderNum) {
        this.handler = new WeakReference<>(handler);
        this.orderNum=orderNum;
    }

    @Override
    public void onHttpResults(int responseCode, String content, long costime) {
        if (handler.get() != null) {
            handler.get().handleResponse(this.getClass().getName(), responseCode, content);
        }
    }

    @Override
    public String getParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("orderNum",orderNum));
        return URL_MYORDER_DETAILS_LIST;
    }
}
