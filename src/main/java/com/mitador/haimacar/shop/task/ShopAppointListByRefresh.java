/*
 * Requests a fresh list of shops open for appointment on a date. getParams sends longitude,
 * latitude, the current city and appointmentDate, and returns the refresh path. onHttpResults
 * hands the status and body to a weakly held handler tagged with this class's name. Unlike the
 * history variant, no shop id is sent.
 */
package com.mitador.haimacar.shop.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.haimacar.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopAppointListByRefresh extends HttpAsyncTask {

    /*********************************
     * FIELDS
     *********************************/

	private WeakReference<ResponseUiHandler> handler;

    private String lon;
    private String lat;
    private String city;
    private String time;
    public static final String URL_SHOPAPPOINTLIST_REFRESH = "/appointment/getShopListForAppointmentByRefresh.do";

    public ShopAppointListByRefresh(ResponseUiHandler handler, String lon,String lat,String city,String time) {
        this.handler = new WeakReference<ResponseUiHandler>(handler);
        this.lon = lon;
        this.lat = lat;
        this.city = city;
        this.time = time;
    }

    @Override
    public void onHttpResults(int statusCode, String result, long queryTimestamp) {
        // A collected handler means the response is discarded.
        if (handler.get() != null) {
            handler.get().handleResponse(this.getClass().getName(), statusCode, result);
        }
    }

    @Override
    public String getParams(List<NameValuePair> params) {
    	params.add(new BasicNameValuePair("lon", lon));
    	params.add(new BasicNameValuePair("lat", lat));
    	// The city value comes from PreferenceUtils at the moment getParams is called, independent
    	// of the constructor's city argument.
    	params.add(new BasicNameValuePair("city", PreferenceUtils.getInstance().getCity()));
        params.add(new BasicNameValuePair("appointmentDate", time));
        return URL_SHOPAPPOINTLIST_REFRESH;
    }

}
