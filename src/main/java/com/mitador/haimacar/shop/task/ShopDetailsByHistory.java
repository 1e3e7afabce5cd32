/*
 * Requests the history page of a shop's user evaluations. getParams sends the shop id and a
 * userEvaluationId, and returns the history path. onHttpResults passes the status and body to a
 * weakly held handler tagged with this class's name.
 */
package com.mitador.haimacar.shop.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopDetailsByHistory extends HttpAsyncTask {

    /*********************************
     * FIELDS
     *********************************/

    private WeakReference<ResponseUiHandler> handler;

    private String id;
    private String userEvaluationId;
    public static final String URL_SHOPDETAILS_BYHISTORY = "/user/userEvaluationListByHistory.do";

    public ShopDetailsByHistory(ResponseUiHandler handler, String id,String userEvaluationId) {
        this.handler = new WeakReference<ResponseUiHandler>(handler);
        this.id = id;
        this.userEvaluationId = userEvaluationId;
    }

    @Override
    public void onHttpResults(int statusCode, String result, long queryTimestamp) {
        // When the handler has been collected, the result is ignored.
        if (handler.get() != null) {
            handler.get().handleResponse(this.getClass().getName(), statusCode, result);
        }
    }

    @Override
    public String getParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("shopId", id));
        // This key is the only difference from the refresh variant's parameters, which send shopId
        // alone.
        params.add(new BasicNameValuePair("userEvaluationId", userEvaluationId));
        return URL_SHOPDETAILS_BYHISTORY;
    }

}
