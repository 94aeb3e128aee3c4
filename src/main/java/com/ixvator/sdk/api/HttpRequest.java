/*
 * Collects an API method name and its parameters and turns them into a form-encoded request body
 * or a cache key. The parameters sit in a TreeMap, so both outputs list keys in sorted order, and
 * requests with the same parameters put in any order give the same key.
 */
package com.ixvator.sdk.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口请求：接口名称与参数，以表单编码 POST 给服务器
 */
public class HttpRequest {
	private final String method;
	/**
	 * TreeMap keeps the keys sorted; putting a name again overwrites its value.
	 */
	private final Map<String, Object> params = new TreeMap<String, Object>();

	public HttpRequest(String method) {
		this.method = method;
	}

	/**
	 * Returns this so that calls chain; a null value is later encoded as the text "null" by
	 * String.valueOf.
	 */
	public HttpRequest put(String name, Object value) {
		params.put(name, value);
		return this;
	}

	public String getMethod() {
		return method;
	}

	/** 缓存键：接口名称加全部参数 */
	public String toCacheUri() {
		try {
			return method + "?" + encode("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The methodName argument, not the field, becomes the leading pair; pagenum 1 and pagesize 20
	 * under getAdList give method=getAdList&pagenum=1&pagesize=20, and with no parameters the body
	 * ends in a bare &.
	 */
	public byte[] getData(String encoding, String methodName)
			throws UnsupportedEncodingException {
		return ("method=" + URLEncoder.encode(methodName, encoding) + "&" + encode(encoding))
				.getBytes(encoding);
	}

	private String encode(String encoding) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			// Keys are appended raw and only values are URL-encoded; no separator is written
			// before the first pair.
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), encoding));
		}
		return sb.toString();
	}
}
