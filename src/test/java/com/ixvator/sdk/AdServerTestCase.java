package com.ixvator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adserver.AdServer;

import com.ixvator.sdk.api.Config;
import com.ixvator.sdk.api.DownLoadApp;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the tests against the stand-in ad server, started as the README says, on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdServerTestCase {
	protected static AdServer server;
	protected static String base;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = AdServer.start(0, "stubs/server/ads.tsv");
			base = "http://127.0.0.1:" + server.http.getAddress().getPort();
			Config.baseurl = base + "/adWall";
		}
		app = RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until done holds, while worker threads post to it. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The texts of the TextViews under view, in order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** Waits for the activity to start DownLoadApp on the server's download page of the ad. */
	protected static void assertStartsDownLoadApp(Activity activity, String advertiseidAd) throws InterruptedException {
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownLoadApp.class.getName(), download.getComponent().getClassName());
		assertEquals(base + "/page/" + advertiseidAd, download.getStringExtra("operationURL"));
		assertEquals(advertiseidAd, download.getStringExtra("advertiseidAd"));
	}

	protected void initSdk(String entranceid) throws InterruptedException {
		app.getSharedPreferences("adWallEnable", Context.MODE_PRIVATE).edit().clear().commit();
		SDK.init(app, entranceid);
		await(() -> app.getSharedPreferences("adWallEnable", Context.MODE_PRIVATE).contains("adWallEnable"));
	}
}
