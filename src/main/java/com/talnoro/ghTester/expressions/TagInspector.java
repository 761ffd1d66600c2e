package com.talnoro.ghTester.expressions;

import java.util.Iterator;

/**
 * An object which implements this class can respond to requests for tag names and values. Retrieving a value may
 * cause it to be evaluated.
 */
public interface TagInspector
{
    /**
     * Returns an iterator of strings containing all the available tag names
     * 
     * @return An iterator of strings containing all the available tag names
     */
    public Iterator getTagNames();
    
    /**
     * Returns value of a tag.  This may cause the value to be evaluated, but it will not recurse through
     * multiple levels of tags.  The calling code is responsible for calling multiple times.
     *
     * @param tagName The name of the tag whose value is required
     * @return The value of the tag
     * @throws IllegalArgumentException If the tag does not exist.
     */
    public Object getTagValue(String tagName) throws IllegalArgumentException;
}
