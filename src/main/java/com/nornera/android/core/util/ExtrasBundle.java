/*
 * Holds String-to-String extras in a private HashMap that put, get and the other accessors share.
 * The map passed to the constructor and the one returned by toHashMap are separate HashMaps, so
 * adding or removing keys in them never changes the stored entries. toBundle writes each entry
 * into a new Bundle as a String value. Equality and hash depend only on the entries.
 */
package com.nornera.android.core.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * String-to-String extras that a scheduled task carries; stored as a map and handed to Android as
 * a Bundle of String values.
 */
public class ExtrasBundle
{
    private final HashMap<String, String> values;

    public ExtrasBundle()
    {
        this.values = new HashMap<>();
    }

    public ExtrasBundle(HashMap<String, String> values)
    {
        this.values = new HashMap<>(values);
    }

    public ExtrasBundle put(String key, String value)
    {
        values.put(key, value);
        // Returns this so puts can be chained, as in new ExtrasBundle().put("a", "1").put("b",
        // "2").
        return this;
    }

    public String get(String key)
    {
        return values.get(key);
    }

    public HashMap<String, String> toHashMap()
    {
        return new HashMap<>(values);
    }

    public Bundle toBundle()
    {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : values.entrySet())
        {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Comparing exact classes instead of using instanceof means a subclass instance never
        // equals an ExtrasBundle, even with the same entries.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        return values.equals(((ExtrasBundle) o).values);
    }

    @Override
    public int hashCode()
    {
        return values.hashCode();
    }

    @Override
    public String toString()
    {
        return "ExtrasBundle" + values;
    }
}
