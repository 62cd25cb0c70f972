/*
 * Callbacks CallerReceiver implements for answer, silence and call-ending gestures, each given a
 * Context.
 */
package com.mivirix.answerme;

import android.content.Context;

public interface AnswerMeGestureListener {
	public void callAnswerGestureDetected(Context context);

	public void callSilenceGestureDetected(Context context);

	public void callEndingGestureDetected(Context context);
}
