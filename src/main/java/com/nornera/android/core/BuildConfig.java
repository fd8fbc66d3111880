package com.nornera.android.core;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.nornera.android.core";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final int VERSION_CODE = 40601;

    public static final String VERSION_NAME = "4.6.1";

    public static final int ENVIRONMENT_DEVELOP = 0;

    public static final int ENVIRONMENT_RELEASE_CANDIDATE = 1;

    public static final int ENVIRONMENT_PRODUCTION = 2;

    public static final int ENVIRONMENT_STATE = ENVIRONMENT_PRODUCTION;

    public static final boolean PERSISTENT_LOGGING = false;

    public static final boolean TEST_THREAD_DEBUG = ENVIRONMENT_STATE < ENVIRONMENT_RELEASE_CANDIDATE
            || DEBUG;

}
