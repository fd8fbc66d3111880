/*
 * Exercises the static helpers of the util package under Robolectric: Base64, stream copying, JSON
 * parsing and conversion, ValueConverter, the date formatters and DateUtils, UrlQueryParser,
 * HashUtils, and the collection, math and string helpers. Each test calls helpers directly on
 * literal inputs and asserts the exact results, including what happens on null, empty and
 * malformed input. The tests share only the instant in JAN_31_2359_UTC and the Item class, which
 * the JSON list round trip uses.
 */
package com.nornera.android.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.SparseArray;

import com.nornera.android.core.private_.CompactDates;
import com.nornera.android.core.private_.DateFormatter;
import com.nornera.android.core.private_.IsoDates;
import com.nornera.android.core.private_.JsonParseable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataHelpersTest {

    /**
     * Epoch milliseconds of a whole minute, with no seconds or millis, so formats that drop
     * seconds can still round-trip to this exact value.
     */
    private static final long JAN_31_2359_UTC = 1706745540000L;

    @Test
    public void base64SingleAndAllForms() throws Exception {
        assertEquals("aGk=", Base64Utils.encode("hi"));
        assertEquals("hi", Base64Utils.decode("aGk="));
        // decodeStream has to read the whole stream before decoding it.
        assertEquals("hi", Base64Utils.decodeStream(new ByteArrayInputStream("aGk=".getBytes())));

        List<String> encoded = new ArrayList<>();
        Base64Utils.encodeAll(Arrays.asList("hi", "yo"), encoded);
        assertEquals(Arrays.asList("aGk=", "eW8="), encoded);
        // The list starts with "stale", and the assertion below expects only the two decoded
        // values, so decodeAll must clear its target before filling it.
        List<String> decoded = new ArrayList<>(Collections.singletonList("stale"));
        Base64Utils.decodeAll(encoded, decoded);
        assertEquals(Arrays.asList("hi", "yo"), decoded);
    }

    @Test
    public void streamsCopyAndReadWholeInputAndCloseIt() throws Exception {
        final boolean[] closed = new boolean[1];
        // BUFFER_SIZE + 10 bytes make copy loop: one read fills a whole buffer and a second read
        // carries the remaining 10.
        byte[] data = new byte[StreamUtils.BUFFER_SIZE + 10];
        Arrays.fill(data, (byte) 'x');
        // Overriding close records the call, because closing a ByteArrayInputStream otherwise has
        // no visible effect.
        ByteArrayInputStream in = new ByteArrayInputStream(data) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // copy returns the number of bytes moved, which here is BUFFER_SIZE + 10.
        assertEquals(data.length, StreamUtils.copy(in, out));
        assertArrayEquals(data, out.toByteArray());
        // copy must close the input stream itself.
        assertTrue(closed[0]);
        assertEquals("abc", StreamUtils.readString(StreamUtils.toInputStream("abc".getBytes())));
        // A null stream yields null rather than an exception.
        assertNull(StreamUtils.readString(null));
    }

    /**
     * A minimal JsonParseable with one field, so parseList and toJsonArray can be checked as a
     * round trip.
     */
    public static class Item implements JsonParseable {
        String name;

        @Override
        public void parseFromJSON(JSONObject jsonObject) {
            name = jsonObject.optString("name");
        }

        @Override
        public JSONObject parseToJSON() {
            try {
                return new JSONObject().put("name", name);
            } catch (Exception e) {
                // put declares the checked JSONException, which parseToJSON cannot throw, so it is
                // wrapped.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void jsonParseMergeAndConvert() throws Exception {
        JSONObject json = JsonUtils.parseJson("{\"a\":[1,\"x\"],\"b\":{\"c\":1},\"n\":3}".getBytes("UTF-8"));

        HashMap<String, Object> map = JsonUtils.toMap(json);
        // toMap turns a JSON array into an Object[], a nested object into its JSON text, and a
        // number into its string form, so 3 becomes "3".
        assertArrayEquals(new Object[]{1, "x"}, (Object[]) map.get("a"));
        assertEquals("{\"c\":1}", map.get("b"));
        assertEquals("3", map.get("n"));

        JSONObject target = new JSONObject("{\"n\":1,\"keep\":true}");
        // merge copies the source keys over the target: "n" goes from 1 to 3, and "keep", which
        // exists only in the target, survives.
        JsonUtils.merge(json, target);
        assertEquals(3, target.getInt("n"));
        assertTrue(target.getBoolean("keep"));

        assertEquals("3", JsonUtils.toStringMap(json).get("n"));
        assertNull(JsonUtils.toStringMap(null));

        // parseList fills the given list with one Item per array element, in array order.
        List<Item> items = (List<Item>) JsonUtils.parseList(new JSONArray("[{\"name\":\"a\"},{\"name\":\"b\"}]"),
                Item.class, new ArrayList<Item>());
        assertEquals("b", items.get(1).name);
        // Serializing the parsed items must give back the input text exactly, field for field and
        // in order.
        assertEquals("[{\"name\":\"a\"},{\"name\":\"b\"}]", JsonUtils.toJsonArray(items).toString());
    }

    @Test
    public void valueConverterConversions() {
        // 3.9 becomes 3, so a fraction is truncated, not rounded.
        assertEquals(Integer.valueOf(3), ValueConverter.asInteger(3.9));
        assertEquals(Integer.valueOf(12), ValueConverter.asInteger("12"));
        assertEquals(Long.valueOf(7), ValueConverter.asLongOr(null, 7));
        assertNull(ValueConverter.asString(null));
        // A Short is not among the accepted input types, so asString throws instead of calling
        // toString.
        try {
            ValueConverter.asString((short) 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(ValueConverter.asBooleanOr(null, true));
        // A non-zero number such as 0.5 reads as true; the string "yes" reads as false even with a
        // default of true; and "TRUE" shows that case is ignored.
        assertTrue(ValueConverter.asBooleanOr(0.5, false));
        assertFalse(ValueConverter.asBooleanOr("yes", true));
        assertTrue(ValueConverter.asBooleanOr("TRUE", false));

        assertEquals(JAN_31_2359_UTC, ValueConverter.asDate("2024-01-31T23:59:00+0000", IsoDates.getPatterns()).getTime());
        // A digit-only string is read as epoch milliseconds, so "1000" gives Date(1000) before any
        // pattern is tried.
        assertEquals(new Date(1000), ValueConverter.asDate("1000", IsoDates.getPatterns()));
        try {
            ValueConverter.asDate("tomorrow", IsoDates.getPatterns());
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // Non-string elements are converted one by one (1L becomes "1"), and a single scalar such
        // as "5" is wrapped into a one-element list.
        assertEquals(Arrays.asList("a", "1"), ValueConverter.asStringList(Arrays.asList("a", 1L)));
        assertEquals(Collections.singletonList(5), ValueConverter.asIntegerList("5"));
        // Long elements become Dates directly, so a null pattern list is accepted here.
        assertEquals(Arrays.asList(new Date(1), new Date(2)), ValueConverter.asDateList(Arrays.asList(1L, 2L), null));
    }

    @Test
    public void datesFormatAndParse() throws Exception {
        Date date = new Date(JAN_31_2359_UTC);
        // Longest pattern first: the date-only pattern would otherwise read the day and drop the time.
        assertEquals(JAN_31_2359_UTC, CompactDates.parseDate("20240131T235900+0000").getTime());
        // A full date-time string parses back to the identical Date, down to the second.
        assertEquals(date, CompactDates.parseDate(CompactDates.formatDateTime(date)));
        // A date-only string drops the time of day, so the check compares formatted text rather
        // than Dates: format, parse and format again give the same day.
        assertEquals(CompactDates.formatDate(date), CompactDates.formatDate(CompactDates.parseDate(CompactDates.formatDate(date))));
        // 02:59 at +0300 is 23:59 UTC on the day before, the instant in the constant, so the
        // offset must be applied and the missing seconds read as zero.
        assertEquals(JAN_31_2359_UTC, IsoDates.parseDate("2024-02-01T02:59+0300").getTime());
        assertEquals(date, IsoDates.parseDate(IsoDates.formatDateTime(date)));
        assertEquals(IsoDates.formatDate(date), IsoDates.formatDate(IsoDates.parseDate(IsoDates.formatDate(date))));

        // The hour format is the year, month, day and hour digits run together with no separators;
        // hour 23 matches the constant's instant.
        assertEquals("2024013123", DateFormatter.formatHour(JAN_31_2359_UTC));
        String iso = DateFormatter.formatIso8601(date);
        // The ISO output carries milliseconds and an offset, and parsing it back with a
        // millisecond pattern must give the same instant.
        assertEquals(date, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH).parse(iso));

        // roundToHour gives the nearest hour of the day: 10:29 becomes 10 and 10:30 becomes 11, so
        // a half hour rounds up, while 23:45 stays at 23 instead of becoming 24 or wrapping to 0.
        assertEquals(10, DateUtils.roundToHour(DateUtils.getTodayAt(10, 29).getTimeInMillis()));
        assertEquals(11, DateUtils.roundToHour(DateUtils.getTodayAt(10, 30).getTimeInMillis()));
        assertEquals(23, DateUtils.roundToHour(DateUtils.getTodayAt(23, 45).getTimeInMillis()));
        // A start of 0 counts as elapsed at once; otherwise 4000 − 1000 = 3000 reaches the 3000
        // interval (the bound is inclusive), while 3999 − 1000 = 2999 falls short.
        assertTrue(DateUtils.hasElapsed(0, 1, 3000));
        assertTrue(DateUtils.hasElapsed(1000, 4000, 3000));
        assertFalse(DateUtils.hasElapsed(1000, 3999, 3000));
        assertTrue(DateUtils.isBefore(100, 50));
        // startOfDay truncates to midnight of the same day, and addDays adds whole days: two days
        // are 2 × 86400000 ms past that midnight.
        Calendar start = DateUtils.startOfDay(DateUtils.getTodayAt(15, 20).getTimeInMillis());
        assertEquals(DateUtils.getTodayAt(0, 0), start);
        assertEquals(DateUtils.getTodayAt(0, 0).getTimeInMillis() + 2 * 86400000L,
                DateUtils.addDays(start, 2).getTimeInMillis());
    }

    @Test
    public void urlQueryParseExpandAndReplace() throws Exception {
        // Repeated "k" collects a list, a "[]" suffix is stripped and still yields a list, a comma
        // splits "ids", and a bare "flag" maps to "". "%2541" is decoded once, to "%41", and "+",
        // "%26" and "%3D" are decoded only after the pairs are split, so they never split "s".
        HashMap<String, Object> map = UrlQueryParser.parseQueryString("k=a&k=b&tag[]=x&ids=1,2&flag&e=%2541&s=a+b%26c%3Dd");
        assertEquals(Arrays.asList("a", "b"), map.get("k"));
        assertEquals(Collections.singletonList("x"), map.get("tag"));
        assertEquals(Arrays.asList("1", "2"), map.get("ids"));
        assertEquals("", map.get("flag"));
        assertEquals("%41", map.get("e"));
        assertEquals("a b&c=d", map.get("s"));
        // parseUri reads only the query part of a full URI.
        assertEquals("1", UrlQueryParser.parseUri("http://h/p?x=1").get("x"));
        try {
            // A pair with more than one "=" is rejected, not split at the first one.
            UrlQueryParser.parseQueryString("a=b=c");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // A LinkedHashMap keeps insertion order, so the parameter order in the expected URL is
        // fixed.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("q", "a b");
        params.put("ids", Arrays.asList(1, 2));
        // A space is encoded as "+", and a list value is joined with commas.
        assertEquals("http://h/p?q=a+b&ids=1,2", UrlQueryParser.expandParams("http://h/p", params));
        assertEquals("http://h/p", UrlQueryParser.expandParams("http://h/p", null));

        Map<String, Object> values = new HashMap<>();
        values.put("id", 42);
        values.put("name", "$x");
        // Bracketed keys match case-insensitively ([ID] finds "id"). "$x" must be inserted
        // literally, although "$" is special in java.util.regex replacement strings, and the
        // unknown [other] is left as is.
        assertEquals("a=42&b=$x&c=[other]", UrlQueryParser.replacePlaceholders("a=[ID]&b=[name]&c=[other]", values));
    }

    @Test
    public void md5IsZeroPaddedHex() {
        // The digit string must always be 32 hex digits: its second byte is 0x01 and has to print
        // as "01", not "1".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5("abc"));
        assertNull(HashUtils.md5(null));
    }

    @Test
    public void collectionGeneralMathAndStringHelpers() {
        List<String> list = new ArrayList<>();
        // addNonNull reports whether it added anything, and it skips null.
        assertFalse(CollectionUtils.addNonNull(list, null));
        assertTrue(CollectionUtils.addNonNull(list, "a"));

        HashMap<String, List<Integer>> multi = new HashMap<>();
        CollectionUtils.addToMultiMap(multi, "k", 1);
        // Adding the same value twice keeps both copies; the first add creates the list.
        CollectionUtils.addToMultiMap(multi, "k", 1);
        assertEquals(Arrays.asList(1, 1), multi.get("k"));
        SparseArray<List<String>> sparse = new SparseArray<>();
        // The SparseArray variant does the same for int keys.
        CollectionUtils.addToSparseMultiMap(sparse, 3, "x");
        assertEquals(Collections.singletonList("x"), sparse.get(3));
        Map<String, String> plain = new HashMap<>();
        plain.put("k", "old");
        // Neither a null value nor a null key changes the map; the existing "k" is not removed.
        CollectionUtils.putIfNonNull(plain, "k", null);
        CollectionUtils.putIfNonNull(plain, null, "v");
        assertEquals(Collections.singletonMap("k", "old"), plain);

        // 6 is binary 110 and 3 is 011. They share one bit, so any overlapping bit counts, not all
        // bits; a mask of 0 never matches.
        assertTrue(GeneralUtils.hasFlag(6, 3));
        assertFalse(GeneralUtils.hasFlag(6, 0));
        assertTrue(GeneralUtils.areEqual(null, null));
        assertFalse(GeneralUtils.areEqual(null, "a"));
        // The intersection {b, c} has 2 elements and the union {a, b, c, d} has 4, so 2 / 4 = 0.5.
        assertEquals(0.5f, GeneralUtils.jaccardSimilarity(new HashSet<>(Arrays.asList("a", "b", "c")),
                new HashSet<>(Arrays.asList("b", "c", "d"))), 0f);
        // Two empty sets give 0 instead of the NaN that 0 / 0 would produce.
        assertEquals(0f, GeneralUtils.jaccardSimilarity(new HashSet<>(), new HashSet<>()), 0f);
        assertTrue(GeneralUtils.randomString(40).matches("[a-z0-9]{40}"));

        assertEquals(5, MathUtils.clamp(9, 1, 5));
        assertEquals(1, MathUtils.clamp(-3, 1, 5));
        // Subtraction would overflow here (MIN_VALUE − 1 wraps to MAX_VALUE), so the result must
        // come from comparison, reduced to −1, 0 or 1.
        assertEquals(-1, MathUtils.compareInts(Integer.MIN_VALUE, 1));
        // Long.MAX_VALUE − (−1) would wrap to Long.MIN_VALUE, so the sign comes from comparison
        // too.
        assertEquals(1, MathUtils.compareLongs(Long.MAX_VALUE, -1));
        assertEquals(0, MathUtils.compareLongs(2, 2));

        assertTrue(StringUtils.equalsNullSafe(null, null));
        assertFalse(StringUtils.equalsNullSafe("a", null));
    }
}
