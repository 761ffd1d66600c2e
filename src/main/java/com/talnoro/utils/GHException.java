package com.talnoro.utils;

/**
 * A checked exception raised by the utility and configuration classes.
 */
public class GHException extends Exception
{
    /**
     * Create a new exception.
     * @param message The message describing the failure.
     */
    public GHException(String message)
    {
        super(message);
    }
}
