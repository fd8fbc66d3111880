/*
 * Static argument, thread and platform checks. A failed check throws the unchecked
 * ValidationException.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.nornera.android.core.private_.ValidationException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public final class Validator {

    /**
     * The manifest permission name that both storage checks look for.
     */
    private static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private Validator() {
    }

    public static void notNull(Object value, String name) {
        // The message is built from name, so notNull(null, "context") throws "context must not be
        // null".
        if (value == null) {
            throw new ValidationException(name + " must not be null");
        }
    }

    public static void isNotNegative(long value, String name) {
        // Zero passes; only values below zero throw.
        if (value < 0) {
            throw new ValidationException(name + " must not be negative");
        }
    }

    public static void notNullNorEmpty(Collection<?> value, String name) {
        // A null collection and an empty one both fail, with the same message.
        if (value == null || value.isEmpty()) {
            throw new ValidationException(name + " must not be null nor empty");
        }
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isMainThread() {
        // A thread without a Looper gets null from myLooper, so it counts as not the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void notMainThread(String name) {
        if (isMainThread()) {
            throw new ValidationException(name + " must not run on the main thread");
        }
    }

    public static boolean isValidSDKVersion() {
        // True on API level 14 and up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isAboveOrEqualsAndroid26() {
        // True on API level 26 and up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAboveOrEqualsToAndroid18() {
        // True on API level 18 and up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Before Android 6 a permission is granted at install time, so the context's grant decides.
     */
    public static boolean writeExternalStoragePermission(Context context) {
        // Reports only the grant state. Whether the manifest requests the permission is checked
        // separately by hasStoragePermissionOnManifest.
        return context.checkCallingOrSelfPermission(WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermissionOnManifest(Context context) {
        try {
            // Reads this app's own package info with its requested permissions.
            // requestedPermissions is null when the manifest requests none, and the null check
            // turns that case into false.
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(WRITE_EXTERNAL_STORAGE);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that can't be found counts as not requesting the permission.
            return false;
        }
    }

}
