/*
 * Posts a user's review of a shop to the evaluation endpoint and passes the raw reply to a UI
 * handler. The constructor turns the three integer grades into strings. getParams appends the form
 * fields and returns the relative URL. onHttpResults forwards the code and body tagged with this
 * class's name, so one handler can tell tasks apart.
 */
package com.mitador.haimacar.order.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 评价老板
 */
public class EvaluateByCreator extends HttpAsyncTask {

    public static final String URL_EVALUATEBYCREATOR =	"/appointment/addEvaluationUserToShop.do";
    /**
     * A weak reference does not keep the handler alive; once the handler is collected, replies are
     * ignored.
     */
    private WeakReference<ResponseUiHandler> handler;
    private String serverId;
    private String shopId;
    private String attitude;
    private String tech;
    private String env;
    private String content;



    public EvaluateByCreator(ResponseUiHandler handler,String serverId,String shopId,int attitude,int tech,int env,String content) {
        this.handler = new WeakReference<>(handler);
        this.serverId=serverId;
        this.shopId=shopId;
        this.attitude=String.valueOf(attitude);
        this.tech=String.valueOf(tech);
        this.env=String.valueOf(env);
        this.content=content;
    }

    @Override
    public void onHttpResults(int responseCode, String content, long costime) {
        if (handler.get() != null) {
            handler.get().handleResponse(this.getClass().getName(), responseCode, content);
        }
    }

    @Override
    public String getParams(List<NameValuePair> params) {
        // These field names are what the server reads; attitude, tech and env go out as
        // attitudeGrade, techniqueGrade and environmentGrade.
        params.add(new BasicNameValuePair("serverId", serverId));
        params.add(new BasicNameValuePair("shopId", shopId));
        params.add(new BasicNameValuePair("attitudeGrade", attitude));
        params.add(new BasicNameValuePair("techniqueGrade", tech));
        params.add(new BasicNameValuePair("environmentGrade", env));
        params.add(new BasicNameValuePair("content", content));
        return URL_EVALUATEBYCREATOR;
    }
}
