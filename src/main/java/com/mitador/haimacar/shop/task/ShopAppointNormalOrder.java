/*
 * Submits an appointment for a normal or a coupon order. getParams sends the order id, shop id and
 * date, then one ids pair per list element, and returns the path picked by isCoupon. onHttpResults
 * forwards the status and body to a weakly held handler tagged with this class name.
 */
package com.mitador.haimacar.shop.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopAppointNormalOrder extends HttpAsyncTask {
    
    /*********************************
     * FIELDS
     *********************************/
    
    private WeakReference<ResponseUiHandler> handler;
    
    private String orderId;
    private String shopId;
    private String appointmentDate;
    /**
     * Must be non-null when getParams runs, since its size is read there. Each element must also
     * be non-null, because toString is called on it.
     */
    private List<String> ids;
    public static final String URL_SHOPAPPOINTNORMAL_ORDER = "/appointment/appointNormalOrder.do";
    public static final String URL_SHOPAPPOINTNORMAL_COUPON_ORDER = "/coupon/appointCouponOrder.do";

    private boolean isCoupon;
    public ShopAppointNormalOrder(ResponseUiHandler handler, String orderId,String shopId,String appointmentDate,List<String> ids,boolean isCoupon) {
        this.handler = new WeakReference<ResponseUiHandler>(handler);
        this.orderId = orderId;
        this.shopId = shopId;
        this.appointmentDate = appointmentDate;
        this.ids = ids;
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
        params.add(new BasicNameValuePair("orderId", orderId));
        params.add(new BasicNameValuePair("shopId", shopId));
        params.add(new BasicNameValuePair("appointmentDate", appointmentDate));
        // Repeats the key ids once per element, in list order. For example, the list ["7","9"]
        // yields ids=7 followed by ids=9. An empty list sends no ids pair at all.
        for(int i = 0; i < ids.size(); i ++) {
            params.add(new BasicNameValuePair("ids", ids.get(i).toString()));
        }
        return isCoupon ? URL_SHOPAPPOINTNORMAL_COUPON_ORDER : URL_SHOPAPPOINTNORMAL_ORDER;
    }
    
}
