/*
 * Tests SdkPreferences, a per-context instance whose named PreferenceSections are each stored as
 * one entry of the PREFS_NAME shared-preferences file. Tests write through a section and commit,
 * drop the in-memory copies with clearCache, then read through a fresh section object, so each
 * value is checked after a round trip through storage. The assertions also show that release
 * discards stored sections and that an entry that cannot be decoded fails once and then reads as
 * empty.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.private_.SdkPreferences.PreferenceSection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SdkPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() {
        SdkPreferences.release(context);
        CoreContext.reset();
    }

    @Test
    public void sectionStoresTypedValuesInTheSdkFileAndReadsThemBack() {
        SdkPreferences prefs = SdkPreferences.getInstance(context);
        Set<String> set = new HashSet<>(Arrays.asList("x,y", "z"));
        Queue<String> queue = new LinkedList<>(Arrays.asList("b", "a", "b"));
        PreferenceSection section = prefs.getSection("values");
        // The values must come back unchanged: a negative int, a long above 32 bits, a string with
        // : ; quotes and a space, and a set element containing a comma.
        section.putInt("i", -3).putLong("l", 1L << 40).putBoolean("b", true).putFloat("f", 1.5f)
                .putDouble("d", 2.25).putString("s", "a:b;\"c\" d").putSet("set", set)
                .putQueue("q", queue).putString("gone", "x").remove("gone");
        assertTrue(section.commit());
        // The whole section is stored under its own name as a single key of the SDK file.
        assertTrue(context.getSharedPreferences(SdkPreferences.PREFS_NAME, Context.MODE_PRIVATE)
                .contains("values"));

        prefs.clearCache();
        PreferenceSection read = prefs.getSection("values");
        // After clearCache, getSection builds a new object from storage instead of returning the
        // cached one.
        assertNotSame(section, read);
        assertEquals(-3, read.getInt("i"));
        assertEquals(1L << 40, read.getLong("l"));
        assertTrue(read.getBoolean("b"));
        assertEquals(1.5f, read.getFloat("f", 0f), 0f);
        assertEquals(2.25, read.getDouble("d"), 0);
        assertEquals("a:b;\"c\" d", read.getString("s"));
        assertEquals(set, read.getSet("set", null));
        assertEquals(queue, read.getQueue("q", null));
        assertFalse(read.contains("gone"));
        // An absent key returns the supplied default.
        assertEquals(7, read.getInt("gone", 7));

        // clear persists an empty section, so a fresh read after clearCache finds no keys.
        assertTrue(read.clear());
        prefs.clearCache();
        assertTrue(prefs.getSection("values").isEmpty());

        prefs.getSection("kept").putInt("k", 1).commit();
        // The assertion below shows that release drops committed data as well, not just the
        // instance.
        SdkPreferences.release(context);
        assertTrue(SdkPreferences.getInstance(context).getSection("kept").isEmpty());
    }

    @Test
    public void nullSetAndQueueElementsKeepTheirNeighbours() {
        SdkPreferences prefs = SdkPreferences.getInstance(context);
        // A null element must survive encoding without merging with or dropping the elements next
        // to it.
        Set<String> set = new HashSet<>(Arrays.asList(null, "a", "b"));
        Queue<String> queue = new LinkedList<>(Arrays.asList("a", null, "b"));
        prefs.getSection("nulls").putSet("set", set).putQueue("q", queue).commit();

        prefs.clearCache();
        PreferenceSection read = prefs.getSection("nulls");
        assertEquals(set, read.getSet("set", null));
        assertEquals(queue, read.getQueue("q", null));
    }

    @Test
    public void oldSectionFileIsMigratedIntoTheSdkFile() {
        SdkPreferences prefs = SdkPreferences.getInstance(context);
        SharedPreferences old = context.getSharedPreferences("legacy", Context.MODE_PRIVATE);
        Set<String> tags = new HashSet<>(Arrays.asList("a", "b"));
        old.edit().putInt("count", 4).putString("name", "n").putStringSet("tags", tags).commit();

        // loadSection copies an old separate preferences file, including a string set, into a
        // section; commit then writes it to the SDK file.
        PreferenceSection migrated = prefs.loadSection(old, "legacy");
        assertEquals(tags, migrated.getSet("tags", null));
        assertTrue(migrated.commit());

        prefs.clearCache();
        PreferenceSection read = prefs.getSection("legacy");
        assertEquals(4, read.getInt("count"));
        assertEquals("n", read.getString("name"));
        assertEquals(tags, read.getSet("tags", null));
    }

    @Test
    public void undecodableStoredSectionIsDroppedAfterTheFirstRead() {
        SdkPreferences prefs = SdkPreferences.getInstance(context);
        // Writes a raw value straight into the backing preferences that the section decoder cannot
        // read.
        prefs.prefs.edit().putString("bad", "k:%zz;").commit();

        try {
            // The first read of the bad entry throws IllegalArgumentException.
            prefs.getSection("bad");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // After that failure the entry is discarded, so the next read gives an empty section.
        assertTrue(prefs.getSection("bad").isEmpty());
    }
}
