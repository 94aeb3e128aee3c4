/*
 * Holds one server answer: a success flag, the server's message and an untyped payload that
 * callers cast, as SDK.init does with a JSONObject.
 */
package com.ixvator.sdk.api;

/**
 * 接口返回结果：status 为 false 时 msg 为服务器的说明
 */
public class HttpResult {
	private boolean status;
	private String msg;
	private Object data;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
