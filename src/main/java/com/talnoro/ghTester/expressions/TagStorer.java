package com.talnoro.ghTester.expressions;

/**
 * SetTag turns a false return into a ParseException.
 */
public interface TagStorer
{
    /**
     * Store the supplied value to the named tag. 
     * @param tagName The tag to store the value to
     * @param value The value to be stored
     * @return <code>true</code> if the operation completed successfully; <code>false</code> otherwise. A script command
     *     like this should decide what to do on failure.
     */
    public boolean storeTag(String tagName, Object value);
}
