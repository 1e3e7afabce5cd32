/*
 * Builds the request that prepares appointment of a normal order. getParams sends the stored id
 * and returns the normal-order path. onHttpResults passes the status and body to a weakly held
 * handler, tagged with this class's fully qualified name.
 */
package com.mitador.haimacar.shop.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppointPrepare extends HttpAsyncTask {

    /*********************************
     * FIELDS
     *********************************/

	private WeakReference<ResponseUiHandler> handler;

    private String id;
    public static final String URL_APPOINTPREPARE = "/appointment/prepareAppointNormalOrder.do";

    public AppointPrepare(ResponseUiHandler handler, String id) {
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
        // The field is named id, but the server receives it under the key orderId.
        params.add(new BasicNameValuePair("orderId", id));
        return URL_APPOINTPREPARE;
    }

}
