/*
 * Small stand-in for the SlidingMenu library, which no registry here serves: only the members
 * that AnswerMePreferenceActivity calls. The menu lies over the left of the screen, narrowed by the
 * behind offset, with the shadow at its edge and the uncovered content faded; it does not swipe,
 * and toggle() shows or hides it. A tap on the faded content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends LinearLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout menu;
	private final View shadow;
	private final View above;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
		menu = new FrameLayout(context);
		menu.setBackgroundColor(Color.WHITE);
		shadow = new View(context);
		above = new View(context);
		above.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		addView(menu, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(0, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		menu.removeAllViews();
		menu.addView(view);
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		above.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree) {
		above.setBackgroundColor(Color.argb((int) (degree * 255), 0, 0, 0));
	}

	public void setTouchModeAbove(int mode) {
		// No swiping in this stand-in: the menu opens by toggle() alone, whatever the mode.
	}

	/**
	 * Shows or hides at once, with none of the slide animation that the library's toggle() plays.
	 */
	public void toggle() {
		setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
	}
}
