/*
 * Central logging configuration built from BuildConfig values. It also holds the Category modules
 * that gate SDK features. Category.isEnabled ties every category to SDK, so disabling SDK turns
 * off all the others. The static block turns on DebugFlags only for the develop environment.
 */
package com.nornera.android.core;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.DebugFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class CoreLogConfig {

    public static final String SESSION_ID = UUID.randomUUID().toString();

    public static final int VERSION_CODE = BuildConfig.VERSION_CODE;

    public static final String VERSION_NAME = BuildConfig.VERSION_NAME;

    public static final boolean DEBUG = BuildConfig.DEBUG;

    /**
     * With the production state (2), this is at least release-candidate (1), so logging starts
     * enabled.
     */
    public static final boolean LOGGING_ENABLED
            = BuildConfig.ENVIRONMENT_STATE >= BuildConfig.ENVIRONMENT_RELEASE_CANDIDATE
            || BuildConfig.PERSISTENT_LOGGING;

    public static final boolean TEST_THREAD_DEBUG = BuildConfig.TEST_THREAD_DEBUG;

    private static final int ENVIRONMENT = BuildConfig.ENVIRONMENT_STATE;

    static {
        // Only the develop environment has a case; every other state leaves DebugFlags untouched.
        switch (ENVIRONMENT) {
            case BuildConfig.ENVIRONMENT_DEVELOP:
                DebugFlags.setEnabled(true);
                break;
        }
    }

    /**
     * This is the runtime switch read by DevLogger. It starts from LOGGING_ENABLED and can be
     * changed through setEnabled.
     */
    private static boolean enabled = LOGGING_ENABLED;

    private static CoreLogConfig instance = new CoreLogConfig();

    private CoreLogConfig() {
    }

    /**
     * Delegates to the instance so tests can swap in a subclass through setInstance.
     */
    public static boolean isActive() {
        return instance.isReady();
    }

    public boolean isReady() {
        return true;
    }

    public static void setEnabled(boolean isEnabled) {
        CoreLogConfig.enabled = isEnabled;
    }

    public static boolean isDebug() {
        return false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    @VisibleForTesting
    public static void setInstance(CoreLogConfig logConfig) {
        instance = logConfig;
    }

    @VisibleForTesting
    public static void reset() {
        instance = new CoreLogConfig();
        // Re-enables every category and clears its initialized and started flags, so modules can
        // run again.
        Categories.enableAll();
    }

    public enum Level {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    public static final class Categories {

        public static final Category SDK = new Category("Sdk");

        public static final Category ERROR_UPLOAD = new Category("Error Upload");

        public static final Category PERMISSION = new Category("Permission");

        public static final Category STORAGE = new Category("Storage");

        public static final Category STREAM = new Category("Stream");

        /**
         * This is a mutable copy of the five categories, and enableAll walks it. A category not in
         * this list is not reset.
         */
        public static final List<Category> ALL = new ArrayList<>(Arrays.asList(
                SDK,
                ERROR_UPLOAD,
                PERMISSION,
                STORAGE,
                STREAM));

        public static void enableAll() {
            for (Category category : ALL) {
                category.enable();
                category.clearState();
            }
        }

    }

    public static class Category extends Module<Object> {

        public Category(String name) {
            super(name);
        }

        @Override
        public boolean isEnabled() {
            // SDK is the root switch. Without this check, SDK would recurse into itself.
            if (this == Categories.SDK) {
                return super.isEnabled();
            }
            return super.isEnabled() && Categories.SDK.isEnabled();
        }

        @Override
        public boolean isAvailable() {
            // PERMISSION reports itself unavailable, so Module.initialize never runs it.
            return !this.equals(Categories.PERMISSION);
        }

    }

}
