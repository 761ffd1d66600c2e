package com.talnoro.utils;

/**
 * String helper methods.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * Replaces every occurrence of one string in a text with another.
     * @param text The text to search.
     * @param from The string to look for.
     * @param to The string to put in its place.
     * @return The text with every occurrence of from replaced by to.
     */
    public static String replace(String text, String from, String to)
    {
        return text.replace(from, to);
    }
}
