package com.talnoro.tags;

import java.util.regex.Pattern;

/**
 * Helper methods for tag references, written %%name%%.
 */
public final class TagUtils
{
    private static final Pattern s_tagPattern = Pattern.compile("%%[^%]+%%");

    private TagUtils()
    {
    }

    /**
     * Says whether a text holds a tag reference.
     * @param text The text to check.
     * @return true when the text holds at least one %%name%% reference.
     */
    public static boolean containsTags(String text)
    {
        return text != null && s_tagPattern.matcher(text).find();
    }
}
