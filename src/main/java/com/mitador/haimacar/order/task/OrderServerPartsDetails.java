/*
 * Fetches the parts details for one service package within an order, sending orderId and
 * serverPackagesId. It uses the same endpoint and parameters as PayServerPackageDetails, but its
 * handler receives a different class-name tag, so the two requests' replies can be routed
 * separately. Replies are dropped once the weakly held handler is gone.
 */
package com.mitador.haimacar.order.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查看以完成服务详情
 */
public class OrderServerPartsDetails extends HttpAsyncTask {

    public static final String URL_ORDERSERVERPARTSDETAILS = "/appointment/orderServerPartsDetails.do";
    private WeakReference<ResponseUiHandler> handler;
    private String orderId;
    private String serverPackagesId;



    public OrderServerPartsDetails(ResponseUiHandler handler,String orderId,String serverPackagesId) {
        this.handler = new WeakReference<>(handler);
        this.orderId=orderId;
        this.serverPackagesId=serverPackagesId;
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
        params.add(new BasicNameValuePair("serverPackagesId", serverPackagesId));
        return URL_ORDERSERVERPARTSDETAILS;
    }
}
