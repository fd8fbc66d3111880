/*
 * Keeps SDK preferences as named sections, each persisted as one encoded string entry, keyed by
 * the section name, in a single private SharedPreferences file. getInstance must run first: its
 * constructor stores the context in CoreContext, which getSection later uses to find and delete
 * legacy per-section files. getSection returns a cached PreferenceSection, decodes it from its
 * stored string, migrates a legacy file of the same name, or creates an empty one. A section holds
 * its values in memory and writes nothing until commit, which encodes the whole map through
 * PreferenceSerializer and saves it through commitEditor. Values read back from storage are
 * Strings, so every getter accepts either a typed value or a String it parses.
 */
package com.nornera.android.core.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility class to manage the SDK preferences. Preferences are grouped
 * into sections, each one stored as a single encoded string entry of the
 * SDK shared preferences.
 * <br/>
 * The cached sections and the entries of each section are kept in
 * ConcurrentHashMap instances.
 */
public class SdkPreferences
{

    private static final String TAG = Logger.getTag(SdkPreferences.class);

    /**
     * Lazily created singleton; the context passed to the first getInstance call is the one kept,
     * and release sets it back to null so the next call builds a fresh instance.
     */
    private static SdkPreferences instance;

    /**
     * Single backing file shared by all sections; each section occupies one string entry whose key
     * is the section name.
     */
    @VisibleForTesting
    SharedPreferences prefs;
    /**
     * Section name to live section object, so repeated getSection calls return the same instance
     * along with its uncommitted changes.
     */
    private ConcurrentHashMap<String, PreferenceSection> sections = new ConcurrentHashMap<>();

    @VisibleForTesting
    static final String PREFS_NAME = "SDK_SHARED_PREFERENCES";

    /**
     * The first %s is the package name and the second the prefs name, e.g. package "p" and name
     * "s" give "/data/data/p/shared_prefs/s.xml".
     */
    @SuppressLint("SdCardPath")
    @VisibleForTesting
    static final String PREFS_PATH_FORMAT = "/data/data/%s/shared_prefs/%s.xml";

    /**
     * Setting CoreContext here is what lets getSection resolve the package name and open legacy
     * SharedPreferences files later.
     */
    private SdkPreferences(Context context)
    {
        CoreContext.setContext(context);
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the context argument of
     * later calls is ignored.
     */
    public static synchronized SdkPreferences getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SdkPreferences(context);
        }

