package com.mitador.commonlib.network;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 全应用共用一个HttpClient：连接池管理连接，多个请求线程可同时使用。
 */
@SuppressWarnings("deprecation")
public class SingletonHttpClient {
	private static SingletonHttpClient instance;
	private final HttpClient httpClient;

	private SingletonHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
		manager.setMaxTotal(20);
		manager.setDefaultMaxPerRoute(10);
		httpClient = new DefaultHttpClient(manager, params);
	}

	public static synchronized SingletonHttpClient getInstance() {
		if (instance == null) {
			instance = new SingletonHttpClient();
		}
		return instance;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}
}
