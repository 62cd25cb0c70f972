/*
 * Shared values: the main switch preference key with its default, the gesture codes CallerReceiver
 * passes to setGestureToDetect, and the answer and end action strings.
 */
package com.mivirix.answerme;

public class Constants {


	public static String prefKeySwitch = "preferenceWitch";
	public static boolean prefStoreSwitch = false;

	public final static int gestureAnswerOnShake = 2;

	public final static int gestureCallEndOnShake = 4;

	public final static int gestureAnswerOnEar = 1;

	public final static int gestureCallSilenceOnShake = 3;

	public final static int gestureCallSilenceOnFlip = 5;

	public final static String callAnswer = "answer";
	public final static String callEnd = "end";


}
