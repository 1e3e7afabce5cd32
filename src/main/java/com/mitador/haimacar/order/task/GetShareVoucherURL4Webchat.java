/*
 * Requests the share URL for an order's voucher from the share endpoint, sending only the order
 * id. The reply goes unparsed to the UI handler with this class's name as the tag. It is discarded
 * if the weakly held handler has been collected by then.
 */
package com.mitador.haimacar.order.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取订单分享URL
 */
public class GetShareVoucherURL4Webchat extends HttpAsyncTask {

    public static final String URL_GETSHAREURL = "/share/getShareVoucherURL4Webchat.do";
    private WeakReference<ResponseUiHandler> handler;
    private String orderId;

    public GetShareVoucherURL4Webchat(ResponseUiHandler handler,String orderId) {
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
        params.add(new BasicNameValuePair("orderId",orderId));
        return URL_GETSHAREURL;
    }
}
