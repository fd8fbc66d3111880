/*
 * Turns a URL query into a HashMap from decoded key to either a String or a List<String>, and
 * fills in URLs. parseUri and parseQueryString both end in parseQuery. parseQuery reads the raw
 * query through getQueryParams and readParams, which split on & and =. It then decodes keys and
 * values as UTF-8 and merges repeated keys, [] keys and comma-separated values into lists.
 */
package com.nornera.android.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.private_.UrlBuilder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlQueryParser
{
    private static final String PARAM_SEPARATOR = "&";
    private static final String KEY_VALUE_SEPARATOR = "=";
    private static final String VALUE_SEPARATOR = ",";
    private static final String ARRAY_SUFFIX = "[]";

    private UrlQueryParser()
    {
    }

    static HashMap<String, Object> parseUri(String uri) throws URISyntaxException
    {
        return parseQuery(new URI(uri));
    }

    public static HashMap<String, Object> parseQueryString(String params)
    {
        StringBuilder fakeUrlSb = new StringBuilder();
        // The string is parsed raw, so percent escapes stay inside their keys and values and
        // parseQuery decodes them once. URI.create throws IllegalArgumentException on characters
        // that are invalid in a URI, such as a literal space.
        fakeUrlSb.append("localhost")
                .append("?")
                .append(params);
        return parseQuery(URI.create(fakeUrlSb.toString()));
    }

    public static HashMap<String, Object> parseQuery(URI url)
    {
        HashMap<String, Object> map = new HashMap<>();

        for (NameValuePair entry : getQueryParams(url))
        {
            String key = decodeUrl(entry.getName(), "UTF-8");
            // The value is still raw here, so the comma check below sees only literal commas; an
            // encoded %2C stays inside a single value.
            String value = entry.getValue();

            if (value == null)
            {
                // A parameter with no value, like "flag" or "flag=", maps to an empty string.
                map.put(key, "");
            }
            else if (value.contains(VALUE_SEPARATOR))
            {
                List<String> multipleValues = new ArrayList<>();
                // Each part is decoded separately, and the list replaces any earlier value under
                // the full key, with any [] suffix kept: "ids=1,2" gives ids → ["1", "2"]. split
                // drops trailing empty parts, so "a," gives ["a"].
                String[] arrayValues = value.split(VALUE_SEPARATOR);
                for (String arrayItem : arrayValues)
                {
                    multipleValues.add(decodeUrl(arrayItem, "UTF-8"));
                }
                map.put(key, multipleValues);
            }
            else
            {
                String singleKey = key;
                boolean isArrayValue = false;
                if (key.endsWith(ARRAY_SUFFIX))
                {
                    singleKey = key.substring(0, key.length() - ARRAY_SUFFIX.length());
                    isArrayValue = true;
                }

                // Merging works like this: "k=a&k=b" gives k → ["a", "b"], and "tag[]=a" gives tag
                // → ["a"] even when it appears once. As a result, tag and tag[] share one entry.
                Object currentValue = map.get(singleKey);
                if (currentValue != null)
                {
                    if (currentValue instanceof List)
                    {
                        ((List) currentValue).add(decodeUrl(value, "UTF-8"));
                    }
                    else
                    {
                        List<String> multipleValues = new ArrayList<>();
                        multipleValues.add((String) currentValue);
                        multipleValues.add(decodeUrl(value, "UTF-8"));
                        map.put(singleKey, multipleValues);
                    }
                }
                else if (isArrayValue)
                {
                    List<String> multipleValues = new ArrayList<>();
                    multipleValues.add(decodeUrl(value, "UTF-8"));
                    map.put(singleKey, multipleValues);
                }
                else
                {
                    map.put(singleKey, decodeUrl(value, "UTF-8"));
                }
            }
        }

        return map;
    }

    public static String expandParams(String baseUrl, @Nullable Map<String, Object> paramsToAdd)
            throws UnsupportedEncodingException
    {
        if (paramsToAdd == null)
        {
            paramsToAdd = new HashMap<>();
        }
        return UrlBuilder.appendParams(baseUrl, paramsToAdd);
    }

    public static String replacePlaceholders(String url, @NonNull Map<String, Object> values)
    {
        String result = url;
        for (String key : values.keySet())
        {
            // Matches "[key]" ignoring case. The key is quoted so regex characters in it are
            // literal, and the replacement is quoted so $ and \ are copied as-is: key "id" with
            // value 42 turns "a=[ID]" into "a=42". A null value throws NullPointerException, and
            // keys apply in map iteration order.
            result = result.replaceAll("(?i)" + "\\[" + Pattern.quote(key) + "\\]",
                    Matcher.quoteReplacement(values.get(key).toString()));
        }
        return result;
    }

    private static List<NameValuePair> getQueryParams(URI url)
    {
        List<NameValuePair> params = Collections.emptyList();

        // The raw query keeps percent escapes, so encoded & and = inside values do not split
        // parameters.
        String paramString = url.getRawQuery();

        // A missing or empty query yields an immutable empty list and so an empty map.
        if ((paramString != null) && (paramString.length() > 0))
        {
            List<NameValuePair> result = new ArrayList<>();
            Scanner scanner = new Scanner(paramString);
            readParams(result, scanner);
            params = result;
        }

        return params;
    }

    private static void readParams(List<NameValuePair> result, Scanner scanner)
    {
        scanner.useDelimiter(PARAM_SEPARATOR);

        while (scanner.hasNext())
        {
            String nameValue = scanner.next();
            // "a=b=c" splits into three parts and "=" alone into none; both are rejected. "=x"
            // gives an empty name, and "a=" loses its empty tail and gets a null value.
            String[] nameValueParts = nameValue.split(KEY_VALUE_SEPARATOR);

            if ((nameValueParts.length == 0) || (nameValueParts.length > 2))
            {
                throw new IllegalArgumentException("bad parameter");
            }

            String name = nameValueParts[0];
            String value = null;

            if (nameValueParts.length == 2)
            {
                value = nameValueParts[1];
            }

            result.add(new NameValuePair(name, value));
        }
    }

    private static String decodeUrl(String s, String charsetName)
    {
        try
        {
            if (charsetName == null)
            {
                charsetName = "UTF-8";
            }
            // URLDecoder turns + into a space and throws IllegalArgumentException on a malformed %
            // escape. The checked encoding error is rethrown the same way.
            return URLDecoder.decode(s, charsetName);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Holds one raw name and value from the query; value is null when the parameter had no =.
     * equals and hashCode compare both fields and accept nulls.
     */
    private static class NameValuePair implements Serializable
    {
        private String name = null;
        private String value = null;

        NameValuePair(String name, String value)
        {
            this.name = name;
            this.value = value;
        }

        public String getName()
        {
            return this.name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getValue()
        {
            return this.value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        public String toString()
        {
            return "name=" + this.name + ", value=" + this.value;
        }

        public boolean equals(Object other)
        {
            if (this == other)
            {
                return true;
            }

            if (!(other instanceof NameValuePair))
            {
                return false;
            }

            NameValuePair otherPair = (NameValuePair) other;

            if (this.name != null ? !this.name.equals(otherPair.name) : otherPair.name != null)
            {
                return false;
            }

            if (this.value != null ? !this.value.equals(otherPair.value) : otherPair.value != null)
            {
                return false;
            }

            return true;
        }

        public int hashCode()
        {
            int nameHashCode = 0;

            if (this.name != null)
            {
                nameHashCode = this.name.hashCode();
            }

            int valueHashCode = 0;

            if (this.value != null)
            {
                valueHashCode = this.value.hashCode();
            }

            return (31 * nameHashCode) + valueHashCode;
        }
    }
}
