/*
 * Converts between text and Base64 using android.util.Base64 in NO_WRAP mode, so encoded output
 * has no line breaks. Strings and bytes are converted with the platform default charset.
 * decodeStream reads the whole stream through StreamUtils.readBytes, which also closes it.
 */
package com.nornera.android.core.util;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Contains utility functions related to {@link android.util.Base64}
 */
public final class Base64Utils
{
    private Base64Utils()
    {
    }

    public static String encode(String value)
    {
        return encodeBytes(value.getBytes());
    }

    private static String encodeBytes(byte[] bytes)
    {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decode(String value)
    {
        return decodeBytes(value.getBytes());
    }

    public static String decodeStream(InputStream inputStream) throws IOException
    {
        return decodeBytes(StreamUtils.readBytes(inputStream));
    }

    public static String decodeBytes(byte[] bytes)
    {
        // Base64.decode throws IllegalArgumentException on malformed input such as bad padding.
        return new String(Base64.decode(bytes, Base64.NO_WRAP));
    }

    /**
     * Decodes each item of {@code encodedItems} and stores the result in {@code decodedItems}
     *
     * @param encodedItems Input {@link String} items
     * @param decodedItems Output of decoded {@link String} items
     * @param <T>          A {@link Collection} of {@link String}
     */
    public static <T extends Collection<String>> void decodeAll(T encodedItems, T decodedItems)
    {
        // The output is cleared before the input is read, so passing one collection as both
        // arguments leaves it empty. Output order follows the output collection's own add rules.
        decodedItems.clear();
        for (String encodedString : encodedItems)
        {
            decodedItems.add(decode(encodedString));
        }
    }

    /**
     * Encodes each item of {@code decodedItems} and stores the result in {@code encodedItems}
     *
     * @param decodedItems Input {@link String} items
     * @param encodedItems Output of encoded {@link String} items
     * @param <T>          A {@link Collection} of {@link String}
     */
    public static <T extends Collection<String>> void encodeAll(T decodedItems, T encodedItems)
    {
        // Same clear-first rule as decodeAll.
        encodedItems.clear();
        for (String decodedString : decodedItems)
        {
            encodedItems.add(encode(decodedString));
        }
    }
}
