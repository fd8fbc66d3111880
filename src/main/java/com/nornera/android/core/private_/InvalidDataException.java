package com.nornera.android.core.private_;

/**
 * Represents an exception that is thrown when the data is invalid
 */
public class InvalidDataException extends DataException
{
    /**
     * The message is passed up to DataException unchanged.
     */
    public InvalidDataException(String detailMessage)
    {
        super(detailMessage);
    }
}
