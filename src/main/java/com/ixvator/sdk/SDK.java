/*
 * Holds the ids the ad wall sends with its requests and fetches one entrance's settings from the
 * server. init loads or creates a device id in the "sdk" preferences, restores the last user
 * number, saves the entrance, then calls SDKAPI.init. The answer fills the static user number and
 * currency name and writes the wall switch to its own preferences file. SDKAPI reads these static
 * fields when it builds a request, so init must run before reportToServer for a report to carry
 * them.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixvator.sdk.api.HttpResult;
import com.ixvator.sdk.api.SDKAPI;
import com.otheri.async.AsyncData;
import com.otheri.async.AsyncListener;

import java.util.UUID;

import org.json.JSONObject;

/**
 * SDK 入口：宿主设置 Config.baseurl 后调用 init(context, entranceid)
 */
public class SDK {
	private static final String TAG = "SDK";
	public static String clientusernumAd;
	public static String currencynameAd;
	/**
	 * A random UUID on first run, then persisted so later runs reuse the same value.
	 */
	private static String devicesoftidAd;

	/**
	 * 保存入口id与设备软件标识，向服务器请求该入口：应答设置用户编号、货币名称和广告墙开关
	 */
	public static void init(Context context, String entranceid) {
		final Context app = context.getApplicationContext();
		final SharedPreferences sp = app.getSharedPreferences("sdk", Context.MODE_PRIVATE);
		// The UUID default is built on every call but is kept only when the key is absent.
		devicesoftidAd = sp.getString("devicesoftidAd", UUID.randomUUID().toString());
		// the last answer's user number stands until this one arrives
		clientusernumAd = sp.getString("clientusernumAd", clientusernumAd);
		// Saved before the request goes out, so this launch and later ones use the same id; commit
		// writes synchronously.
		sp.edit().putString("devicesoftidAd", devicesoftidAd)
				.putString("entranceid", entranceid).commit();
		// SDKAPI.init reads devicesoftidAd while it builds the request, so this call must come
		// after that field is assigned above.
		SDKAPI.init(entranceid).getAsyncData(new AsyncListener() {
			@Override
			public void onStateChange(AsyncData asyncData, int state,
					Object data, Object syncHolder) {
				switch (state) {
				case 2:
				case 3:
				case 5:
					// Expects data to be an HttpResult whose payload is a JSONObject; optString
					// gives an empty string for a missing key, and that empty string then replaces
					// the stored user number.
					JSONObject entrance = (JSONObject) ((HttpResult) data).getData();
					clientusernumAd = entrance.optString("clientusernumAd");
					currencynameAd = entrance.optString("currencynameAd");
					sp.edit().putString("clientusernumAd", clientusernumAd).commit();
					// The switch goes to a separate preferences file named adWallEnable; the tests
					// wait for this key to know that init has finished.
					app.getSharedPreferences("adWallEnable", Context.MODE_PRIVATE)
							.edit().putBoolean("adWallEnable",
									entrance.optBoolean("adWallEnable")).commit();
					break;
				// A failure is only logged, and the fields keep the values restored from
				// preferences.
				case 4:
					Log.e(TAG, "init " + entranceid + ": " + data);
				}
			}
		}, null);
	}

	public static String getDevicesoftidAd() {
		return devicesoftidAd;
	}

	public static String getClientusernumAd() {
		return clientusernumAd;
	}

	/** 报告已安装的广告 */
	public static void reportToServer(final String adid) {
		SDKAPI.reportADAPP(adid).getAsyncData(new AsyncListener() {
			@Override
			public void onStateChange(AsyncData asyncData, int state,
					Object data, Object syncHolder) {
				// The call does not wait for an answer; only state 4 is acted on, by logging the
				// ad id and the payload.
				if (state == 4) {
					Log.e(TAG, "report " + adid + ": " + data);
				}
			}
		}, null);
	}
}
