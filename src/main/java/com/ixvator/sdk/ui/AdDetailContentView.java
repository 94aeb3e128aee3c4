/*
 * Builds the detail page body in code as a vertical stack: icon, name, reward line, first download
 * button, description, second download button. The icon is 64dp square and the padding is an
 * eighth of that. The text views are package-visible so that AdDetailView fills them, and the
 * buttons are reached through getters.
 */
package com.ixvator.sdk.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 详情内容：图标、名称、奖励、介绍，上下各一个下载按钮
 */
public class AdDetailContentView extends LinearLayout {
	final ImageView icon;
	final TextView name;
	final TextView jifen;
	final TextView desc;
	private Button buttonHeadDown;
	private Button buttonFootDown;

	public AdDetailContentView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// 64dp in pixels; at density 2.0 this is 128, which gives 16px padding on each side.
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		setPadding(size / 8, size / 8, size / 8, size / 8);
		icon = new ImageView(context);
		addView(icon, new LayoutParams(size, size));
		name = new TextView(context);
		name.setTextSize(18);
		addView(name);
		jifen = new TextView(context);
		addView(jifen);
		buttonHeadDown = new Button(context);
		buttonHeadDown.setText("下载");
		addView(buttonHeadDown);
		desc = new TextView(context);
		addView(desc);
		buttonFootDown = new Button(context);
		buttonFootDown.setText("下载");
		addView(buttonFootDown);
	}

	public Button getButtonHeadDown() {
		return buttonHeadDown;
	}

	public Button getButtonFootDown() {
		return buttonFootDown;
	}
}
