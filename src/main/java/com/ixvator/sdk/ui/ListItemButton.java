/*
 * A button that refuses focus, so a ListView row that holds one still receives row clicks.
 */
package com.ixvator.sdk.ui;

import android.content.Context;
import android.widget.Button;

/**
 * 列表行中的按钮：不取焦点，点行时列表仍收到行点击
 */
public class ListItemButton extends Button {

	public ListItemButton(Context context) {
		super(context);
		setFocusable(false);
	}
}
