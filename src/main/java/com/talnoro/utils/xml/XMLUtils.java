package com.talnoro.utils.xml;

/**
 * Static helpers for writing XML text.
 */
public final class XMLUtils
{
    private XMLUtils()
    {
    }

    /**
     * Makes a text safe to write inside a double-quoted attribute value.
     * @param text The text to escape.
     * @param escapeLineBreaks true to write line feeds, carriage returns and tabs as character
     *     references, so that they survive attribute value normalisation.
     * @param escapeQuotes true to write both quote characters as entities.
     * @return The escaped text; &amp;, &lt; and &gt; are always escaped.
     */
    public static String escapeXML(String text, boolean escapeLineBreaks, boolean escapeQuotes)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '&')
                buf.append("&amp;");
            else if (c == '<')
                buf.append("&lt;");
            else if (c == '>')
                buf.append("&gt;");
            else if (escapeQuotes && c == '"')
                buf.append("&quot;");
            else if (escapeQuotes && c == '\'')
                buf.append("&apos;");
            else if (escapeLineBreaks && (c == '\n' || c == '\r' || c == '\t'))
                buf.append("&#").append((int)c).append(';');
            else
                buf.append(c);
        }
        return buf.toString();
    }

    /**
     * Says whether a text holds a character that XML 1.0 does not allow.
     * @param text The text to check.
     * @return true when at least one character is not allowed.
     */
    public static boolean containsNonValidXMLCharacters(String text)
    {
        int i = 0;
        while (i < text.length())
        {
            int length = X_validLength(text, i);
            if (length == 0)
                return true;
            i += length;
        }
        return false;
    }

    /**
     * Removes the characters that XML 1.0 does not allow.
     * @param text The text to clean.
     * @param record Gets a note "index:code;" for each removed character, where index is its place
     *     in the original text and code its decimal value.
     * @return The text without those characters.
     */
    public static String removeNonValidXMLCharacters(String text, StringBuffer record)
    {
        StringBuffer buf = new StringBuffer();
        int i = 0;
        while (i < text.length())
        {
            int length = X_validLength(text, i);
            if (length == 0)
            {
                record.append(i).append(':').append((int)text.charAt(i)).append(';');
                length = 1;
            }
            else
            {
                buf.append(text, i, i + length);
            }
            i += length;
        }
        return buf.toString();
    }

    /**
     * Puts back the characters that {@link #removeNonValidXMLCharacters} removed.
     * @param text The cleaned text.
     * @param record The note written when the characters were removed.
     * @return The original text.
     */
    public static String reinstateNonValidXMLCharacters(String text, String record)
    {
        StringBuffer buf = new StringBuffer(text);
        String[] entries = record.split(";");
        for (int i = 0; i < entries.length; i++)
        {
            int colon = entries[i].indexOf(':');
            if (colon == -1)
                continue;
            // Entries are in ascending order of their place in the original text, so each insert
            // lands where the character stood.
            int index = Integer.parseInt(entries[i].substring(0, colon));
            char c = (char)Integer.parseInt(entries[i].substring(colon + 1));
            buf.insert(Math.min(index, buf.length()), c);
        }
        return buf.toString();
    }

    /**
     * Returns the number of chars of the valid character at index, 2 for a surrogate pair, or 0
     * when the character there is not allowed.
     */
    private static int X_validLength(String text, int index)
    {
        char c = text.charAt(index);
        if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD))
            return 1;
        if (Character.isHighSurrogate(c) && index + 1 < text.length()
                && Character.isLowSurrogate(text.charAt(index + 1)))
            return 2;
        return 0;
    }
}
