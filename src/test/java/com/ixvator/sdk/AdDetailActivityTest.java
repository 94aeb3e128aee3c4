/*
 * Opens AdDetailActivity against the ad server for a known ad, an ad with no entrance and an
 * unknown ad id. It checks the shown texts, the download page each button starts, the back button
 * and the failure toast. Each test first runs initSdk so that SDK's ids and the wall switch are
 * set.
 */
package com.ixvator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.ixvator.sdk.ui.AdDetailView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AdDetailActivityTest extends AdServerTestCase {
	private AdDetailActivity activity;

	/**
	 * Runs the activity through its whole start-up and returns the AdDetailView, the first child
	 * of the content frame; the entrance extra is left out when entranceid is null.
	 */
	private AdDetailView open(String advertiseidAd, String entranceid) {
		Intent intent = new Intent(app, AdDetailActivity.class).putExtra("advertiseidAd", advertiseidAd);
		if (entranceid != null) {
			intent.putExtra("entranceid", entranceid);
		}
		activity = Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
		return (AdDetailView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Reads the title label fresh on each call, so await can poll it.
	 */
	private static String title(AdDetailView view) {
		return view.getTitle().getText().getText().toString();
	}

	@Test
	public void detailShowsTheAdAndBothButtonsOpenItsDownloadPage() throws Exception {
		initSdk("wall-on");
		AdDetailView view = open("a04", "wall-on");
		// a name over eight characters shows its first seven in the title
		await(() -> title(view).equals("捕鱼达人之深海"));
		// texts walks the content in child order: name, reward, first button, description, second
		// button.
		assertEquals("[捕鱼达人之深海奇遇记, 安装获得120金币, 下载, 千炮齐发，深海寻宝, 下载]", texts(view.getContent()).toString());
		view.getContent().getButtonHeadDown().performClick();
		assertStartsDownLoadApp(activity, "a04");
		view.getContent().getButtonFootDown().performClick();
		assertStartsDownLoadApp(activity, "a04");
		view.getTitle().getBack().performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutAnEntranceTheAdIsFetchedAsFromANotification() throws Exception {
		initSdk("wall-on");
		AdDetailView view = open("a01", null);
		await(() -> title(view).equals("消灭星星"));
		view.getContent().getButtonHeadDown().performClick();
		assertStartsDownLoadApp(activity, "a01");
	}

	@Test
	public void unknownAdToastsTheServersMessage() throws Exception {
		initSdk("wall-on");
		open("no-such-ad", "wall-on");
		// The toast carries the server's message for the unknown id.
		await(() -> "广告不存在：no-such-ad".equals(ShadowToast.getTextOfLatestToast()));
	}
}
