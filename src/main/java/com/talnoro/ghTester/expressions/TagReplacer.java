package com.talnoro.ghTester.expressions;

/**
 * An object which implements this class can process a tagged string which may contain none, one or many tags.
 * 
 */
public interface TagReplacer
{
    /**
     * Scans through a tagged string, replacing all tags with their values
     * @param string The string to scan and replace, if tags exist.
     * @return The string whose tags (if any), have been replaced by their tagged values.
     */
    public Object processTaggedString(String string);
}
