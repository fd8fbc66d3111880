/*
 * Exercises PersistentModel save and restore through a test subclass, Note, and through
 * UserProfile, plus SdkVersionStore. Each model lives in an SdkPreferences section named
 * "com.nornera." followed by its unique name. Note records every onUpgrade and onDowngrade call,
 * so tests can see when a stored version differs from the model's own. SdkPreferences and
 * CoreContext are reset before and after each test, and tests call clearCache before reading back
 * so values come from storage rather than from memory.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.private_.SdkPreferences.PreferenceSection;
import com.nornera.android.core.profile.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersistentModelTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * validity is what getValidateTime reports; tests set it to give saved records a lifetime in
     * milliseconds.
     */
    private static class Note extends PersistentModel {
        String text;
        long validity;
        final List<String> calls = new ArrayList<>();

        Note(int version, boolean encrypted) {
            super(version, encrypted);
        }

        @Override
        public String getUniqueName() {
            return "Note";
        }

        @Override
        public long getValidateTime() {
            return validity;
        }

        @Override
        protected void onUpgrade(int oldVersion, String json) {
            calls.add("up " + oldVersion + " " + json);
        }

        @Override
        protected void onDowngrade(int oldVersion, String json) {
            calls.add("down " + oldVersion + " " + json);
        }

        @Override
        public void parseFromJSON(JSONObject json) {
            // A missing "text" key becomes null.
            text = json.optString("text", null);
        }

        @Override
        public JSONObject parseToJSON() throws StorageException {
            try {
                return new JSONObject().put("text", text);
            } catch (JSONException e) {
                throw new StorageException("note", e);
            }
        }
    }

    @Before
    @After
    public void reset() {
        SdkPreferences.release(context);
        CoreContext.reset();
    }

    private PreferenceSection section(String uniqueName) {
        return SdkPreferences.getInstance(context).getSection("com.nornera." + uniqueName);
    }

    private Note note(int version, String text) {
        Note note = new Note(version, true);
        note.text = text;
        return note;
    }

    @Test
    public void modelIsSavedEncryptedRestoredAndUpgradedByVersion() throws Exception {
        assertTrue(note(1, "hello").save(context));
        String stored = section("Note").getString("object");
        // Encrypted models keep ciphertext under "object", so the plain text is absent; decrypting
        // gives the JSON from parseToJSON.
        assertFalse(stored.contains("hello"));
        assertEquals("{\"text\":\"hello\"}", StringCipher.decrypt(stored));

        SdkPreferences.getInstance(context).clearCache();
        Note restored = note(1, null);
        assertTrue(restored.restore(context));
        assertEquals("hello", restored.text);

        // A version-2 model over a version-1 record gets onUpgrade with the old version and the
        // stored JSON instead of parseFromJSON, so text stays null.
        Note newer = note(2, null);
        assertTrue(newer.restore(context));
        assertEquals("[up 1 {\"text\":\"hello\"}]", newer.calls.toString());
        assertNull(newer.text);
        // The assertion expects the record now at version 2 holding {}, so a version-1 model sees
        // a downgrade from 2.
        Note older = note(1, null);
        assertTrue(older.restore(context));
        assertEquals("[down 2 {}]", older.calls.toString());

        // The assertion expects the stored version to match 1 again here, so no hook fires.
        assertTrue(restored.restore(context));
        assertTrue(restored.calls.isEmpty());
        assertTrue(restored.clear(context));
        assertFalse(note(1, null).restore(context));
    }

    @Test
    public void expiredOrUnreadableModelIsWipedAndNotRestored() {
        note(1, "hello").save(context);
        Note fresh = note(1, null);
        // 60000 ms validity; a record saved just now is well inside it.
        fresh.validity = 60000;
        assertTrue(fresh.restore(context));

        // Backdating the save time by 60001 ms puts it 1 ms past validity, so restore fails and
        // wipes the whole section.
        section("Note").putLong("objectsave_timestamp", System.currentTimeMillis() - 60001);
        assertFalse(fresh.restore(context));
        assertTrue(section("Note").isEmpty());

        Note plain = new Note(1, false);
        plain.text = "x";
        plain.save(context);
        // An unparseable stored object also makes restore fail and wipes the section.
        section("Note").putString("object", "not json");
        assertFalse(plain.restore(context));
        assertTrue(section("Note").isEmpty());
    }

    @Test
    public void userProfileIsStoredEncryptedAndReadBack() throws Exception {
        // The month argument is zero-based, so 2 is March.
        UserProfile profile = new UserProfile(UserProfile.Gender.FEMALE,
                new GregorianCalendar(1990, 2, 4).getTime(), 20, 30);
        assertTrue(profile.save(context));
        String stored = section("UserProfile").getString("object");
        assertFalse(stored.contains("feminine"));
        assertEquals(profile.parseToJSON().toString(), StringCipher.decrypt(stored));

        SdkPreferences.getInstance(context).clearCache();
        assertEquals(profile, UserProfile.getSavedProfile(context));
        assertTrue(UserProfile.clearSavedProfile(context));
        assertNull(UserProfile.getSavedProfile(context));
    }

    @Test
    public void sdkVersionReplacesTheVersionSection() {
        // A stray key in the version section must be gone after storeSdkVersion, so the section is
        // replaced, not merged.
        section("persistentModel").putString("stale", "x").commit();

        SdkVersionStore.storeSdkVersion(context, 42);

        SdkPreferences.getInstance(context).clearCache();
        PreferenceSection read = section("persistentModel");
        assertEquals(42, read.getInt("sdk_version"));
        assertFalse(read.contains("stale"));
    }
}
