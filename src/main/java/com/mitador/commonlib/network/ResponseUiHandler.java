/*
 * Single callback through which a network request's result is handled.
 */
package com.mitador.commonlib.network;

public interface ResponseUiHandler {
	/** 最终处理网络请求结果的统一入口 */
	void handleResponse(String msg, int what, Object data);
}
