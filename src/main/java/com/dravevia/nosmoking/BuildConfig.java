package com.dravevia.nosmoking;

public final class BuildConfig {
	public static final String APPLICATION_ID = "com.dravevia.nosmoking";
	public static final String BUILD_TYPE = "release";
	public static final int VERSION_CODE = 210;
	public static final String VERSION_NAME = "2.1.0";
	public static final boolean DEBUG = false;
}
