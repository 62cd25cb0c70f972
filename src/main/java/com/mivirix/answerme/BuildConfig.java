package com.mivirix.answerme;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
