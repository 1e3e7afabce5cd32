/*
 * Requests the history page of shops that can take an appointment. getParams sends longitude,
 * latitude, the city, the shop id and the appointment date, then returns the history path.
 * onHttpResults forwards the status and body to a weakly held handler tagged with this class's
 * name.
 */
package com.mitador.haimacar.shop.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.haimacar.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopAppointListByHistory extends HttpAsyncTask {

    /*********************************
     * FIELDS
     *********************************/

	private WeakReference<ResponseUiHandler> handler;

    private String id;
    private String lon;
    private String lat;
    private String city;
    private String time;
    public static final String URL_SHOPAPPOINTLIST_HISTORY = "/appointment/getShopListForAppointmentByHistory.do";

    public ShopAppointListByHistory(ResponseUiHandler handler, String id,String lon,String lat,String city,String time) {
        this.handler = new WeakReference<ResponseUiHandler>(handler);
        this.id = id;
        this.lon = lon;
        this.lat = lat;
        this.city = city;
        this.time = time;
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
    	// The city sent here is read from PreferenceUtils each time getParams runs, not taken from
    	// the constructor argument. It therefore reflects the preference value at request time.
    	params.add(new BasicNameValuePair("city", PreferenceUtils.getInstance().getCity()));
        // The constructor's id argument travels under the key shopId, which the refresh variant
        // does not send.
        params.add(new BasicNameValuePair("shopId", id));
        params.add(new BasicNameValuePair("appointmentDate", time));
        return URL_SHOPAPPOINTLIST_HISTORY;
    }

}
