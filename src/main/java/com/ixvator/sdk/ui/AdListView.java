/*
 * Lays out the list page as a title bar over a ListView whose footer is a 更多 button. Getters hand
 * the title, list and button to the activity, which fills and wires them. The footer is counted by
 * ListView.getCount, so a page of 15 ads gives 16.
 */
package com.ixvator.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 列表页：标题栏和广告列表，列表最后一行是“更多”按钮
 */
public class AdListView extends LinearLayout {
	private TitleView title;
	private ListView list;
	private Button button;

	public AdListView(Context context, Activity activity) {
		super(context);
		setOrientation(VERTICAL);
		title = new TitleView(context);
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		list = new ListView(context);
		button = new Button(context);
		button.setText("更多");
		// Added here, before any adapter is set, which older Android releases require for a footer
		// to appear.
		list.addFooterView(button);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public TitleView getTitle() {
		return title;
	}

	public ListView getList() {
		return list;
	}

	public Button getButton() {
		return button;
	}
}
