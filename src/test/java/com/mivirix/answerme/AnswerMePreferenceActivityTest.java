/*
 * Robolectric tests of the settings screen. Each test builds AnswerMePreferenceActivity against
 * the app's default shared preferences. It then checks the master switch, the four gesture boxes,
 * the CallerService start and stop requests, the sliding menu, the double back-press exit and the
 * Policy screen. Boxes are tapped by list position, so keys must stay in on-screen order. Service
 * checks pop the shadow application's queues of started and stopped service intents, so each
 * expected request must be consumed in order.
 */
package com.mivirix.answerme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.jraf.android.backport.switchwidget.Switch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnswerMePreferenceActivityTest {

	/**
	 * Robolectric gives each test a new application, so these preferences start empty in every
	 * test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	// Boxes in the order of xml/pref_xml
	private final String[] keys = { app.getString(R.string.on_ear_key),
			app.getString(R.string.answer_shaking_key),
			app.getString(R.string.silence_shaking_key),
			app.getString(R.string.silence_flip_key) };

	private AnswerMePreferenceActivity open() {
		// setup() drives the activity through create, start, post-create and resume, so the views
		// and the action bar exist on return.
		return Robolectric.buildActivity(AnswerMePreferenceActivity.class).setup().get();
	}

	private Switch masterSwitch(AnswerMePreferenceActivity activity) {
		return (Switch) activity.getSupportActionBar().getCustomView().findViewById(R.id.switch_lay);
	}

	private CheckBoxPreference box(AnswerMePreferenceActivity activity, int index) {
		return (CheckBoxPreference) activity.findPreference(keys[index]);
	}

	private void tapBox(AnswerMePreferenceActivity activity, int index) {
		// Clicks the list row at the box's index. This assumes the four boxes are the first rows
		// of the preference list, with no header before them.
		activity.getListView().performItemClick(null, index, index);
	}

	private void assertBoxesEnabled(AnswerMePreferenceActivity activity, boolean enabled) {
		for (int i = 0; i < keys.length; i++) {
			assertEquals(enabled, box(activity, i).isEnabled());
		}
	}

	private void assertService(boolean started) {
		// Each call removes one intent from the queue. If no request is waiting, intent is null
		// and the check fails with an exception.
		Intent intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
		assertEquals(CallerService.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void opensWithTheStoredSwitch() {
		// With empty preferences the switch is off, the boxes are disabled, and opening sends a
		// stop request without any start.
		AnswerMePreferenceActivity activity = open();
		assertEquals("AnswerMe", activity.getSupportActionBar().getTitle());
		assertFalse(masterSwitch(activity).isChecked());
		assertBoxesEnabled(activity, false);
		assertService(false);
		assertNull(shadowOf(app).getNextStartedService());

		prefs.edit().putBoolean(Constants.prefKeySwitch, true).commit();
		activity = open();
		assertTrue(masterSwitch(activity).isChecked());
		assertBoxesEnabled(activity, true);
		assertService(true);
	}

	@Test
	public void masterSwitchStoresItsValueAndStartsOrStopsTheService() {
		AnswerMePreferenceActivity activity = open();
		// Discards the stop request sent by opening, so the later assertService(false) reads the
		// one sent by the second click.
		shadowOf(app).getNextStoppedService();

		masterSwitch(activity).performClick();
		assertTrue(prefs.getBoolean(Constants.prefKeySwitch, false));
		assertBoxesEnabled(activity, true);
		assertService(true);

		masterSwitch(activity).performClick();
		assertFalse(prefs.getBoolean(Constants.prefKeySwitch, true));
		assertBoxesEnabled(activity, false);
		assertService(false);
	}

	@Test
	public void checkingABoxUnchecksTheBoxesItConflictsWith() {
		// For each box: the one box it may go with (on-ear with silence-shaking, answer-shaking
		// with silence-flip); the other two are unchecked.
		int[] partner = { 2, 3, 0, 1 };
		for (int tapped = 0; tapped < keys.length; tapped++) {
			// Starts each round with the switch on, every other box checked and the tapped one
			// unchecked. For tapped = 0, boxes 1 to 3 are checked; after the tap only 0 and its
			// partner 2 remain.
			SharedPreferences.Editor editor = prefs.edit().clear().putBoolean(Constants.prefKeySwitch, true);
			for (int other = 0; other < keys.length; other++) {
				editor.putBoolean(keys[other], other != tapped);
			}
			editor.commit();
			ActivityController<AnswerMePreferenceActivity> controller = Robolectric
					.buildActivity(AnswerMePreferenceActivity.class).setup();
			AnswerMePreferenceActivity activity = controller.get();

			tapBox(activity, tapped);

			for (int other = 0; other < keys.length; other++) {
				boolean checked = other == tapped || other == partner[tapped];
				assertEquals(checked, box(activity, other).isChecked());
				// The default is the opposite of the expected value, so a key that was never
				// stored fails the check.
				assertEquals(checked, prefs.getBoolean(keys[other], !checked));
			}
			assertTrue(masterSwitch(activity).isChecked());
			// Pauses this activity before the next round opens another on the same preferences.
			controller.pause();
		}
	}

	@Test
	public void uncheckingTheLastBoxTurnsTheSwitchOff() {
		prefs.edit().putBoolean(Constants.prefKeySwitch, true).commit();
		AnswerMePreferenceActivity activity = open();
		// These taps check on-ear and silence-shaking, a pair that may go together. The start
		// requests they cause are cleared, so only the later stop request is checked.
		tapBox(activity, 0);
		tapBox(activity, 2);
		shadowOf(app).clearStartedServices();

		// Unchecking one of two boxes keeps the switch on. Unchecking the last one turns it off,
		// stores false and sends a stop.
		tapBox(activity, 0);
		assertTrue(masterSwitch(activity).isChecked());
		assertTrue(prefs.getBoolean(Constants.prefKeySwitch, false));

		tapBox(activity, 2);
		assertFalse(masterSwitch(activity).isChecked());
		assertFalse(prefs.getBoolean(Constants.prefKeySwitch, true));
		assertBoxesEnabled(activity, false);
		assertService(false);
	}

	@Test
	public void homeOpensAndClosesTheMenuWhoseListOpensThePolicy() {
		AnswerMePreferenceActivity activity = open();
		// findViewsWithText skips views that are not visible, so the entry is not found while the
		// menu is hidden.
		assertNull(menuEntry(activity));

		shadowOf(activity).clickMenuItem(android.R.id.home);
		// Runs the posted layout work so the list has created its row before the search.
		ShadowLooper.idleMainLooper();
		View entry = menuEntry(activity);
		assertTrue(entry.isShown());

		((ListView) entry.getParent()).performItemClick(entry, 0, 0);
		assertEquals(Policy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(android.R.id.home);
		// Hiding the menu hides its children, so isShown turns false on the same entry view.
		assertFalse(entry.isShown());
	}

	private View menuEntry(AnswerMePreferenceActivity activity) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, "Privacy Policy", View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		AnswerMePreferenceActivity activity = open();
		// The first press only shows the toast. A second press 2000 ms later is treated as a first
		// press again and shows another toast. A press 1999 ms after that is within the window and
		// finishes the activity.
		activity.onBackPressed();
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		activity.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());

		ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void policyShowsTheSectionsOfItsFileAndHomeClosesIt() {
		// Runs AsyncTask background work at once on the calling thread, so the policy text is
		// loaded during setup.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		Policy policy = Robolectric.buildActivity(Policy.class).setup().get();
		// Delivers the task's posted result on the paused main looper, which fills the views and
		// dismisses the wait dialog.
		ShadowLooper.idleMainLooper();

		assertEquals("Privacy Policy", policy.getSupportActionBar().getTitle());
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please wait...", shadowOf(wait).getMessage());
		assertFalse(wait.isShowing());
		assertTrue(text(policy, R.id.content).startsWith("AnswerMe lets you answer"));
		// These counts come from the policy file's sections: six lines of info and two of contact.
		assertEquals(6, text(policy, R.id.info1).split("\n").length);
		assertEquals(2, text(policy, R.id.contact1).split("\n").length);
		assertEquals("What the app uses", text(policy, R.id.info));

		shadowOf(policy).clickMenuItem(android.R.id.home);
		assertTrue(policy.isFinishing());
	}

	private String text(Policy policy, int id) {
		return ((TextView) policy.findViewById(id)).getText().toString();
	}
}
