/*
 * Requests a fresh list of service shops near a location. getParams sends longitude, latitude and
 * the city from preferences, and returns the refresh path. onHttpResults hands the status and body
 * to a weakly held handler tagged with this class's name.
 */
package com.mitador.haimacar.shop.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.haimacar.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopListByRefresh extends HttpAsyncTask {

    /*********************************
     * FIELDS
     *********************************/

	private WeakReference<ResponseUiHandler> handler;

    private String lon;
    private String lat;
    private String city;
    public static final String URL_SHOP_REFRESH = "/user/serviceShopListByRefresh.do";

    public ShopListByRefresh(ResponseUiHandler handler,String lon,String lat,String city) {
        this.handler = new WeakReference<ResponseUiHandler>(handler);
        this.lon = lon;
        this.lat = lat;
        this.city = city;
    }

    @Override
    public void onHttpResults(int statusCode, String result, long queryTimestamp) {
        // If the handler has been collected, the response is dropped.
        if (handler.get() != null) {
            handler.get().handleResponse(this.getClass().getName(), statusCode, result);
        }
    }

    @Override
    public String getParams(List<NameValuePair> params) {
    	params.add(new BasicNameValuePair("lon", lon));
    	params.add(new BasicNameValuePair("lat", lat));
    	// Uses the city stored in PreferenceUtils at the time getParams runs; the constructor's
    	// city argument does not reach the request.
    	params.add(new BasicNameValuePair("city", PreferenceUtils.getInstance().getCity()));
        return URL_SHOP_REFRESH;
    }

}
