/*
 * Builds one row of the ad list: a 48dp icon, then a column of title, description and reward texts
 * that takes the spare width, then a download button. The children get fixed ids so an adapter can
 * find them with findViewById, as the list tests do.
 */
package com.ixvator.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表行：图标，名称、介绍、奖励，下载按钮
 */
public class AdListItemView extends LinearLayout {
	/**
	 * Row-local ids shared with the code that fills the row and with the tests that read it; each
	 * one differs from the others.
	 */
	public static final int ID_ICON = 0x7f0a0001;
	public static final int ID_TITLE = 0x7f0a0002;
	public static final int ID_DESC = 0x7f0a0003;
	public static final int ID_JIFEN = 0x7f0a0004;
	public static final int ID_DOWNLOAD = 0x7f0a0005;

	public AdListItemView(Context context, Activity activity) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 48dp in pixels; the row padding is an eighth of it and the text column's side padding a
		// quarter.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		setPadding(size / 8, size / 8, size / 8, size / 8);
		ImageView icon = new ImageView(context);
		icon.setId(ID_ICON);
		addView(icon, new LayoutParams(size, size));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(size / 4, 0, size / 4, 0);
		int[] ids = { ID_TITLE, ID_DESC, ID_JIFEN };
		for (int id : ids) {
			TextView text = new TextView(context);
			text.setId(id);
			texts.addView(text);
		}
		// Zero width with weight 1 makes the text column fill whatever the icon and the button
		// leave.
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		// ListItemButton takes no focus, so a tap elsewhere on the row still reaches the list as
		// an item click.
		ListItemButton download = new ListItemButton(context);
		download.setId(ID_DOWNLOAD);
		download.setText("下载");
		addView(download);
	}
}
