package com.talnoro.ghTester.expressions;

/**
    Helper methods for the values that functions evaluate to.
*/
public final class EvalUtils 
{
    private EvalUtils()
    {
    }

    /**
     * Says whether a value is a quoted string literal.
     * @param value The value to check.
     * @return true for a String of two or more characters that begins and ends with a double quote.
     */
    public static boolean isString(Object value)
    {
        if (!(value instanceof String))
            return false;
        String str = (String)value;
        return str.length() >= 2 && str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"';
    }

    /**
     * Gives the text of a quoted string literal.
     * @param value A value for which {@link #isString(Object)} is true.
     * @return The text between the quotes, with each \" turned back into ".
     */
    public static String getString(Object value)
    {
        String str = (String)value;
        return str.substring(1, str.length() - 1).replace("\\\"", "\"");
    }
}
