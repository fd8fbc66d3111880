/*
 * Mutable box for a single value that may be null. It starts null with the no-argument
 * constructor, and clear sets it back to null.
 */
package com.nornera.android.core.util;

/**
 * Minimal implementation of a value holder.
 */
public class ValueHolder<T>
{
    private T value;

    public ValueHolder() {}

    public ValueHolder( T value )
    {
        this.value = value;
    }

    public T getValue()
    {
        return value;
    }

    public void setValue( T value )
    {
        this.value = value;
    }

    public void clear()
    {
        this.value = null;
    }
}
