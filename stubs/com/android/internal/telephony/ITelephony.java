/*
 * Stand-in, for compiling only, for the framework's hidden telephony interface, as older Android
 * versions had it: just the two calls that CallerReceiver makes. The android-all that the code
 * compiles against no longer has them. At run time the host's own ITelephony is loaded instead.
 */
package com.android.internal.telephony;

public interface ITelephony {
	void silenceRinger();

	void answerRingingCall();
}
