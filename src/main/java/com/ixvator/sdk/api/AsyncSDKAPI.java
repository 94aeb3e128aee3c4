/*
 * Loads the result of one API call without blocking. doAsyncLoad posts the body built by
 * HttpRequest.getData to Config.baseurl, and the listener's onConnect turns the response into an
 * HttpResult through deserialize. When a file cache is set, onConnect first stores the response
 * and then reads it back. onSuccess passes the result on through success only when its status is
 * true. Otherwise it drops the cached copy and calls failure with the server's msg. doCancel stops
 * the post task stored by the last doAsyncLoad.
 */
package com.ixvator.sdk.api;

import com.otheri.async.AsyncData;
import com.otheri.cache.FileCache;
import com.otheri.comm.ENV;
import com.otheri.http.HttpListener;
import com.otheri.http.HttpPostTask;
import com.otheri.http.HttpTask;
import com.otheri.io.Input;
import com.otheri.io.Output;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步接口数据异步加载
 */
public class AsyncSDKAPI extends AsyncData {
	private static final String TAG = "AsyncSDKAPI";
	private static final String ENCODING = "UTF-8";
	private static final String BASE_URL = Config.baseurl;
	/** 接口数据缓存目录 */
	protected static FileCache apiFileCache = new FileCache(ENV.getRootCache()
			+ "apicache/", 64);
	/** HTTP post任务 */
	private HttpPostTask httpPostTask = null;
	/** 请求对象 */
	private HttpRequest httpRequest;
	/** 接口名称 */
	private String methodName;

	public AsyncSDKAPI(HttpRequest httpRequest) {
		// No file cache is given here, so onConnect parses the response stream directly.
		// methodName stays null until setMethodName is called, and it is passed to getData as it
		// stands.
		super(httpRequest.toCacheUri(), null, Long.MIN_VALUE);
		this.httpRequest = httpRequest;
	}
	
	public AsyncSDKAPI(HttpRequest httpRequest, long cacheTime, String methodName) {
		super(httpRequest.toCacheUri(), apiFileCache, cacheTime);
		this.httpRequest = httpRequest;
		this.methodName = methodName;
	}

	@Override
	protected void doCancel() {
		if (httpPostTask != null) {
			httpPostTask.cancel();
		}
	}

	@Override
	public void doAsyncLoad() {
		// The task is kept in a field before anything is sent, so doCancel can reach it while the
		// request is in flight.
		httpPostTask = HttpTask.newHttpPostTask(BASE_URL, new HttpListener() {

			public Object onConnect(HttpTask httpTask, Input input)
					throws Exception {
				Object obj = null;
				if (fileCache != null) {
					Output output = null;
					Input inputCache = null;
					try {
						// The response goes into the cache under strUri first and is then read
						// back with cacheTime. The returned object is therefore parsed from the
						// stored copy, not from the network stream.
						output = fileCache.streamPut(strUri);
						output.writeInputStream(input);
						output.flush();
						output.close();
						inputCache = fileCache.streamGet(strUri, cacheTime);
						obj = deserialize(inputCache);
						inputCache.close();
					} catch (Exception e) {
						throw e;
					} finally {
						try {
							if (output != null) {
								output.close();
							}
						} catch (Exception e) {
						}
						try {
							if (inputCache != null) {
								inputCache.close();
							}
						} catch (Exception e) {
						}
					}
				} else {
					obj = deserialize(input);
				}
				if (obj == null) {
					throw new Exception("can`t load from http:" + strUri);
				}
				return obj;
			}

			public void onCancel(HttpTask httpTask) {

			}

			public void onSuccess(HttpTask httpTask, Object obj) {
				// The cast holds because onConnect returns what deserialize built, which is always
				// an HttpResult.
				HttpResult hr = (HttpResult) obj;
				if(hr.isStatus()){
					// 5: result loaded from http
					success(5, hr);
				} else {
					// a refused answer is not kept for the next request
					if (fileCache != null) {
						fileCache.remove(strUri);
					}
					failure(hr.getMsg());
				}
			}

			public void onFailure(HttpTask httpTask, String strMsg) {
				failure(strMsg);
			}
		});

		// The whole body is written and the stream closed before execute. If writing throws,
		// failure is reported and execute is never called.
		OutputStream out = httpPostTask.getOutput();
		try {
			out.write(httpRequest.getData(AsyncSDKAPI.ENCODING, methodName));
			out.flush();
		} catch (Exception e) {
			failure(e.toString());
			return;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
		httpPostTask.execute();
	}

	@Override
	protected Object deserialize(Input in) throws IOException {
		// The full response is read as UTF-8 text. status and msg are set before data, so they are
		// kept when data is not an object. The fallbacks then try an array and then any value. For
		// {"status":true,"msg":"ok","data":[1,2]}, getJSONObject throws and getJSONArray succeeds.
		String ret = in.readAllToString(ENCODING);
		HttpResult hr = new HttpResult();
		JSONObject jo = null;
		try {
			jo = new JSONObject(ret);
			hr.setStatus(jo.getBoolean("status"));
			hr.setMsg(jo.getString("msg"));
			hr.setData(jo.getJSONObject("data"));
		} catch (Exception e) {
			try {
				hr.setData(jo.getJSONArray("data"));
			} catch (Exception e1) {
				try {
					hr.setData(jo.get("data"));
				} catch (JSONException jsonEx) {
					jsonEx.printStackTrace();
				}
			}
		}
		return hr;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
}
