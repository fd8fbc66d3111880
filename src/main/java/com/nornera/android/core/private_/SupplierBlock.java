package com.nornera.android.core.private_;

/**
 * Supplier block.
 * Receives nothing, executes an operation and has a return value.
 *
 * @param <ReturnType> The type of the return value
 */
public abstract class SupplierBlock<ReturnType> implements Block
{
    /**
     * The input is ignored; get() supplies the output.
     */
    public ReturnType call(Void aVoid) throws Throwable
    {
        return get();
    }

    public abstract ReturnType get() throws Throwable;

    @Override
    public Object apply(Object parameter) throws Throwable
    {
        // Cast to Void, so any non-null input throws ClassCastException.
        return call((Void) parameter);
    }
}
