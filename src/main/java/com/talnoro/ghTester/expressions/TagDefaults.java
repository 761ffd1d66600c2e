package com.talnoro.ghTester.expressions;

import com.talnoro.tags.TagNotFoundException;

/**
 * An object which implements this class can respond to requests for default values and can reset values
 */
public interface TagDefaults
{
    /**
     * Returns the default value of a tag
     * @return The default value.
     */
    public Object getDefaultValue(String tagname) throws TagNotFoundException;
    
    /**
     * Reset all the values to their default values
     */
    public void resetAllToDefault();

    /**
     * Reset the specified value to its default value.
     * @param tagName The name of the tag to reset
     * @throws TagNotFoundException If the tag does not exist
     */
    public void resetValue(String tagName) throws TagNotFoundException;
}
