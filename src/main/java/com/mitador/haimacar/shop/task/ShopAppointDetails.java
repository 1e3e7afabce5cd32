/*
 * Fetches appointment details for either a normal or a coupon order. The isCoupon flag, fixed at
 * construction, picks which of the two paths getParams returns. The same three parameters, lon,
 * lat and appointmentId, are sent in both cases. Results go back to a weakly held handler tagged
 * with this class name, so both variants reach the handler under an identical tag.
 */
package com.mitador.haimacar.shop.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopAppointDetails extends HttpAsyncTask {

    /*********************************
     * FIELDS
     *********************************/

	private WeakReference<ResponseUiHandler> handler;

    private String id;
    private String lon;
    private String lat;
    public static final String URL_SHOPAPPOINT_DETAILS = "/appointment/getAppointmentListForNormalOrder.do";
    public static final String URL_SHOPAPPOINT_COUPON_DETAILS = "/coupon/getAppointmentListForCouponOrder.do";
    
    /**
     * Chooses the endpoint only; it does not change the parameters sent.
     */
    private boolean isCoupon;
    public ShopAppointDetails(ResponseUiHandler handler, String id,String lon,String lat,boolean isCoupon) {
        this.handler = new WeakReference<ResponseUiHandler>(handler);
        this.id = id;
        this.lon = lon;
        this.lat = lat;
        this.isCoupon = isCoupon;
    }

    @Override
    public void onHttpResults(int statusCode, String result, long queryTimestamp) {
        if (handler.get() != null) {
            handler.get().handleResponse(this.getClass().getName(), statusCode, result);
        }
    }

    @Override
    public String getParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("lon", lon));
        params.add(new BasicNameValuePair("lat", lat));
        params.add(new BasicNameValuePair("appointmentId", id));
        // For example, isCoupon true yields the coupon path and false yields the normal-order
        // path.
        return isCoupon ? URL_SHOPAPPOINT_COUPON_DETAILS : URL_SHOPAPPOINT_DETAILS;
    }

}
