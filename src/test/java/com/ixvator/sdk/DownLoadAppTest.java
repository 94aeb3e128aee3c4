/*
 * Exercises DownLoadApp, which shows an ad's page in a WebView and handles some links itself. The
 * tests call its WebViewClient directly. A package link is downloaded and handed to the installer,
 * and the ad id is saved to the adid file. An incomplete or failed download installs nothing. An
 * image link opens another DownLoadApp, other links load in place, and a load error swaps in an
 * offline page. open starts the activity as the wall does and checks the first URL it loads.
 */
package com.ixvator.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import adserver.AdServer;

import com.ixvator.sdk.api.DownLoadApp;
import com.ixvator.sdk.api.SDKAPI;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DownLoadAppTest extends AdServerTestCase {
	private DownLoadApp activity;
	private WebView webView;

	/** Opens the download page of the ad, as the wall does, and gives its WebViewClient. */
	private WebViewClient open(String advertiseidAd) {
		// The extras match what the wall passes: the page URL and the ad id.
		activity = Robolectric.buildActivity(DownLoadApp.class, new Intent(app, DownLoadApp.class)
				.putExtra("operationURL", base + "/page/" + advertiseidAd)
				.putExtra("advertiseidAd", advertiseidAd)).setup().get();
		webView = ReflectionHelpers.getField(activity, "webView");
		assertEquals(base + "/page/" + advertiseidAd, shadowOf(webView).getLastLoadedUrl());
		return shadowOf(webView).getWebViewClient();
	}

	@Test
	public void packageIsDownloadedOnceThenInstalledAndItsAdRecorded() throws Exception {
		WebViewClient client = open("a05");
		String pkg = base + "/pkg/a05.apk";
		// true means the WebView does not load the link itself; the activity downloads it instead.
		assertTrue(client.shouldOverrideUrlLoading(webView, pkg));
		// By the time the adid file names a05, the installer activity has already been started.
		await(() -> "a05".equals(new SDKAPI().getFile("adid")));
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The file handed to the installer must hold exactly the bytes the server serves for a05.
		assertArrayEquals(AdServer.packageOf("a05"), Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		await(() -> texts(activity.getWindow().getDecorView()).contains("已下载：100.0%"));
		// The size was known, so the bar showed real progress instead of spinning.
		assertFalse(ReflectionHelpers.<ProgressBar> getField(activity, "downloadProgressBar").isIndeterminate());

		// once shown, the link is no longer downloaded but loaded in the page
		client.shouldOverrideUrlLoading(webView, pkg);
		assertEquals(pkg, shadowOf(webView).getLastLoadedUrl());
		// The second tap on the link starts no installer.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void packageNotWhollyDownloadedIsNotInstalled() throws Exception {
		// The ?stream link gives no size in advance, so the activity toasts that the size is
		// unknown and installs nothing.
		open("a06").shouldOverrideUrlLoading(webView, base + "/pkg/a06.apk?stream");
		await(() -> "无法获知文件大小".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// a storage error: the package's name is taken by a folder
		new File(Environment.getExternalStorageDirectory(), "a10.apk").mkdirs();
		// A folder at the package's path makes the write fail; joining the download thread makes
		// sure it has ended before the toast is awaited.
		open("a10").shouldOverrideUrlLoading(webView, base + "/pkg/a10.apk");
		ReflectionHelpers.<Thread> getField(activity, "downloadThread").join();
		await(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A failed download must not record its ad id.
		assertNotEquals("a10", new SDKAPI().getFile("adid"));
	}

	@Test
	public void imageOpensAnotherPageAndOtherLinksLoadInThePage() throws Exception {
		WebViewClient client = open("a07");
		// A page link loads in the same WebView and starts no activity.
		client.shouldOverrideUrlLoading(webView, base + "/page/a08");
		assertEquals(base + "/page/a08", shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A .png link starts a new DownLoadApp that carries the image URL.
		client.shouldOverrideUrlLoading(webView, base + "/icon/a07.png");
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownLoadApp.class.getName(), image.getComponent().getClassName());
		assertEquals(base + "/icon/a07.png", image.getStringExtra("operationURL"));
		// the image's own page shows it and opens no further page
		DownLoadApp shown = Robolectric.buildActivity(DownLoadApp.class, image).setup().get();
		WebView imageView = ReflectionHelpers.getField(shown, "webView");
		// Finishing the image's own page must not start a further activity.
		shadowOf(imageView).getWebViewClient().onPageFinished(imageView, base + "/icon/a07.png");
		assertNull(shadowOf(shown).getNextStartedActivity());
	}

	@Test
	public void loadErrorShowsTheOfflinePageAndBackThenLeaves() throws Exception {
		WebViewClient client = open("a09");
		// With history in the WebView, back steps back within the page and the activity stays
		// open.
		shadowOf(webView).setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		// A connection error replaces the page with inline HTML about the failed network link;
		// after that, back finishes the activity even though canGoBack is still true.
		client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", base + "/page/a09");
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("网络链接失败"));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
