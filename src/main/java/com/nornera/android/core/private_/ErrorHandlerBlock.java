/*
 * Adapts Block<Throwable, Void> so subclasses implement only handle; apply returns null after it.
 */
package com.nornera.android.core.private_;

public abstract class ErrorHandlerBlock implements Block<Throwable, Void>
{
    @Override
    public Void apply(Throwable input) throws Throwable
    {
        handle(input);
        return null;
    }

    public abstract void handle(Throwable throwable) throws Throwable;
}
