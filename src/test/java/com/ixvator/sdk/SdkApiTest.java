/*
 * Checks the SDK's asynchronous API against the ad server this test case works with: init storing
 * the server's entrance settings, unknown ids failing with the server's text, and an ad-list page
 * repeated with state 3. Each request goes through load, which records every state the listener
 * reports.
 */
package com.ixvator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixvator.sdk.api.AsyncSDKAPI;
import com.ixvator.sdk.api.HttpResult;
import com.ixvator.sdk.api.SDKAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class SdkApiTest extends AdServerTestCase {

	/** Collects each state and its data as the listener gets them. */
	private List<Object[]> load(AsyncSDKAPI async) throws InterruptedException {
		List<Object[]> states = new ArrayList<>();
		async.getAsyncData((data, state, value, holder) -> states.add(new Object[] { state, value }), null);
		// Two states are awaited, the start and then one outcome, which callers read at index 1.
		await(() -> states.size() == 2);
		assertEquals(1, states.get(0)[0]);
		return states;
	}

	@Test
	public void initTakesTheEntranceFromTheServer() throws Exception {
		initSdk("wall-on");
		assertEquals("100086", SDK.clientusernumAd);
		assertEquals("金币", SDK.currencynameAd);
		assertTrue(app.getSharedPreferences("adWallEnable", Context.MODE_PRIVATE).getBoolean("adWallEnable", false));
		assertEquals("wall-on", app.getSharedPreferences("sdk", Context.MODE_PRIVATE).getString("entranceid", null));
		assertNotNull(SDK.getDevicesoftidAd());

		initSdk("wall-off");
		// The first init's values are still set, so the test waits for the new currency before it
		// reads the flag.
		await(() -> "积分".equals(SDK.currencynameAd));
		assertFalse(app.getSharedPreferences("adWallEnable", Context.MODE_PRIVATE).getBoolean("adWallEnable", true));
	}

	@Test
	public void unknownEntranceFailsWithTheServersMessage() throws Exception {
		// State 4 carries the server's refusal text as its value.
		Object[] last = load(SDKAPI.init("no-such-entrance")).get(1);
		assertEquals(4, last[0]);
		assertEquals("入口不存在：no-such-entrance", last[1]);

		// a refused answer is not kept: asked again, the request fails again
		for (int i = 0; i < 2; i++) {
			assertEquals(4, load(SDKAPI.getAdDetail("no-such-ad", "wall-on")).get(1)[0]);
		}
	}

	@Test
	public void adListPageComesFromHttpThenFromTheFileCache() throws Exception {
		// With page 2 of size 15, the page starts at the 16th ad; only five remain, a16 to a20.
		Object[] first = load(SDKAPI.getAdList(2, 15, "wall-on")).get(1);
		JSONArray page = (JSONArray) ((HttpResult) first[1]).getData();
		assertEquals(5, page.length());
		assertEquals("a16", page.getJSONObject(0).getString("advertiseidAd"));
		assertEquals("a20", page.getJSONObject(4).getString("advertiseidAd"));

		// The same request again must give state 3 and the same JSON.
		Object[] again = load(SDKAPI.getAdList(2, 15, "wall-on")).get(1);
		assertEquals(3, again[0]);
		assertEquals(page.toString(), ((HttpResult) again[1]).getData().toString());
	}
}
