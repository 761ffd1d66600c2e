package com.talnoro.utils.password;

/**
 * Thrown when the algorithm used to encode a password cannot be determined
 * or is not registered.
 */
public class UnknownAlgorithmException extends Throwable
{
    /**
     * Create a new exception.
     * @param message The message to show to the user.
     */
    public UnknownAlgorithmException (String message)
    {
        super (message);
    }
}
