/*
 * Small stand-in for the SlidingMenu library's preference activity (see SlidingMenu): an
 * ActionBarSherlock preference screen with the sliding menu laid over its content.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingPreferenceActivity extends SherlockPreferenceActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		addContentView(slidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setSlidingActionBarEnabled(boolean enabled) {
		// The action bar stays in place here: the menu opens below it.
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
