package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.SdkPreferences.PreferenceSection;
import com.nornera.android.core.util.Base64Utils;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model type that can be persisted in the shared preferences and restored later.
 *
 * Each model has a version and a name that must be globally unique. When the saved version
 * differs from the current one, onUpgrade or onDowngrade is called with the saved JSON and the
 * model is saved again with the current version.
 *
 * The data is stored under the preferences name "com.nornera." followed by the unique name.
 * Subclasses provide their JSON representation through parseToJSON() and
 * parseFromJSON(JSONObject).
 */
public abstract class PersistentModel implements JsonParseable {

  private static final long serialVersionUID = -6455676309149894145L;

  private static final String TAG = Logger.getTag(PersistentModel.class);

  private static final String KEY_OBJECT = "object";

  private static final String KEY_VERSION = "version";

  private static final String KEY_ENCODING_ENABLED = "crypt";

  private static final String KEY_ENCODING_TYPE = "encoding_type";

  private static final String KEY_SAVE_TIMESTAMP = "save_timestamp";

  private static final int ENCODING_TYPE_NONE = 0;
  private static final int ENCODING_TYPE_CRYPTOGRAPHY = 1;
  private static final int ENCODING_TYPE_BASE_64 = 2;

  private int mVersion;

  private boolean mEncodingEnabled;

  /**
   * Retrieve a global unique id for the model.
   *
   * @return name Unique name for the model.
   */
  public abstract String getUniqueName();

  /**
   * Implement to allow or not entry validation. This will extend the validity of data saved.
   * The default validity is zero (for unlimited data validity).
   *
   * @return The validity in milliseconds of data.
   */
  public long getValidateTime() {
    return 0;
  }

  /**
   * Method called when restoring data from an older version.
   *
   * @param oldVersion The old version from where the data has been saved.
   * @param jsonObject The json object used to keep backward compatibility.
   */
  protected abstract void onUpgrade(int oldVersion, String jsonObject);

  /**
   * Method called when restoring data from an newer version.
   *
   * @param oldVersion The version from where the data has been saved.
   * @param jsonObject The json object used to keep forward compatibility.
   */
  protected abstract void onDowngrade(int oldVersion, String jsonObject);

  public PersistentModel(int version) {
    this(version, false);
  }

  public PersistentModel(int version, boolean modelEncodingEnabled) {
    mVersion = version;
    mEncodingEnabled = modelEncodingEnabled;
  }

  /**
   * Tries to persist the Modal instance based on the information provided on this class.
   *
   * @return True in case of success or false otherwise.
   *
   * @see PersistentModel
   */
  protected synchronized boolean save(Context context) {
    boolean success = false;
    try {
      // A StorageException makes this return false; the model stays unsaved and nothing is logged.
      success = save(getPrefsEntry(context), this, mVersion, mEncodingEnabled, KEY_OBJECT);
    } catch (StorageException e) {
    }
    return success;
  }

  /**
   * Tries to persist the Modal instance based on the information provided on this class and with
   * a custom key for saving the model.
   *
   * @param key Key name to retrieve the object from the shared preferences.
   *
   * @return True in case of success or false otherwise.
   *
   * @see PersistentModel
   */
  protected synchronized boolean save(Context context, String key) {
    boolean success = false;
    try {
      success = save(getPrefsEntry(context), this, mVersion, mEncodingEnabled, key);
    } catch (StorageException e) {
    }
    return success;
  }

  /**
   * Tries to restore the Modal instance based on the information provided on this class using
   * the standard json object key.
   *
   * @return True in case of success or false otherwise.
   *
   * @see PersistentModel
   */
  protected synchronized boolean restore(Context context) {
    return restore(context, KEY_OBJECT);
  }

  /**
   * Tries to restore the Modal instance based on the information provided on this class point
   * to a custom key name.
   *
   * @return True in case of success or false otherwise.
   *
   * @see PersistentModel
   */
  protected synchronized boolean restore(Context context, String key) {
    if (context == null) {
      return false;
    }

    PreferenceSection entry = getPrefsEntry(context);
    // The version key is shared by every object key in the section, so saving under one key
    // changes the version seen by the others.
    if (!entry.contains(KEY_VERSION) || !entry.contains(key)) {
      return false;
    }

    try {
      final int oldVersion = entry.getInt(KEY_VERSION, 0);
      // A version mismatch skips parseFromJSON and expiry; the subclass rebuilds state from the
      // raw JSON in onUpgrade or onDowngrade.
      if (mVersion != oldVersion) {

        String json = entry.getString(key, null);
        boolean encoded = entry.getBoolean(KEY_ENCODING_ENABLED, false);
        if (encoded) {
          json = decodeJson(entry, json);
        }

        if (mVersion > oldVersion) {
          onUpgrade(oldVersion, json);
        } else {
          onDowngrade(oldVersion, json);
        }

        // Re-saving stamps the current version so the next restore takes the normal path; a failed
        // save here still returns true.
        save(entry, this, mVersion, mEncodingEnabled, key);
        return true;
      } else {
        return restore(entry, this, mVersion, getValidateTime(), key);
      }
    } catch (Throwable throwable) {
      // Any failure while reading, decoding or parsing wipes the whole section, including other
      // keys saved with custom names.
      clear(context);
    }
    return false;
  }

