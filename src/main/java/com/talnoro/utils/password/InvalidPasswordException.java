package com.talnoro.utils.password;

/**
 * Thrown when an encrypted password has an invalid format.
 */
public class InvalidPasswordException extends Throwable
{
    /**
     * Create a new exception.
     * @param message The message to show to the user.
     */
    public InvalidPasswordException (String message)
    {
        super (message);
    }
}
