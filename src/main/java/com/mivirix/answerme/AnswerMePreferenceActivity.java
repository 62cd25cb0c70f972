package com.mivirix.answerme;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingPreferenceActivity;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Settings screen. An action-bar switch stored under Constants.prefKeySwitch starts or stops
 * CallerService, and the four gesture checkboxes are enabled only while it is on.
 */
public class AnswerMePreferenceActivity extends SlidingPreferenceActivity {

	private final String TAG = this.getClass().getSimpleName();

	// Boolean flag to check double pressing of Back button to exit the
	// application
	private boolean doubleTapExit = false;

	// ActionbBar Custom toggle switch
	private Switch jraf_switch;

	// Store whether the switch button is on or not
	private boolean switch_button;

	// Shared preference for our main switch
	private SharedPreferences switch_preference;

	// Gesture preferences from the preferences xml
	private CheckBoxPreference onEarPref;
	private CheckBoxPreference answerShakingPref;
	private CheckBoxPreference silenceShakingPref;
	private CheckBoxPreference silenceFlipPref;

	// Switch toggle listener to turn off or on the whole gesture feature
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView,
				final boolean isChecked) {

			// Enables or disables the checkboxes at the bottom of the
			// main switch button
			setPreferenceCheckBoxEnabled(isChecked);

			// commit writes synchronously, so the receivers, which read this key on every
			// broadcast, see the new value before the service starts or stops.
			SharedPreferences.Editor prefEditor = switch_preference.edit();
			prefEditor.putBoolean(Constants.prefKeySwitch, isChecked);
			prefEditor.commit();

			// Service start and stop operation
			if (isChecked) {
				startService(new Intent(AnswerMePreferenceActivity.this,
						CallerService.class));

			} else {
				stopService(new Intent(AnswerMePreferenceActivity.this,
						CallerService.class));
			}

		}
	};

	SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {

			// CheckBoxPreference.setChecked writes the value back, so unchecking a conflicting box
			// re-enters this listener under that box's key and can end in checkAnswerEnabled.
			// Allowed together: on-ear with silence-shaking, and answer-shaking with silence-flip.
			// Every other pair is kept apart.
			if (key.equalsIgnoreCase(getString(R.string.on_ear_key))) {
				// user clicked the on ear pref, uncheck the conflicting prefs
				if (!onEarPref.isChecked()) {
					onEarPref.setChecked(false);
					checkAnswerEnabled();
				} else {
					onEarPref.setChecked(true);
					answerShakingPref.setChecked(false);
					silenceFlipPref.setChecked(false);
				}
			} else if (key.equalsIgnoreCase(getString(R.string.answer_shaking_key))) {
				// user clicked the answer shaking pref, uncheck the conflicting prefs
				if (answerShakingPref.isChecked()) {
					answerShakingPref.setChecked(true);
					onEarPref.setChecked(false);
					silenceShakingPref.setChecked(false);
				} else {
					answerShakingPref.setChecked(false);
					checkAnswerEnabled();
				}
			} else if (key.equalsIgnoreCase(getString(R.string.silence_shaking_key))) {
				// user clicked the silence shaking pref, uncheck the conflicting prefs
				if (silenceShakingPref.isChecked()) {
					silenceShakingPref.setChecked(true);
					answerShakingPref.setChecked(false);
					silenceFlipPref.setChecked(false);
				} else {
					silenceShakingPref.setChecked(false);
					checkAnswerEnabled();
				}
			} else if (key.equalsIgnoreCase(getString(R.string.silence_flip_key))) {
				// user clicked the silence flip pref, uncheck the conflicting prefs
				if (silenceFlipPref.isChecked()) {
					silenceFlipPref.setChecked(true);
					onEarPref.setChecked(false);
					silenceShakingPref.setChecked(false);
				} else {
					silenceFlipPref.setChecked(false);
					checkAnswerEnabled();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.app_name);

		// Set the left sliding menu view
		SlideListView slv = new SlideListView(this);
		setBehindContentView(slv.getLayout());

		// Default shared preferences for the main on/off switch
		switch_preference = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Sliding menu instance
		SlidingMenu sm = getSlidingMenu();

		// Customize the sliding menu view according to our own need without a
		// pre-defined xml layout
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		// Setup the custom view for the actionbar
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.custom_switch, null);

		// Declare the switch button from the custom layout
		jraf_switch = (Switch) actionBarLayout.findViewById(R.id.switch_lay);

		// Set the actionbar according to our own requirement
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setTitle(R.string.app_name);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setCustomView(actionBarLayout);

		// Disable the sliding actionbar which opens up sliding menus
		setSlidingActionBarEnabled(false);

		// Add the xml declared preferences to this screen
		addPreferencesFromResource(R.xml.pref_xml);

		// The four preferences from the preferences xml
		onEarPref = ((CheckBoxPreference) findPreference(getString(R.string.on_ear_key)));
		answerShakingPref = ((CheckBoxPreference) findPreference(getString(R.string.answer_shaking_key)));
		silenceShakingPref = ((CheckBoxPreference) findPreference(getString(R.string.silence_shaking_key)));
		silenceFlipPref = ((CheckBoxPreference) findPreference(getString(R.string.silence_flip_key)));

		// Set the default listener for the switch button in order to switch off
		// and on the entire gesture feature
		jraf_switch.setOnCheckedChangeListener(onCheckedChangeListener);

		// Restore the saved state of the main switch
		switch_button = switch_preference.getBoolean(Constants.prefKeySwitch,
				Constants.prefStoreSwitch);

		jraf_switch.setChecked(switch_button);

		// Enable the checkboxes and the service according to the switch
		if (jraf_switch.isChecked()) {
			// Enable the prefereces
			setPreferenceCheckBoxEnabled(true);

			// Start the service when the activity shows up
			startService(new Intent(AnswerMePreferenceActivity.this,
					CallerService.class));

		} else {
			// Disable the prefereces
			setPreferenceCheckBoxEnabled(false);

			// Stop the service as soon as user switch off the listening feature
			stopService(new Intent(AnswerMePreferenceActivity.this,
					CallerService.class));
		}
	}

	// Function to enable or disable the buttons
	public void setPreferenceCheckBoxEnabled(boolean isCheck) {

		// Disabled boxes keep their checked values, so CallerReceiver checks the main switch
		// itself.
		onEarPref.setEnabled(isCheck);
		answerShakingPref.setEnabled(isCheck);
		silenceShakingPref.setEnabled(isCheck);
		silenceFlipPref.setEnabled(isCheck);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home is shown as up but opens or closes the sliding menu instead of navigating.
			toggle();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	// Switch the main toggle off when no gesture preference is checked
	public void checkAnswerEnabled() {
		// Called only after a box is unchecked. When all four are off, turning the switch off runs
		// onCheckedChangeListener, which stores false, disables the boxes and stops the service.
		if (!onEarPref.isChecked() && !answerShakingPref.isChecked() && !silenceShakingPref.isChecked()
				&& !silenceFlipPref.isChecked()) {
			jraf_switch.setChecked(false);
		}
	}
	/**
	 * On double touch Back button, exit the app
	 */
	@Override
	public void onBackPressed() {
		// A second press within 2000 ms of the first exits. The posted Runnable clears the flag
		// once that window passes.
		if (doubleTapExit) {
			super.onBackPressed();

		} else {

			doubleTapExit = true;
			Toast.makeText(this, "Please click BACK again to exit",
					Toast.LENGTH_SHORT).show();

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleTapExit = false;
				}
			}, 2000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// SharedPreferences holds listeners by weak reference, so the listener is kept in a field.
		// The conflict rules apply only between onResume and onPause.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(
						sharedPreferenceChangeListener);

	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(
						sharedPreferenceChangeListener);

	}
}
