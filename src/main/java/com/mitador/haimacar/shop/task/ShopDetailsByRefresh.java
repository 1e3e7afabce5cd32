/*
 * Requests the refreshed list of a shop's user evaluations, sending just the stored id as shopId
 * and returning the refresh path. onHttpResults forwards the status code and body to a weakly held
 * handler tagged with this class's fully qualified name.
 */
package com.mitador.haimacar.shop.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopDetailsByRefresh extends HttpAsyncTask {

    /*********************************
     * FIELDS
     *********************************/

    private WeakReference<ResponseUiHandler> handler;

    private String id;
    public static final String URL_SHOPDETAILS_BYREFRESH = "/user/userEvaluationListByRefresh.do";

    /**
     * Wrapping the handler in a WeakReference lets it be collected while the request is pending;
     * the response is then dropped.
     */
    public ShopDetailsByRefresh(ResponseUiHandler handler, String id) {
        this.handler = new WeakReference<ResponseUiHandler>(handler);
        this.id = id;
    }

    @Override
    public void onHttpResults(int statusCode, String result, long queryTimestamp) {
        if (handler.get() != null) {
            handler.get().handleResponse(this.getClass().getName(), statusCode, result);
        }
    }

    @Override
    public String getParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("shopId", id));
        return URL_SHOPDETAILS_BYREFRESH;
    }

}
