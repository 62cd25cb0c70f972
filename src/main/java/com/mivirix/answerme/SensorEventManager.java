/*
 * Turns proximity and accelerometer readings into gestures. Each event refreshes shared fields
 * (near, heldUp, wasFaceUp, the jolt count). The gesture given to setGestureToDetect then picks
 * which of those fields means a hit. On a hit, the fields behind it are cleared and one listener
 * callback is made with the stored context. Both sensors must feed this one instance, because the
 * on-ear gesture combines state from each.
 */
package com.mivirix.answerme;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Registered by CallerReceiver as the listener of the proximity sensor and the accelerometer.
 * Events are ignored until setGestureToDetect gives the gesture. Once the sensor values show it,
 * the listener is told, and a whole new gesture is needed before it is told again.
 */
public class SensorEventManager implements SensorEventListener {

	// A jolt departs from gravity by more than 1 g; three within a second make a shake.
	private static final int SHAKE_JOLTS = 3;
	/**
	 * One second in nanoseconds, the unit of SensorEvent.timestamp.
	 */
	private static final long SHAKE_WINDOW_NS = 1000000000L;

	// Gravity along z beyond this (in m/s2) means the phone lies flat, face up or face down.
	private static final float FLAT = 7f;

	private final Context context;
	/**
	 * Gesture 0 would fall to the shake case in the switch below, but listener is also null until
	 * setGestureToDetect runs, so no event gets that far.
	 */
	private int gesture = 0;
	private AnswerMeGestureListener listener = null;

	private boolean near = false;
	private boolean heldUp = false;
	private boolean wasFaceUp = false;
	private int jolts = 0;
	private long firstJolt = 0;

	public SensorEventManager(Context context) {
		this.context = context;
	}

	/**
	 * The sensor state fields are not reset here, so readings taken under an earlier gesture still
	 * count.
	 */
	public void setGestureToDetect(int gesture, AnswerMeGestureListener listener) {
		this.gesture = gesture;
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener == null) {
			return;
		}
		// Local to this event: a flip counts only on the accelerometer event that shows it and is
		// not remembered.
		boolean flipped = false;
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			// A reading below the sensor's maximum range counts as near; with a range of 5, a
			// reading of 0 is near.
			near = event.values[0] < event.sensor.getMaximumRange();
		} else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x = event.values[0], y = event.values[1], z = event.values[2];
			// Upright when less than 7 m/s2 of gravity lies along z. For example, (0, 9.8, 0) is
			// held up and (0, 0, 9.8) is not.
			heldUp = Math.abs(z) < FLAT;
			// flipped is computed before wasFaceUp is updated, so one event cannot be both the
			// face-up and the face-down reading. z = 9.8 followed by z = -9.8 flips; -9.8 alone
			// does not.
			flipped = wasFaceUp && z < -FLAT;
			wasFaceUp = wasFaceUp || z > FLAT;
			// A jolt is when the vector length differs from 9.81 by more than 9.81. For (25, 0,
			// 9.8), the length is about 26.85, which is 17.04 off, so it is a jolt. For (0, 0,
			// 9.8) it is 0.01 off, so it is not.
			if (Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH) > SensorManager.GRAVITY_EARTH) {
				// The count restarts when the first jolt is more than a second old. Jolts at 3 s
				// and 4 s are exactly one window apart, so they still count together.
				if (jolts == 0 || event.timestamp - firstJolt > SHAKE_WINDOW_NS) {
					jolts = 0;
					firstJolt = event.timestamp;
				}
				jolts++;
			}
		}

		boolean detected;
		switch (gesture) {
		case Constants.gestureAnswerOnEar:
			detected = near && heldUp;
			break;
		case Constants.gestureCallSilenceOnFlip:
			detected = flipped;
			break;
		default:
			// Every gesture value other than the on-ear and flip ones is detected by three jolts
			// within the window.
			detected = jolts >= SHAKE_JOLTS;
		}
		if (!detected) {
			return;
		}

		// Wait for a new gesture
		near = false;
		// Clearing near needs a fresh proximity reading before another on-ear hit. Clearing
		// wasFaceUp needs a new face-up reading before another flip. heldUp is left alone because
		// each accelerometer event recomputes it.
		wasFaceUp = false;
		jolts = 0;
		// Any gesture value not named here, besides the flip one, is reported as a silence
		// gesture.
		if (gesture == Constants.gestureAnswerOnEar
				|| gesture == Constants.gestureAnswerOnShake) {
			listener.callAnswerGestureDetected(context);
		} else if (gesture == Constants.gestureCallEndOnShake) {
			listener.callEndingGestureDetected(context);
		} else {
			listener.callSilenceGestureDetected(context);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
