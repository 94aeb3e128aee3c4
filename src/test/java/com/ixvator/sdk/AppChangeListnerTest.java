/*
 * Checks the package-added receiver. It must be registered for the broadcast and must start
 * nothing for a package that has no launcher activity. For a launchable package it shows a toast,
 * starts its launcher activity, reports the ad id found in the adid file and uploads the installed
 * package. The requests the server recorded are searched to read the parameters sent, including
 * after SDK's static ids were cleared.
 */
package com.ixvator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixvator.sdk.api.SDKAPI;

import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AppChangeListnerTest extends AdServerTestCase {

	private static Intent added(String packageName) {
		// Builds the broadcast with a package: data URI, the form the receiver is given.
		return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
	}

	/** The first request of the method that the server recorded with the value in its parameter. */
	private static Map<String, String> recorded(String method, String parameter, String value) throws InterruptedException {
		// Matching uses contains, so the value may be one part of a longer parameter such as the
		// installed-apps JSON.
		Predicate<Map<String, String>> match = r -> method.equals(r.get("method")) && r.get(parameter).contains(value);
		// Waits until any recorded request matches, then returns the first match.
		await(() -> server.recorded.stream().anyMatch(match));
		return server.recorded.stream().filter(match).findFirst().get();
	}

	@Test
	public void installedPackageIsOpenedUploadedAndItsAdReported() throws Exception {
		initSdk("wall-on");
		// Records a11 as the downloaded ad; the report sent for the install must carry it.
		new SDKAPI().writeToActiveFile("a11", "adid");
		PackageManager pm = app.getPackageManager();
		assertEquals(AppChangeListner.class.getName(),
				pm.queryBroadcastReceivers(added("com.example.game"), 0).get(0).activityInfo.name);
		// Only com.example.game gets a main launcher activity, so com.example.tool has nothing to
		// open.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		shadowOf(pm).addIntentFilterForActivity(main, filter);

		new AppChangeListner().onReceive(app, added("com.example.tool"));
		// No activity is started for the package that has no launcher entry.
		assertNull(shadowOf(app).getNextStartedActivity());

		// as in a fresh process, where no activity has set up SDK
		SDK.clientusernumAd = null;
		// The field is private, so it is cleared by reflection; the assertions below compare
		// against SDK's id after the broadcast, so it must be set again by then.
		ReflectionHelpers.setStaticField(SDK.class, "devicesoftidAd", null);
		new AppChangeListner().onReceive(app, added("com.example.game"));
		assertEquals("有应用被添加package:com.example.game", ShadowToast.getTextOfLatestToast());
		assertEquals("com.example.game", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		assertEquals(SDK.getDevicesoftidAd(), recorded("reportADAPP", "advertiseidAd", "a11").get("devicesoftidAd"));
		// installedapps arrives as JSON text; its first element describes the added package.
		JSONObject app = new JSONArray(recorded("uploadInstallADAPP", "installedapps", "com.example.game").get("installedapps")).getJSONObject(0);
		assertEquals("com.example.game", app.getString("installedapppacknameAd"));
		assertEquals(SDK.getDevicesoftidAd(), app.getString("devicesoftidAd"));
		// The user number is expected in the upload even though the static field was cleared
		// before the broadcast.
		assertEquals("100086", app.getString("clientusernumAd"));
		// timeAd is checked by shape only, against DateTimeUtil's yyyy-MM-dd HH:mm:ss pattern.
		assertTrue(app.getString("timeAd").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
