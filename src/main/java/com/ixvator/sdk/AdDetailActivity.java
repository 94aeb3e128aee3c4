package com.ixvator.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.ixvator.sdk.api.AsyncSDKAPI;
import com.ixvator.sdk.api.DownLoadApp;
import com.ixvator.sdk.api.HttpResult;
import com.ixvator.sdk.api.SDKAPI;
import com.ixvator.sdk.ui.AdDetailContentView;
import com.ixvator.sdk.ui.AdDetailTitleView;
import com.ixvator.sdk.ui.AdDetailView;
import com.otheri.async.AsyncData;
import com.otheri.async.AsyncListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one ad, named by the "advertiseidAd" extra, and starts its download through DownLoadApp.
 */
public class AdDetailActivity extends Activity {

	private ProgressDialog pd;
	private AdDetailView adDetailView;
	private JSONObject ad; // 当前应用对象
	private String downloadurl = null;

	private AsyncSDKAPI async;
	/**
	 * flg is only ever set to true here, so every result hides the progress dialog.
	 */
	private boolean flg = true;
	private Context context;
	private String advertiseidAd;
	private String entranceid;
	
	
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		entranceid = (String) getIntent().getSerializableExtra("entranceid");
		// SDK is initialised only while no client user number is set, so an activity opened
		// straight from a notification still gets SDK state.
		if (SDK.clientusernumAd == null) {
			SDK.init(this, entranceid);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		adDetailView = new AdDetailView(this, this);
		setContentView(adDetailView);
		advertiseidAd = getIntent().getStringExtra("advertiseidAd");
		pd = new ProgressDialog(context);
		pd.setMessage("请稍等..");
		pd.setCancelable(true);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (async != null)
					async.cancel();
			}
		});
		// Runs after pd is built, because the request callbacks call pd.hide().
		initIntentWithAdId(advertiseidAd);
		
	}

	private void initIntentWithAdId(String advertiseidAd) {
		// Without an entrance id the activity was opened from a notification, so the detail is
		// fetched by notification instead.
		if (entranceid != null) {
			async = SDKAPI.getAdDetail(advertiseidAd,
					entranceid);
		} else {
			async = SDKAPI.getAdDetailByNotification(advertiseidAd);
		}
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
					// A null ad leaves the view unfilled, but the dialog is still hidden.
					ad = (JSONObject) result.getData();
					if (ad != null) {
						setDataToView(ad);
					}
					if (flg)
						pd.hide();
					break;
				// request failed
				case 4:
					Toast.makeText(context, data.toString(), 2000).show();
					if (flg)
						pd.hide();
				}
			}
		}, null);
	}

	private void setDataToView(JSONObject ad) {
		try {
			AdDetailTitleView title = adDetailView.getTitle();
			String sn = ad.getString("softnameAd");
			// Names longer than 8 characters show only their first 7 in the title, e.g. a
			// 10-character name shows 7.
			if (sn != null && sn.length() > 8) {
				sn = sn.substring(0, 7);
			}
			title.getText().setText(sn);
			title.getBack().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();

				}
			});
			adDetailView.setAD(ad, this);

			final AdDetailContentView content = adDetailView.getContent();
			content.getButtonHeadDown().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							download();
						}
					});
			content.getButtonFootDown().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							download();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void download() {
		// A known URL goes straight to DownLoadApp. Otherwise the download path is fetched first.
		if (downloadurl != null) {
			Toast.makeText(context, "开始下载:" + downloadurl, 200).show();
			Intent offersIntent = new Intent(AdDetailActivity.this,
					DownLoadApp.class);
			offersIntent.putExtra("operationURL", downloadurl);
			offersIntent.putExtra("advertiseidAd", advertiseidAd);
			startActivity(offersIntent);
		} else {
			AsyncSDKAPI downloadapi = null;
			if (entranceid != null) {
				downloadapi = SDKAPI.getAdDownloadpath(
						advertiseidAd, entranceid);
			} else {
				downloadapi = SDKAPI.getAdDownloadpath(
						advertiseidAd, entranceid);
			}
			downloadapi.getAsyncData(new AsyncListener() {
				@Override
				public void onStateChange(AsyncData asyncData, int state,
						Object data, Object syncHolder) {
					Log.e(getClass().getName(), "onStateChange22>>>" + state);
					HttpResult result = null;
					switch (state) {
					// result available
					case 2:
					case 3:
					case 5:
						result = (HttpResult) data;
						// This local shadows the field, so the fetched URL is not kept for the
						// next tap.
						String downloadurl = (String) result.getData();
						// The download starts only once the ad detail has loaded.
						if (ad != null) {
							Toast.makeText(context, "开始下载:" + downloadurl, 200)
									.show();
							Intent offersIntent = new Intent(
									AdDetailActivity.this, DownLoadApp.class);
							offersIntent.putExtra("operationURL", downloadurl);
							offersIntent.putExtra("advertiseidAd",
									advertiseidAd);
							startActivity(offersIntent);
						}
						if (flg)
							pd.hide();
						break;
					// request failed
					case 4:
						Toast.makeText(context, data.toString(), 2000).show();
						if (flg)
							pd.hide();
					}
				}
			}, null);
		}
	}

	private void initIntent(Intent intent) {
		String strad = intent.getExtras().getString("ad");
		try {
			final JSONObject ad = new JSONObject(strad);
			AdDetailTitleView title = adDetailView.getTitle();
			title.getText().setText(ad.getString("softnameAd"));
			title.getBack().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();

				}
			});
			adDetailView.setAD(ad, this);
			final AdDetailContentView content = adDetailView.getContent();
			content.getButtonHeadDown().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								String url = ad.getString("downloadpathAd");
								Toast.makeText(context, "开始下载:" + url, 200).show();
								Intent offersIntent = new Intent(
										AdDetailActivity.this,
										DownLoadApp.class);
								offersIntent.putExtra("operationURL",
										downloadurl);
								startActivity(offersIntent);
							} catch (JSONException e) {
								Toast.makeText(context, e.toString(), 200)
										.show();
							}
						}
					});
			content.getButtonFootDown().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
