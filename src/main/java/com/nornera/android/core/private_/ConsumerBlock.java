package com.nornera.android.core.private_;

/**
 * Consumer block.
 * Receives a parameter, executes an operation without a return value.
 *
 * @param <ParameterType> The type of the parameter
 */
public abstract class ConsumerBlock<ParameterType> implements Block
{
    /**
     * Runs accept() and returns null, so the next step in a chain receives null.
     */
    public Void call(ParameterType parameters) throws Throwable
    {
        accept(parameters);
        return null;
    }

    public abstract void accept(ParameterType parameters) throws Throwable;

    @Override
    public Object apply(Object parameter) throws Throwable
    {
        // Unchecked cast; the wrong input type only fails inside accept().
        return call((ParameterType) parameter);
    }
}
