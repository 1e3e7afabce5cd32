/*
 * Requests the data needed before a user writes an evaluation for one order and service package,
 * and hands the raw reply to a UI handler. getParams adds orderId and serverPackagesId and returns
 * the relative URL. onHttpResults forwards the result, tagged with this class's name, only while
 * the handler is still reachable.
 */
package com.mitador.haimacar.order.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取老板信息
 */
public class Evaluation extends HttpAsyncTask {

    public static final String URL_EVALUATION =	"/appointment/readyToEvaluateForUser.do";
    private WeakReference<ResponseUiHandler> handler;
    private String orderId;
    private String serverPackagesId;



    public Evaluation(ResponseUiHandler handler,String orderId,String serverPackagesId) {
        this.handler = new WeakReference<>(handler);
        this.orderId=orderId;
        this.serverPackagesId=serverPackagesId;
    }

    @Override
    public void onHttpResults(int responseCode, String content, long costime) {
        if (handler.get() != null) {
            handler.get().handleResponse(this.getClass().getName(), responseCode, content);
        }
    }

    @Override
    public String getParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("orderId", orderId));
        params.add(new BasicNameValuePair("serverPackagesId", serverPackagesId));
        return URL_EVALUATION;
    }
}
