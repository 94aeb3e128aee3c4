/*
 * Lays out the detail page as a title bar above a scrolling AdDetailContentView and fills that
 * content from an ad's JSON. setAD sets the name, reward and description at once and loads the
 * icon in the background. The bitmap is set only when the loader reports state 3 or 5. The reward
 * text joins the score with SDK.currencynameAd, which SDK.init sets.
 */
package com.ixvator.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixvator.sdk.SDK;
import com.otheri.async.AsyncBitmap;
import com.otheri.async.AsyncData;
import com.otheri.async.AsyncListener;
import com.otheri.comm.ENV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页：标题栏和可滚动的详情内容
 */
public class AdDetailView extends LinearLayout {
	private AdDetailTitleView title;
	private AdDetailContentView content;

	public AdDetailView(Context context, Activity activity) {
		super(context);
		setOrientation(VERTICAL);
		title = new AdDetailTitleView(context);
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		ScrollView scroll = new ScrollView(context);
		content = new AdDetailContentView(context);
		scroll.addView(content);
		// MATCH_PARENT height lets the scroll view take all the space below the title bar.
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public AdDetailTitleView getTitle() {
		return title;
	}

	public AdDetailContentView getContent() {
		return content;
	}

	/** 用广告的字段填充详情内容 */
	public void setAD(JSONObject ad, Activity activity) throws JSONException {
		content.name.setText(ad.getString("softnameAd"));
		// For a score of 120 and the currency 金币 this reads 安装获得120金币, as the detail test expects.
		content.jifen.setText("安装获得" + ad.getString("scoreAd")
				+ SDK.currencynameAd);
		content.desc.setText(ad.getString("publishwordAd"));
		new AsyncBitmap(ad.getString("softiconAd"), ENV.getGolbalFileCache())
				.getAsyncData(new AsyncListener() {
					public void onStateChange(AsyncData asyncData, int state,
							Object data, Object syncHolder) {
						// Any other state leaves the icon empty.
						if (state == 3 || state == 5) {
							content.icon.setImageBitmap((Bitmap) data);
						}
					}
				}, null);
	}
}
