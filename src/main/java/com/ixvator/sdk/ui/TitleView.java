/*
 * Horizontal title bar: a back button on the left and white, centred 20sp title text over a fixed
 * background colour. Callers set the text and wire the back button through the getters.
 */
package com.ixvator.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏：返回按钮和标题文字
 */
public class TitleView extends LinearLayout {
	private Button back;
	private TextView text;

	public TitleView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xff2d6fb7);
		back = new Button(context);
		back.setText("返回");
		addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setTextSize(20);
		text.setGravity(Gravity.CENTER);
		// Zero width with weight 1 lets the title take all the width after the button.
		addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public TextView getText() {
		return text;
	}

	public Button getBack() {
		return back;
	}
}
