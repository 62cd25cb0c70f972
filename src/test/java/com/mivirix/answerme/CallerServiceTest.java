/*
 * Robolectric tests of the call-handling path. Preferences are stored, CallerService is created,
 * phone-state broadcasts drive CallerReceiver, and shadow sensor events drive gesture detection.
 * Outcomes are read from three places: headset-hook key broadcasts for answering or ending, the
 * ringer mode, and the shadow SensorManager's listeners. The listeners must be empty again once
 * the phone goes idle. Timestamps are in nanoseconds, to line up with the one-second shake window.
 */
package com.mivirix.answerme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CallerServiceTest {

	/**
	 * One second in nanoseconds, for building event timestamps.
	 */
	private static final long SECOND = 1000000000L;

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
	private ServiceController<CallerService> service;

	@Before
	public void setUp() {
		// With a maximum range of 5, a proximity reading of 0 counts as near.
		shadowOf(proximity).setMaximumRange(5f);
		sensors.addSensor(accelerometer);
		sensors.addSensor(proximity);
		// Every test starts from the normal ringer mode, so silencing and restoring can be told
		// apart.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}

	/** Stores the master switch and the one checked box, then starts CallerService. */
	private void listen(boolean switchOn, int boxKey) {
		// Stores only the one box; the other box keys stay unset.
		prefs.edit().putBoolean(Constants.prefKeySwitch, switchOn)
				.putBoolean(app.getString(boxKey), true).commit();
		// create() runs onCreate only, which registers the phone-state receiver.
		service = Robolectric.buildService(CallerService.class).create();
	}

	private void callState(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state));
		// The broadcast is delivered through the main looper, so it must be idled before the
		// receiver has acted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(Sensor sensor, long timestamp, float... values) {
		// Only listeners registered for this sensor get the event.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(values).setTimestamp(timestamp).build(), sensor);
	}

	/**
	 * Three events at start, +0.2 s and +0.4 s. Each is about 17 m/s2 off gravity, so each is a
	 * jolt, and all fall within one second.
	 */
	private void shake(long start) {
		for (int i = 0; i < 3; i++) {
			send(accelerometer, start + i * SECOND / 5, 25f, 0f, 9.8f);
		}
	}

	/** The headset-hook broadcasts that answered or ended a call. */
	private List<Intent> headsetHooks() {
		List<Intent> hooks = new ArrayList<Intent>();
		// Counts only the key-up events, so one press and release counts once.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())
					&& key.getAction() == KeyEvent.ACTION_UP
					&& key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
				hooks.add(intent);
			}
		}
		return hooks;
	}

	@Test
	public void bootStartsTheServiceOnlyWithTheSwitchOn() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// With the switch off, a boot starts nothing.
		assertNull(shadowOf(app).getNextStartedService());

		prefs.edit().putBoolean(Constants.prefKeySwitch, true).commit();
		// Called directly, so this checks that the receiver itself ignores this action even with
		// the switch on.
		new AnswerMeBootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		assertNull(shadowOf(app).getNextStartedService());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CallerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theServiceHandsPhoneStatesToOneReceiverUntilItStops() {
		listen(true, R.string.on_ear_key);
		Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		assertEquals(1, shadowOf(app).getReceiversForIntent(phoneState).size());
		callState(TelephonyManager.EXTRA_STATE_RINGING);
		// Ringing registers exactly one sensor listener.
		assertEquals(1, sensors.getListeners().size());
		callState(TelephonyManager.EXTRA_STATE_IDLE);

		service.destroy();
		// After destroy, no receiver remains, so a later ring registers no sensors.
		assertTrue(shadowOf(app).getReceiversForIntent(phoneState).isEmpty());
		callState(TelephonyManager.EXTRA_STATE_RINGING);
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void nothingHappensWithTheSwitchOff() {
		listen(false, R.string.silence_shaking_key);
		callState(TelephonyManager.EXTRA_STATE_RINGING);
		// With the switch off, ringing registers no sensors.
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void raisingThePhoneToTheEarAnswers() {
		listen(true, R.string.on_ear_key);
		callState(TelephonyManager.EXTRA_STATE_RINGING);
		assertTrue(sensors.hasListener(sensors.getListeners().get(0), proximity));
		assertTrue(sensors.hasListener(sensors.getListeners().get(0), accelerometer));

		// Face up (z = 9.8) with the proximity reading near: near but not held up, so nothing
		// answers.
		send(accelerometer, 0, 0f, 0f, 9.8f);
		send(proximity, 1, 0f);
		assertTrue(headsetHooks().isEmpty());

		// Held upright while near answers once. The repeat event gives no second hook, because
		// detection cleared near and no new proximity reading came.
		send(accelerometer, 2, 0f, 9.8f, 0f);
		send(accelerometer, 3, 0f, 9.8f, 0f);
		assertEquals(1, headsetHooks().size());

		callState(TelephonyManager.EXTRA_STATE_IDLE);
		// Going idle removes the sensor listeners.
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void withoutAProximitySensorNothingAnswers() {
		sensors.removeSensor(proximity);
		listen(true, R.string.on_ear_key);
		callState(TelephonyManager.EXTRA_STATE_RINGING);
		send(accelerometer, 0, 0f, 9.8f, 0f);
		// Neither an upright reading nor a shake answers here, since without the proximity sensor
		// near never turns true.
		shake(SECOND);
		assertTrue(headsetHooks().isEmpty());
	}

	@Test
	public void shakingAnswersButASingleJoltDoesNot() {
		listen(true, R.string.answer_shaking_key);
		callState(TelephonyManager.EXTRA_STATE_RINGING);
		assertTrue(sensors.hasListener(sensors.getListeners().get(0), accelerometer));

		// The jolts at 0.1 s, 2 s and 3 s each fall more than a second after the count's first
		// jolt, so each restarts it at 1. shake(4 s) then adds 4 s, exactly one window after 3 s,
		// which gives 2. The 4.2 s event gives 3 and answers; the 4.4 s event restarts the count.
		send(accelerometer, 0, 0f, 0f, 9.8f);
		send(accelerometer, SECOND / 10, 25f, 0f, 9.8f);
		send(accelerometer, SECOND / 5, 0f, 0f, 9.8f);
		send(accelerometer, 2 * SECOND, 25f, 0f, 9.8f);
		send(accelerometer, 3 * SECOND, 25f, 0f, 9.8f);
		assertTrue(headsetHooks().isEmpty());

		shake(4 * SECOND);
		assertEquals(1, headsetHooks().size());

		callState(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void shakingSilencesTheRingerUntilTheCallEnds() {
		listen(true, R.string.silence_shaking_key);
		callState(TelephonyManager.EXTRA_STATE_RINGING);
		shake(0);
		// A shake silences a normal ringer, and idle restores normal.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		callState(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertTrue(sensors.getListeners().isEmpty());

		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		callState(TelephonyManager.EXTRA_STATE_RINGING);
		shake(SECOND * 2);
		// The test expects a vibrating or silent ringer to be left as it was, both by the shake
		// and by the end of the call.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		callState(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		callState(TelephonyManager.EXTRA_STATE_RINGING);
		shake(SECOND * 4);
		callState(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void flippingFaceDownSilencesTheRinger() {
		listen(true, R.string.silence_flip_key);
		callState(TelephonyManager.EXTRA_STATE_RINGING);
		// Face down before any face-up reading is not a flip.
		send(accelerometer, 0, 0f, 0f, -9.8f);
		send(accelerometer, 1, 0f, 0f, 9.8f);
		send(accelerometer, 2, 0f, 0f, 9.8f);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		// Standing on an edge does not clear the earlier face-up reading, so the face-down event
		// that follows is a flip.
		send(accelerometer, 3, 0f, 9.8f, 0f);
		send(accelerometer, 4, 0f, 0f, -9.8f);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		callState(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void shakingEndsACallOnlyWhenItIsOffHook() {
		// Only the on-ear box is stored; handleEndOnShake is called directly on the receiver.
		prefs.edit().putBoolean(Constants.prefKeySwitch, true)
				.putBoolean(app.getString(R.string.on_ear_key), true).commit();
		CallerReceiver receiver = new CallerReceiver();
		receiver.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		receiver.handleEndOnShake();
		// In the off-hook state, a shake ends the call with one headset hook.
		shake(0);
		assertEquals(1, headsetHooks().size());

		receiver = new CallerReceiver();
		receiver.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		receiver.handleEndOnShake();
		// While ringing, the shake gives no new hook, but a sensor listener is still registered.
		shake(SECOND * 2);
		assertEquals(1, headsetHooks().size());
		assertFalse(sensors.getListeners().isEmpty());
	}
}
