package com.nornera.android.core.private_;

/**
 * Runnable block
 * Receives nothing, executes an operation and has no return value.
 *
 * Essentially allows the use of a lambda runnable.
 */
public abstract class RunnableBlock implements Block
{
    /**
     * Ignores input and returns null to the next step.
     */
    public Void call(Void aVoid) throws Throwable
    {
        run();
        return null;
    }

    public abstract void run() throws Throwable;

    @Override
    public Object apply(Object parameter) throws Throwable
    {
        // Any non-null input fails the Void cast, so place this block where the previous step
        // returns null.
        return call((Void) parameter);
    }
}
