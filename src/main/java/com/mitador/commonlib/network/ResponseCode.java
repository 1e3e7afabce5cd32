/*
 * Integer status codes that HttpAsyncTask passes as the responseCode argument of onHttpResults.
 */
package com.mitador.commonlib.network;

public class ResponseCode {
	/** 数据请求成功 */
	public static final int OK = 200;
	/** 用户Session过期、失效 */
	public static final int SESSION_INVALID = 300;
	/** Json解析异常 */
	public static final int PARSE_FAILED = 400;
	/** 存储数据或采用数据出现异常 */
	public static final int STORE_FAILED = 401;
	/** 服务器返回异常错误 */
	public static final int ERROR = 505;
}
