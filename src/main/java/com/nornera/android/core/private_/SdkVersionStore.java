package com.nornera.android.core.private_;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.core.private_.SdkPreferences.PreferenceSection;

/**
 * Class to store the sdk version.
 */
public final class SdkVersionStore {

  private static final String PREFIX = "com.nornera.";
  /**
   * Resolves to "com.nornera.persistentModel", the same prefixing PersistentModel uses for its
   * sections, so no model should use "persistentModel" as its unique name.
   */
  private static final String PREFS_NAME = SdkVersionStore.getPrefixedName("persistentModel");

  private static final String SDK_VERSION_KEY = "sdk_version";

  /**
   * Shared with PersistentModel so both build section names the same way.
   */
  static String getPrefixedName(String name) {
    return buildPrefixedName(name);
  }

  @SuppressLint("CommitPrefEdits")
  public static synchronized void storeSdkVersion(Context context, int version) {
    if (canStoreVersion(context)) {
      // The section was just cleared, so after a successful commit the version is its only key.
      getPreferences(context).putInt(SDK_VERSION_KEY, version).commit();
    }
  }

  // Clears the section; the version is stored only when that succeeds.
  private static boolean canStoreVersion(Context context) {
    return getPreferences(context).clear();
  }

  // Private methods

  private static String buildPrefixedName(String name) {
    return PREFIX + name;
  }

  private static PreferenceSection getPreferences(Context context) {
    return SdkPreferences.getInstance(context).getSection(PREFS_NAME);
  }

}
