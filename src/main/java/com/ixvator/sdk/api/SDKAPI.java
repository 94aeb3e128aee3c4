/*
 * Builds one AsyncSDKAPI per server method from an HttpRequest, as either a cached variant with a
 * CACHE_TIME lifetime or an uncached one. The list, detail, notification-detail and download-path
 * reads go through cached. init, the installed-apps upload and the ad report go through uncached.
 * init and reportADAPP read SDK's static ids at call time. The instance methods write and read
 * small files under the root cache directory, such as the downloaded ad id in "adid".
 */
package com.ixvator.sdk.api;

import com.ixvator.sdk.SDK;
import com.otheri.comm.ENV;
import com.otheri.io.Input;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;

/**
 * 广告墙服务器接口：每个方法建一个请求，返回待执行的 AsyncSDKAPI
 */
public class SDKAPI {
	/** 列表、详情和下载地址在文件缓存中的有效时间 */
	private static final long CACHE_TIME = 5 * 60 * 1000;

	/**
	 * The device id is read now, so SDK.init must have set it; if it is null, the value is sent as
	 * the text "null".
	 */
	public static AsyncSDKAPI init(String entranceid) {
		return uncached(new HttpRequest("init").put("entranceid", entranceid)
				.put("devicesoftidAd", SDK.getDevicesoftidAd()));
	}

	public static AsyncSDKAPI getAdList(int pagenum, int pagesize,
			String entranceid) {
		return cached(new HttpRequest("getAdList").put("pagenum", pagenum)
				.put("pagesize", pagesize).put("entranceid", entranceid));
	}

	public static AsyncSDKAPI getAdDetail(String advertiseidAd,
			String entranceid) {
		return cached(new HttpRequest("getAdDetail").put("advertiseidAd",
				advertiseidAd).put("entranceid", entranceid));
	}

	public static AsyncSDKAPI getAdDetailByNotification(String advertiseidAd) {
		return cached(new HttpRequest("getAdDetailByNotification").put(
				"advertiseidAd", advertiseidAd));
	}

	public static AsyncSDKAPI getAdDownloadpath(String advertiseidAd,
			String entranceid) {
		return cached(new HttpRequest("getAdDownloadpath").put(
				"advertiseidAd", advertiseidAd).put("entranceid", entranceid));
	}

	/**
	 * The JSONArray goes in through String.valueOf, so the body carries its JSON text.
	 */
	public static AsyncSDKAPI uploadInstallADAPP(JSONArray installedApps,
			int type) {
		return uncached(new HttpRequest("uploadInstallADAPP").put(
				"installedapps", installedApps).put("type", type));
	}

	/**
	 * Both ids come from SDK's static fields at the moment of this call.
	 */
	public static AsyncSDKAPI reportADAPP(String advertiseidAd) {
		return uncached(new HttpRequest("reportADAPP")
				.put("advertiseidAd", advertiseidAd)
				.put("devicesoftidAd", SDK.getDevicesoftidAd())
				.put("clientusernumAd", SDK.getClientusernumAd()));
	}

	/**
	 * A cached request passes its lifetime and method name through the constructor, while uncached
	 * below sets the method name after construction.
	 */
	private static AsyncSDKAPI cached(HttpRequest request) {
		return new AsyncSDKAPI(request, CACHE_TIME, request.getMethod());
	}

	private static AsyncSDKAPI uncached(HttpRequest request) {
		AsyncSDKAPI async = new AsyncSDKAPI(request);
		async.setMethodName(request.getMethod());
		return async;
	}

	/** 写入激活记录文件，如下载的广告id写入 "adid" */
	public void writeToActiveFile(String content, String fileName)
			throws IOException {
		// Missing parent folders are created first; an existing file is overwritten, not appended
		// to.
		File file = new File(ENV.getRootCache(), fileName);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** 读取激活记录文件，没有时返回 null */
	public String getFile(String fileName) {
		try {
			Input in = new Input(new FileInputStream(new File(
					ENV.getRootCache(), fileName)));
			try {
				return in.readAllToString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Any IOException, including a missing file, gives null instead of an error.
			return null;
		}
	}
}
