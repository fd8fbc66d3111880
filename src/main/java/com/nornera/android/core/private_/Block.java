package com.nornera.android.core.private_;

/**
 * Generic block interface: applies an operation to a parameter and returns a value.
 *
 * @param <ParameterType> The type of the parameter
 * @param <ReturnType> The type of the return value
 */
public interface Block<ParameterType, ReturnType>
{
    /**
     * Applies an operation to a parameter.
     * This can throw an error or return some value.
     *
     * @param parameter The parameter the block will be applied to
     * @return The return value of the block
     * @throws Throwable Any error raised by the operation
     */
    ReturnType apply(ParameterType parameter) throws Throwable;
}
