package com.ixvator.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixvator.sdk.api.AsyncSDKAPI;
import com.ixvator.sdk.api.HttpResult;
import com.ixvator.sdk.api.SDKAPI;
import com.ixvator.sdk.util.DateTimeUtil;
import com.otheri.async.AsyncData;
import com.otheri.async.AsyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * On each package install, reports the new package to the server and opens it.
 */
public class AppChangeListner extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			Toast.makeText(context, "有应用被添加" + intent.getDataString(), Toast.LENGTH_LONG)
					.show();
			// The receiver can run with no activity having set up SDK, so it is initialised from
			// the "sdk" preferences before the ids are read.
			SDK.init(
					context,
					context.getSharedPreferences("sdk",
							Context.MODE_PRIVATE).getString(
							"entranceid", null));
			JSONArray jsonarray = new JSONArray();
			JSONObject jo = new JSONObject();
			try {
				// strip the "package:" prefix
				String packageName = intent.getDataString().substring(8);
				// "package:" is 8 characters, so "package:com.example.app" yields
				// "com.example.app".
				jo.put("installedapppacknameAd", packageName);
				jo.put("installedapppackcnname", "");
				jo.put("devicesoftidAd", SDK.getDevicesoftidAd());
				jo.put("clientusernumAd", SDK.getClientusernumAd());
				jo.put("timeAd", DateTimeUtil.getCurrentDateAndTime());
				
				Intent i = context.getPackageManager()
						.getLaunchIntentForPackage(packageName);
				// Packages with no launcher activity give null and are not opened.
				if (i != null) {
					context.startActivity(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// jo is added even if filling it stopped partway on a JSONException.
			jsonarray.put(jo);
			AsyncSDKAPI async = SDKAPI.uploadInstallADAPP(jsonarray, 0);
			
			SDKAPI sdkApi = new SDKAPI();
			SDK.reportToServer(sdkApi.getFile("adid"));
			async.getAsyncData(new AsyncListener() {
				@Override
				public void onStateChange(AsyncData asyncData, int state,
						Object data, Object syncHolder) {
					HttpResult result = null;
					switch (state) {
					// result available
					case 2:
					case 3:
					case 5:
						result = (HttpResult) data;
						if (result.isStatus()) {
							result.getData();
						}
						break;
					}
				}
			}, null);
		}
	}

}
