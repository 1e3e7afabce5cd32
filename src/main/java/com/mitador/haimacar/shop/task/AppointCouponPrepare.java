/*
 * Builds the request that prepares appointment of a coupon order. getParams adds the order id and
 * the coupon package part id to the caller's pair list and returns the coupon endpoint path.
 * onHttpResults hands the status code and body back to the handler. The handler is held through a
 * WeakReference, so a pending task never keeps it alive.
 */
package com.mitador.haimacar.shop.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppointCouponPrepare extends HttpAsyncTask {

    /*********************************
     * FIELDS
     *********************************/

	private WeakReference<ResponseUiHandler> handler;

    private String orderId;
    private String orderCouponPackagesPartsId;
    public static final String URL_APPOINTPREPARE_COUPON = "/coupon/prepareAppointCouponOrder.do";

    public AppointCouponPrepare(ResponseUiHandler handler, String orderId,String orderCouponPackagesPartsId) {
        this.handler = new WeakReference<ResponseUiHandler>(handler);
        this.orderId = orderId;
        this.orderCouponPackagesPartsId = orderCouponPackagesPartsId;
    }

    @Override
    public void onHttpResults(int statusCode, String result, long queryTimestamp) {
        // If the handler has been garbage collected, the response is dropped silently.
        if (handler.get() != null) {
            handler.get().handleResponse(this.getClass().getName(), statusCode, result);
        }
    }

    @Override
    public String getParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("orderId", orderId));
        params.add(new BasicNameValuePair("orderCouponPackagesPartsId",orderCouponPackagesPartsId));
        return URL_APPOINTPREPARE_COUPON;
    }

}
