/*
 * Requests the history page of service shops near a location. getParams sends longitude, latitude,
 * the city from preferences and the shop id as shopId, then returns the history path.
 * onHttpResults forwards the status and body to a weakly held handler.
 */
package com.mitador.haimacar.shop.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.haimacar.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopListByHistory extends HttpAsyncTask {

    /*********************************
     * FIELDS
     *********************************/

	private WeakReference<ResponseUiHandler> handler;

    private String id;
    private String lon;
    private String lat;
    private String city;
    public static final String URL_SHOPLIST_HISTORY = "/user/serviceShopListByHistory.do";

    public ShopListByHistory(ResponseUiHandler handler, String id,String lon,String lat,String city) {
        this.handler = new WeakReference<ResponseUiHandler>(handler);
        this.id = id;
        this.lon = lon;
        this.lat = lat;
        this.city = city;
    }

    @Override
    public void onHttpResults(int statusCode, String result, long queryTimestamp) {
        // The handler receives this class's fully qualified name, so it can tell this response
        // from others.
        if (handler.get() != null) {
            handler.get().handleResponse(this.getClass().getName(), statusCode, result);
        }
    }

    @Override
    public String getParams(List<NameValuePair> params) {
    	params.add(new BasicNameValuePair("lon", lon));
    	params.add(new BasicNameValuePair("lat", lat));
    	// The city is read from PreferenceUtils on every getParams call, rather than from the
    	// constructor's city argument.
    	params.add(new BasicNameValuePair("city", PreferenceUtils.getInstance().getCity()));
        // The shop id is the one parameter the refresh variant lacks.
        params.add(new BasicNameValuePair("shopId", id));
        return URL_SHOPLIST_HISTORY;
    }

}