  /**
   * Clears all the models data.
   *
   * @return True in case of success or false otherwise.
   */
  protected synchronized boolean clear(Context context) {
    return getPrefsEntry(context).clear();
  }

  private PreferenceSection getPrefsEntry(Context context) {
    return SdkPreferences.getInstance(context)
      .getSection(SdkVersionStore.getPrefixedName(this.getUniqueName()));
  }

  // Static methods


  private static boolean save(PreferenceSection entry, JsonParseable object, int version,
                              boolean encodingEnabled, String objectKey) throws StorageException {
    String json = object.parseToJSON().toString();
    int encodingType = ENCODING_TYPE_NONE;

    // If encryption throws, the data falls back to Base64 and the encoding type records which one
    // was used so decodeJson can reverse it.
    if (encodingEnabled) {
      try {
        json = StringCipher.encrypt(json);
        encodingType = ENCODING_TYPE_CRYPTOGRAPHY;
      } catch (Exception e) {
        json = Base64Utils.encode(json);
        encodingType = ENCODING_TYPE_BASE_64;
      }
    }

    // Commit writes all five values together; the timestamp key is per object key, e.g. "object" +
    // "save_timestamp" = "objectsave_timestamp".
    return entry.putString(objectKey, json)
        .putLong(createKey(objectKey, KEY_SAVE_TIMESTAMP), System.currentTimeMillis())
        .putInt(KEY_VERSION, version)
        .putBoolean(KEY_ENCODING_ENABLED, encodingEnabled)
        .putInt(KEY_ENCODING_TYPE, encodingType)
        .commit();
  }

  private static String createKey(String objectKey, String keyExtension) {
    return objectKey + keyExtension;
  }

  private static boolean restore(PreferenceSection entry, JsonParseable object, int version,
                                 long entryValidityMs, String objectKey)
      throws GeneralSecurityException, JSONException, StorageException {

    if (!entry.contains(objectKey) || !entry.contains(KEY_VERSION)
        || !entry.contains(KEY_ENCODING_ENABLED)) {
      throw new StorageException(
          "The saved model must contain \"version\", \"cryptography_enabled\" and the " +
              "json \"object\"");
    }

    if (version != entry.getInt(KEY_VERSION, 0)) {
      throw new StorageException("The saved model and the current model "
          + "has different versions.");
    }

    // An expired entry clears the section, so the getString below returns null and restore reports
    // false.
    deleteExpiredEntry(entry, objectKey, entryValidityMs);

    String json = entry.getString(objectKey, null);
    if (json == null) {
      return false;
    }

    boolean encodingEnabled = entry.getBoolean(KEY_ENCODING_ENABLED, false);

    if (encodingEnabled) {
      json = decodeJson(entry, json);
    }

    object.parseFromJSON(new JSONObject(json));
    return true;
  }

  private static String decodeJson(PreferenceSection entry, String json)
      throws GeneralSecurityException {
    // Entries lacking an encoding type are treated as encrypted; an unknown type returns the
    // string unchanged.
    int encodingType = entry.getInt(KEY_ENCODING_TYPE, ENCODING_TYPE_CRYPTOGRAPHY);
    switch (encodingType) {
      case ENCODING_TYPE_CRYPTOGRAPHY:
        json = StringCipher.decrypt(json);
        break;
      case ENCODING_TYPE_BASE_64:
        json = Base64Utils.decode(json);
        break;
    }
    return json;
  }

  private static void deleteExpiredEntry(PreferenceSection entry, String objectKey,
                                         long entryValidityMs) {
    long saveTimestamp = entry.getLong(createKey(objectKey, KEY_SAVE_TIMESTAMP), 0);
    if (entryValidityMs != 0) {
      // With a validity of 60000 ms, data saved 60001 ms ago is expired; zero validity never
      // expires.
      boolean entryExpired = (System.currentTimeMillis() - saveTimestamp) > entryValidityMs;
      if (entryExpired) {
        entry.clear();
      }
    }
  }

}
