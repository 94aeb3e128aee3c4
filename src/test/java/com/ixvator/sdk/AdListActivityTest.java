/*
 * Drives AdListActivity against the ad server. It covers paging by the footer button and by
 * scrolling, row and button clicks, the wall switch and a failed first request. open waits until
 * page one's 15 rows and the footer are in. Page two adds 5 rows, and a request past the last page
 * adds none. The activity's progress dialog and the list's scroll listener are reached by
 * reflection to observe and drive the paging.
 */
package com.ixvator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvator.sdk.ui.AdListItemView;
import com.ixvator.sdk.ui.AdListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AdListActivityTest extends AdServerTestCase {
	private AdListActivity activity;

	/** Opens the wall for the entrance and gives its view once page 1 is in (15 ads and the footer). */
	private AdListView open(String entranceid) throws InterruptedException {
		activity = Robolectric.buildActivity(AdListActivity.class,
				new Intent(app, AdListActivity.class).putExtra("entranceid", entranceid)).setup().get();
		AdListView view = (AdListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		await(() -> view.getList().getCount() == 16);
		return view;
	}

	/**
	 * Builds a fresh row from the adapter instead of reading an on-screen child, so rows off
	 * screen can be checked too.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * The id must name a TextView in the row, or the cast fails.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void wallShowsPageOneAndMoreAppendsPageTwo() throws Exception {
		initSdk("wall-on");
		AdListView view = open("wall-on");
		assertEquals("精品推荐", view.getTitle().getText().getText().toString());
		ListView list = view.getList();
		View first = row(list, 0);
		assertEquals("消灭星星", text(first, AdListItemView.ID_TITLE));
		assertEquals("经典消除，一点就爆", text(first, AdListItemView.ID_DESC));
		assertEquals("安装获得100金币", text(first, AdListItemView.ID_JIFEN));
		// The icon loads in the background, so its drawable is awaited rather than asserted at
		// once.
		await(() -> ((ImageView) first.findViewById(AdListItemView.ID_ICON)).getDrawable() != null);
		// over four characters: the first four and a dot
		assertEquals("捕鱼达人.", text(row(list, 3), AdListItemView.ID_TITLE));

		// Page two adds 5 rows, so 16 becomes 21 with the footer still last, and the first new ad
		// sits at position 15.
		view.getButton().performClick();
		await(() -> list.getCount() == 21);
		assertEquals("天天酷跑", text(row(list, 15), AdListItemView.ID_TITLE));

		// past the last page the answer has no data and adds nothing
		view.getButton().performClick();
		// The activity's progress dialog is read by reflection; once it hides, the empty answer
		// has been handled.
		ProgressDialog pd = ReflectionHelpers.getField(activity, "pd");
		await(() -> !pd.isShowing());
		assertEquals(21, list.getCount());

		view.getTitle().getBack().performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void scrollLoadsTheNextPageOnlyWhenItStopsOnTheFooterRow() throws Exception {
		initSdk("wall-on");
		ListView list = open("wall-on").getList();
		OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// With first 5 and 10 visible of 16, the last visible index is 14, one short of the footer
		// at 15, so going idle must not load.
		scroll.onScroll(list, 5, 10, 16);
		scroll.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		// give a wrongly started request time to arrive
		Thread.sleep(300);
		// Drains once whatever the main looper received during the sleep, before the count is
		// checked.
		await(() -> true);
		assertEquals(16, list.getCount());

		// Now indexes 6 to 15 are visible and the last one is the footer, so going idle loads page
		// two.
		scroll.onScroll(list, 6, 10, 16);
		scroll.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> list.getCount() == 21);
	}

	@Test
	public void rowOpensTheDetailAndItsButtonTheDownloadPage() throws Exception {
		initSdk("wall-on");
		ListView list = open("wall-on").getList();
		View row = row(list, 2);
		// the row's button takes no focus, so a tap on the row reaches the list
		assertFalse(row.findViewById(AdListItemView.ID_DOWNLOAD).isFocusable());
		// Position 2 holds the third ad, a03; the detail intent must carry both its id and the
		// entrance.
		list.performItemClick(row, 2, 2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("a03", detail.getStringExtra("advertiseidAd"));
		assertEquals("wall-on", detail.getStringExtra("entranceid"));

		// The download button on the same adapter-built row goes straight to the download page,
		// without the detail page.
		row.findViewById(AdListItemView.ID_DOWNLOAD).performClick();
		assertStartsDownLoadApp(activity, "a03");
	}

	@Test
	public void wallOffFinishesAtOnceAndAFailedRequestToastsTheServersMessage() throws Exception {
		// With wall-off, init stores a false switch, and the activity finishes at once without
		// setting a content view.
		initSdk("wall-off");
		activity = Robolectric.buildActivity(AdListActivity.class,
				new Intent(app, AdListActivity.class).putExtra("entranceid", "wall-off")).setup().get();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getContentView());

		initSdk("wall-on");
		// After the wall is switched back on, an unknown entrance makes the first list request
		// fail with the server's message.
		activity = Robolectric.buildActivity(AdListActivity.class,
				new Intent(app, AdListActivity.class).putExtra("entranceid", "no-such-entrance")).setup().get();
		await(() -> "入口不存在：no-such-entrance".equals(ShadowToast.getTextOfLatestToast()));
		// with no first page a scroll has nothing to extend
		ListView list = ((AdListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getList();
		// The test passes if this call returns without throwing.
		ReflectionHelpers.<OnScrollListener> getField(list, "mOnScrollListener")
				.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
	}
}
