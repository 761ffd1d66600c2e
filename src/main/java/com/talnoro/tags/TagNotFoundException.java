package com.talnoro.tags;

/**
 * Thrown when a named tag does not exist.
 */
public class TagNotFoundException extends Exception
{
    /**
     * Create a new exception.
     * @param message The message describing the missing tag.
     */
    public TagNotFoundException(String message)
    {
        super(message);
    }
}