        return instance;
    }

    /**
     * Clears the cache of PreferenceSection.
     */
    @VisibleForTesting
    void clearCache()
    {
        // Dropping the map also drops any uncommitted changes; the next getSection for a name
        // decodes it again from the stored string.
        sections = new ConcurrentHashMap<>();
    }

    /**
     * Gets a section of preferences. This may return a cached version of
     * it or create a new one. If the section still exists as a separate
     * SharedPreferences file, its content is migrated into the SDK
     * preferences and the old file is removed once the migration is saved.
     *
     * @param name the name that identifies this preference section.
     * @return an instance of a PreferenceSection, or null if the name is
     * null or the stored section can't be decoded.
     */
    @SuppressLint("CommitPrefEdits")
    public synchronized PreferenceSection getSection(String name)
    {
        if (name == null)
        {
            return null;
        }

        // On a cache hit loading is skipped, but the else branch still deletes any leftover legacy
        // file of that name.
        PreferenceSection pref = sections.get(name);
        if (pref == null)
        {
            // The whole section is one encoded string; null means the SDK file has no entry for
            // this section yet.
            String entryValue = prefs.getString(name, null);
            if (entryValue != null)
            {
                try
                {
                    // decodeMap returns null only when UTF-8 is unavailable; then pref stays null,
                    // nothing is cached and the caller receives null.
                    ConcurrentHashMap<String, Object> data = PreferenceSerializer.decodeMap(entryValue);
                    if (data != null)
                    {
                        pref = new PreferenceSection(name, prefs.edit(), data);
                        sections.put(name, pref);
                    }
                }
                catch (IllegalArgumentException e)
                {
                    // URLDecoder throws IllegalArgumentException on malformed percent escapes;
                    // removing the entry first means the next call finds no stored string and
                    // takes a creating branch instead of failing again, but the exception still
                    // reaches this caller.
                    commitEditor(prefs.edit().remove(name));
                    throw e;
                }
            }
            else if (hasPrefsFile(name, CoreContext.getContext().getPackageName()))
            {

                // A separate prefs file named after the section exists on disk, so its content is
                // read through SharedPreferences to be migrated.
                SharedPreferences oldPrefs = CoreContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);

                // The section is cached before the commit, so later calls hit the cache whether or
                // not the commit succeeds.
                pref = loadSection(oldPrefs, name);
                sections.put(name, pref);

                // The legacy file is cleared and deleted only after the migrated data is saved; on
                // the main thread commitEditor reports true as soon as the write is queued. If the
                // commit fails here, the file stays until a later cache hit deletes it at the else
                // branch.
                if (pref.commit())
                {
                    commitEditor(oldPrefs.edit().clear());
                    deletePrefsFile(name, CoreContext.getContext().getPackageName());
                }
            }
            else
            {
                // An empty section is cached but nothing is stored until commit is called.
                pref = new PreferenceSection(name, prefs.edit());
                sections.put(name, pref);
            }
        }
        else
        {
            // Runs on each cache hit, removing any legacy file with the section's name that is
            // still on disk.
            deletePrefsFile(name, CoreContext.getContext().getPackageName());
        }

        return pref;
    }

    /**
     * Creates a new PreferenceSection from an existing SharedPreferences.
     *
     * @param oldPrefs the prefs to load the data
     * @param name     the name to be assigned to the new section
     * @return a new PreferenceSection holding the non null entries of the prefs.
     */
    @SuppressLint("CommitPrefEdits")
    @VisibleForTesting
    PreferenceSection loadSection(SharedPreferences oldPrefs, String name)
    {
        // Built as a new map that becomes the section's data, so the section starts out with these
        // values and is saved into the SDK file only when it is committed.
        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<>();
        Set<? extends Map.Entry<String, ?>> entries = oldPrefs.getAll().entrySet();
        for (Map.Entry<String, ?> entry : entries)
        {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Null keys and values are skipped because ConcurrentHashMap rejects nulls. A string
            // set is encoded as putSet does, so getSet reads it.
            if (key != null && value != null)
                data.put(key, value instanceof Set ? PreferenceSerializer.encodeSet((Set<String>) value) : value);
        }

        // The section gets an editor of the SDK prefs, not of oldPrefs, so its commit writes into
        // the shared file; non-set values keep their types, e.g. an Integer stays an Integer until
        // a save and reload turns it into a String.
        return new PreferenceSection(name, prefs.edit(), data);
    }

    /**
     * Checks the file on disk directly by its path under the package's shared_prefs directory.
     */
    @VisibleForTesting
    static boolean hasPrefsFile(String name, String packageName)
    {
        File file = new File(String.format(PREFS_PATH_FORMAT, packageName, name));
        return file.exists();
    }

    /**
     * Missing files are skipped; the result of delete is not checked, so a failed delete leaves
     * the file in place silently.
     */
    private static void deletePrefsFile(String name, String packageName)
    {
        File file = new File(String.format(PREFS_PATH_FORMAT, packageName, name));

        if (file.exists())
        {
            file.delete();
        }
    }

    /**
     * A class to group preferences by sections or groups.
     */
    public static class PreferenceSection
    {

        /**
         * Also the key under which the encoded map is stored in the SDK prefs file.
         */
        private String name;
        /**
         * Editor of the SDK prefs taken when the section is created; commit and clear both write
         * through it.
         */
        private SharedPreferences.Editor editor;
        /**
         * Holds boxed values written by put methods or loadSection, or Strings after decodeMap,
         * which is why the getters handle both.
         */
        private ConcurrentHashMap<String, Object> data;

        public PreferenceSection(String name, SharedPreferences.Editor editor)
        {
            this.name = name;
            this.editor = editor;
            this.data = new ConcurrentHashMap<>();
        }

        /**
         * The map is stored by reference, so later changes through this section are seen by
         * whoever holds the same map.
         */
        public PreferenceSection(String name, SharedPreferences.Editor editor,
                                 ConcurrentHashMap<String, Object> data)
        {
            this.name = name;
            this.editor = editor;
            this.data = data;
        }

        public String getName()
        {
            return this.name;
        }

        @VisibleForTesting
        SharedPreferences.Editor getEditor()
        {
            return this.editor;
        }

        /**
         * Counts in-memory entries, including ones not yet committed.
         */
        public boolean isEmpty()
        {
            return data.size() == 0;
        }

        /**
         * Returns 0 for a null key or a missing value; a String such as "42" is parsed to 42 and
         * may throw NumberFormatException, while any other value must be an Integer, so a Long
         * from putLong throws ClassCastException until a save and reload turns it into the String
         * "5".
         */
        public int getInt(String key)
        {
            if (key == null)
            {
                return 0;
            }

            Object object = data.get(key);

            if (object == null)
            {
                return 0;
            }
            else if (object instanceof String)
            {
                return Integer.parseInt((String) object);
            }
            else
            {
                return (Integer) object;
            }
        }

        /**
         * Same rules as getInt(String), but defValue replaces 0 for a null key or missing value.
         */
        public int getInt(String key, int defValue)
        {
            if (key == null)
            {
                return defValue;
            }

            Object object = data.get(key);

            if (object == null)
            {
                return defValue;
            }
            else if (object instanceof String)
            {
                return Integer.parseInt((String) object);
            }
            else
            {
                return (Integer) object;
            }
        }

        /**
         * A null key is ignored; the change lives only in memory until commit, and returning this
         * allows chaining.
         */
        public PreferenceSection putInt(String key, int value)
        {
            if (key != null)
            {
                data.put(key, value);
            }

            return this;
        }

        /**
         * Boolean.parseBoolean yields true only for "true" in any letter case, so a stored String
         * "1" reads as false.
         */
        public boolean getBoolean(String key)
        {
            if (key == null)
            {
                return false;
            }

            Object object = data.get(key);

            if (object == null)
            {
                return false;
            }
            else if (object instanceof String)
            {
                return Boolean.parseBoolean((String) object);
            }
            else
            {
                return (boolean) object;
            }
        }

        public boolean getBoolean(String key, boolean defValue)
        {
            if (key == null)
            {
                return defValue;
            }

            Object object = data.get(key);

            if (object == null)
            {
                return defValue;
            }
            else if (object instanceof String)
            {
                return Boolean.parseBoolean((String) object);
            }
            else
            {
                return (boolean) object;
            }
        }

        public PreferenceSection putBoolean(String key, boolean value)
        {
            if (key != null)
            {
                data.put(key, value);
            }

            return this;
        }

        /**
         * A non-String value must be a Double, since casting Object to double unboxes through
         * Double; a Float from putFloat would throw ClassCastException until it is reloaded as a
         * String.
         */
        public double getDouble(String key)
        {
            if (key == null)
            {
                return 0;
            }

            Object object = data.get(key);

            if (object == null)
            {
                return 0;
            }
            else if (object instanceof String)
            {
                return Double.parseDouble((String) data.get(key));
            }
            else
            {
                return (double) object;
            }
        }

        /**
         * Same rules as getDouble(String), with defValue for a null key or missing value.
         */
        public double getDouble(String key, double defValue)
        {
            if (key == null)
            {
                return defValue;
            }

            Object object = data.get(key);

            if (object == null)
            {
                return defValue;
            }
            else if (object instanceof String)
            {
                return Double.parseDouble((String) object);
            }
            else
            {
                return (double) object;
            }
        }

        public PreferenceSection putDouble(String key, double value)
        {
            if (key != null)
            {
                data.put(key, value);
            }

            return this;
        }

        /**
         * Package-private, unlike its overload; a non-String value must be a Float.
         */
        float getFloat(String key)
        {
            if (key == null)
            {
                return 0;
            }

            Object object = data.get(key);

            if (object == null)
            {
                return 0;
            }
            else if (object instanceof String)
            {
                return Float.parseFloat((String) data.get(key));
            }
            else
            {
                return (float) object;
            }
        }

        /**
         * Same rules as getFloat(String), with defValue for a null key or missing value.
         */
        public float getFloat(String key, float defValue)
        {
            if (key == null)
            {
                return defValue;
            }

            Object object = data.get(key);

            if (object == null)
            {
                return defValue;
            }
            else if (object instanceof String)
            {
                return Float.parseFloat((String) object);
            }
            else
            {
                return (float) object;
            }
        }

        public PreferenceSection putFloat(String key, float value)
        {
            if (key != null)
            {
                data.put(key, value);
            }

            return this;
        }

        /**
         * A non-String value must be a Long, so a value from putInt throws ClassCastException
         * before a reload, while the reloaded String "7" parses to 7.
         */
        public long getLong(String key)
        {
            if (key == null)
            {
                return 0;
            }

            Object object = data.get(key);

            if (object == null)
            {
                return 0;
            }
            else if (object instanceof String)
            {
                return Long.parseLong((String) object);
            }
            else
            {
                return (long) object;
            }
        }

        /**
         * Same rules as getLong(String), with defValue for a null key or missing value.
         */
        public long getLong(String key, long defValue)
        {
            if (key == null)
            {
                return defValue;
            }

            Object object = data.get(key);

            if (object == null)
            {
                return defValue;
            }
            else if (object instanceof String)
            {
                return Long.parseLong((String) object);
            }
            else
            {
                return (long) object;
            }
        }

        public PreferenceSection putLong(String key, long value)
        {
            if (key != null)
            {
                data.put(key, value);
            }

            return this;
        }

        /**
         * No parsing: a value from putInt is still an Integer and the cast throws
         * ClassCastException, but after a save and reload the same value reads as "3".
         */
        public String getString(String key)
        {
            if (key == null)
            {
                return null;
            }

            return (String) data.get(key);
        }

        /**
         * Same cast as getString(String); defValue is used for a null key or missing value.
         */
        public String getString(String key, String defValue)
        {
            if (key == null)
            {
                return defValue;
            }

            Object object = data.get(key);

            return object != null ? (String) object : defValue;
        }

        /**
         * A null value is ignored rather than clearing the key, so the previous value stays; use
         * remove to delete it.
         */
        public PreferenceSection putString(String key, String value)
        {
            if (key != null && value != null)
            {
                data.put(key, value);
            }

            return this;
        }

        /**
         * A missing key gives decodeQueue(null), which is null; a non-String value throws
         * ClassCastException.
         */
        public Queue<String> getQueue(String key)
        {
            if (key == null)
            {
                return null;
            }

            return PreferenceSerializer.decodeQueue((String) data.get(key));
        }

        /**
         * Unlike getQueue(String), a non-String value yields defValue instead of throwing; a
         * String that is not in brace form decodes to an empty queue.
         */
        public Queue<String> getQueue(String key, Queue<String> defValue)
        {
            if (key == null)
            {
                return defValue;
            }

            Object object = data.get(key);

            if (object == null)
            {
                return defValue;
            }
            else if (object instanceof String)
            {
                return getQueue(key);
            }
            else
            {
                return defValue;
            }
        }

        /**
         * Package-private; a missing key yields null from decodeSet and a non-String value throws
         * ClassCastException.
         */
        Set<String> getSet(String key)
        {
            if (key == null)
            {
                return null;
            }

            return PreferenceSerializer.decodeSet((String) data.get(key));
        }

        /**
         * A non-String value yields defValue; a String value is decoded by getSet(String).
         */
        public Set<String> getSet(String key, Set<String> defValue)
        {
            if (key == null)
            {
                return defValue;
            }

            Object object = data.get(key);

            if (object == null)
            {
                return defValue;
            }
            else if (object instanceof String)
            {
                return getSet(key);
            }
            else
            {
                return defValue;
            }
        }

        /**
         * Stored as its encoded String, e.g. the set of "a" and "b" becomes {"a","b",} with a
         * trailing comma, in the set's iteration order.
         */
        public PreferenceSection putSet(String key, Set<String> values)
        {
            if (key != null && values != null)
            {
                String encodedSet = PreferenceSerializer.encodeSet(values);
                data.put(key, encodedSet);
            }

            return this;
        }

        /**
         * Uses the set format, but iteration order is kept, so decodeQueue rebuilds the elements
         * in the same order.
         */
        public PreferenceSection putQueue(String key, Queue<String> values)
        {
            if (key != null && values != null)
            {
                String encodedQueue = PreferenceSerializer.encodeQueue(values);
                data.put(key, encodedQueue);
            }

            return this;
        }

        public PreferenceSection remove(String key)
        {
            if (key != null)
            {
                data.remove(key);
            }

            return this;
        }

        /**
         * Writes the whole map as one string under the section name; false only when encoding
         * fails. On the main thread true means the write was queued, not that it finished.
         */
        public boolean commit()
        {
            String encoded = PreferenceSerializer.encodeMap(data);
            if (encoded != null)
            {
                editor.putString(name, encoded);

                return commitEditor(editor);
            }

            return false;
        }

        /**
         * The in-memory data is cleared even when editor is null, in which case false is returned
         * and storage is untouched.
         */
        public boolean clear()
        {
            data.clear();

            if (editor != null)
            {
                editor.remove(name);

                return commitEditor(editor);
            }

            return false;
        }

        /**
         * ConcurrentHashMap rejects null keys, so a null key throws NullPointerException here
         * rather than returning false.
         */
        public boolean contains(String key)
        {
            return data != null && data.containsKey(key);
        }

    }

    static class PreferenceSerializer
    {

        private static final String TAG = Logger.getTag(PreferenceSerializer.class);

        /**
         * URLEncoder escapes :, ;, comma, braces and quotes in keys and String values, so a key
         * "a:b" becomes "a%3Ab" and the separators stay unambiguous when splitting.
         */
        private static final String OPEN_BRACE = "{";
        private static final String CLOSE_BRACE = "}";
        private static final String KEY_VALUE_SEPARATOR = ":";
        private static final String ENTRY_SEPARATOR = ";";
        private static final String LIST_SEPARATOR = ",";
        private static final char QUOTE = '"';
        private static final String NULL_LITERAL = "null";

        /**
         * Encodes a concurrent hash map of data into a stream string formatted
         * like: {@code key0:value0;key1:value1;...keyN:valueN}. Keys are
         * URL encoded. String values are URL encoded and surrounded with
         * quotes {@code "}, while any other value is appended through its
         * string representation ({@code null} for null values).
         *
         * @param data the data to be encoded.
         * @return the encoded stream string, or null if the encoding
         * fails because UTF-8 is not supported.
         */
        static String encodeMap(ConcurrentHashMap<String, Object> data)
        {
            try
            {
                StringBuilder builder = new StringBuilder();
                Set<Map.Entry<String, Object>> entrySet = data.entrySet();
                // Example: a map holding k to "v w" and n to 3 encodes as k:"v+w";n:3; with the
                // entries in ConcurrentHashMap iteration order.
                for (Map.Entry<String, Object> entry : entrySet)
                {
                    Object value = entry.getValue();
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append(KEY_VALUE_SEPARATOR);
                    if (value != null && value instanceof String)
                    {
                        builder.append(QUOTE).append(URLEncoder.encode(value.toString(), "UTF-8"))
                                .append(QUOTE);
                    }
                    else
                    {
                        // Non-String values are written through their string form without quotes
                        // or URL encoding, so they decode back as Strings such as "3" or "true".
                        builder.append(value);
                    }
                    builder.append(ENTRY_SEPARATOR);
                }
                return builder.toString();

            }
            catch (UnsupportedEncodingException e)
            {
                return null;
            }
        }

        /**
         * Decodes the content of an stream string formatted like {@code key0:value0;...keyN:valueN}
         * into a concurrent hash map. Each separator {@code :} and {@code ;}
         * are used together with {@link java.lang.String#split(String)} to
         * extract the entries. In order to create a map entry, the number
         * of elements must be 2. Values starting with a quote {@code "} have
         * their surrounding quotes removed; every value is stored as a
         * URL decoded String. Null is not explicitly handled, so it is
         * stored as a String and not as a null reference.
         *
         * @param s the string to be decoded.
         * @return the decoded values in a ConcurrentHashMap or null if the
         * decoding fails. It may fail if no UTF-8 decoder is supported.
         */
        static ConcurrentHashMap<String, Object> decodeMap(String s)
        {
            ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
            // Tracing k:"v+w";n:3; gives the entries k:"v+w" and n:3 (split drops the trailing
            // empty piece), which become k to "v w" and n to "3"; an empty input gives an empty
            // map.
            String[] entries = s.split(ENTRY_SEPARATOR);
            try
            {
                for (String entry : entries)
                {
                    String[] data = entry.split(KEY_VALUE_SEPARATOR);
                    // Pieces with a count other than 2, such as "x" or "a:b:c", are dropped
                    // without error.
                    if (data.length == 2)
                    {
                        // Only the first character is checked; the first and last characters are
                        // then stripped before URL decoding.
                        if (data[1].length() >= 2 && data[1].charAt(0) == QUOTE)
                        {
                            map.put(URLDecoder.decode(data[0], "UTF-8"),
                                    URLDecoder.decode(data[1].substring(1, data[1].length() - 1), "UTF-8"));
                        }
                        else
                        {
                            // Unquoted values such as numbers and booleans are stored as Strings
                            // too, which the typed getters later parse.
                            map.put(URLDecoder.decode(data[0], "UTF-8"),
                                    URLDecoder.decode(data[1], "UTF-8"));
                        }
                    }
                }
            }
            catch (UnsupportedEncodingException e)
            {
                return null;
            }
            return map;
        }

        /**
         * Example: a set holding "a b" and a null element encodes as {"a+b",null,} in iteration
         * order.
         */
        static String encodeSet(Set<String> set)
        {
            if (set == null)
            {
                return null;
            }

            StringBuilder builder = new StringBuilder();

            builder.append(OPEN_BRACE);

            for (String value : set)
            {
                try
                {
                    if (value == null)
                    {
                        // The text "null" followed by ',', which decodeSet reads back as a null
                        // element.
                        builder.append((String) null).append(LIST_SEPARATOR);
                    }
                    else
                    {
                        builder.append(QUOTE).append(URLEncoder.encode(value, "UTF-8")).append(QUOTE)
                                .append(LIST_SEPARATOR);
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    // just ignore it
                }
            }

            builder.append(CLOSE_BRACE);

            return builder.toString();
        }

        /**
         * Input not wrapped in braces yields an empty set, and items that are neither the literal
         * null nor quoted are skipped. A quoted "null" string stays a String, separate from a null
         * element.
         */
        static Set<String> decodeSet(String s)
        {
            if (s == null)
            {
                return null;
            }

            Set<String> set = new HashSet<>();

            if (s.startsWith(OPEN_BRACE) && s.endsWith(CLOSE_BRACE))
            {
                // Only {} has length 2 here, and it returns before the split.
                if (s.length() == 2) // empty set
                {
                    return set;
                }

                // Escaping makes a raw comma appear only as a separator; the trailing comma
                // produces an empty last piece that split drops.
                String[] valuesArray = s.substring(1, s.length() - 1)
                        .split(LIST_SEPARATOR);

                for (String value : valuesArray)
                {
                    try
                    {
                        if (value.equals(NULL_LITERAL))
                        {
                            set.add(null);
                        }
                        else if (value.length() >= 2 && value.charAt(0) == QUOTE
                                && value.charAt(value.length() - 1) == QUOTE)
                        {
                            set.add(URLDecoder.decode(value.substring(1, value.length() - 1), "UTF-8"));
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // The partial set is discarded, so callers get null rather than a
                        // truncated set.
                        return null;
                    }
                }
            }

            return set;
        }

        /**
         * Same format as encodeSet, e.g. a queue of "x" then "y" gives {"x","y",}.
         */
        static String encodeQueue(Queue<String> queue)
        {
            if (queue == null)
            {
                return null;
            }

            StringBuilder builder = new StringBuilder();

            builder.append(OPEN_BRACE);

            for (String value : queue)
            {
                try
                {
                    if (value == null)
                    {
                        // Same "null" handling as encodeSet.
                        builder.append((String) null).append(LIST_SEPARATOR);
                    }
                    else
                    {
                        builder.append(QUOTE).append(URLEncoder.encode(value, "UTF-8")).append(QUOTE)
                                .append(LIST_SEPARATOR);
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    // just ignore it
                }
            }

            builder.append(CLOSE_BRACE);

            return builder.toString();
        }

        /**
         * Mirrors decodeSet but keeps element order in a LinkedList; non-brace input yields an
         * empty queue.
         */
        private static Queue<String> decodeQueue(String s)
        {
            if (s == null)
            {
                return null;
            }

            Queue<String> queue = new LinkedList<>();

            if (s.startsWith(OPEN_BRACE) && s.endsWith(CLOSE_BRACE))
            {
                if (s.length() == 2) // empty queue
                {
                    return queue;
                }

                String[] valuesArray = s.substring(1, s.length() - 1)
                        .split(LIST_SEPARATOR);

                for (String value : valuesArray)
                {
                    try
                    {
                        if (value.equals(NULL_LITERAL))
                        {
                            queue.add(null);
                        }
                        else if (value.length() >= 2 && value.charAt(0) == QUOTE
                                && value.charAt(value.length() - 1) == QUOTE)
                        {
                            queue.add(URLDecoder.decode(value.substring(1, value.length() - 1), "UTF-8"));
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        return null;
                    }
                }
            }

            return queue;
        }

    }

    // On the main thread the changes are applied asynchronously and reported
    // as successful; elsewhere they are committed synchronously.
    private static boolean commitEditor(SharedPreferences.Editor editor)
    {
        if (Validator.isMainThread())
        {
            editor.apply();
            return true;
        }
        // Off the main thread the real commit result is returned, which getSection relies on
        // before deleting a migrated legacy file.
        return editor.commit();
    }

    /**
     * If the instance already exists, methods deletes the preferences, removes the sp xml file and the
     * cached sections. <p>
     * Mainly used for testing purposes.
     */
    @SuppressLint("CommitPrefEdits")
    @VisibleForTesting
    public static void release(Context context)
    {
        // Clears the cached sections, every stored entry and the backing file, then drops the
        // singleton so the next getInstance rebuilds it.
        if (instance != null)
        {
            instance.clearCache();
            commitEditor(instance.prefs.edit().clear());
            // Removes the backing XML file itself as well as its contents.
            deletePrefsFile(PREFS_NAME, context.getPackageName());

            instance = null;
        }
    }

}
