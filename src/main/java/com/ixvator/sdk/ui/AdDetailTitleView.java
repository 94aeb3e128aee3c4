/*
 * Detail page title bar that keeps TitleView's back button and text unchanged.
 */
package com.ixvator.sdk.ui;

import android.content.Context;

/**
 * 详情页标题栏
 */
public class AdDetailTitleView extends TitleView {

	public AdDetailTitleView(Context context) {
		super(context);
	}
}
