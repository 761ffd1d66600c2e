package com.talnoro.ghTester.expressions;

/**
    This class denotes an exception thrown when parsing an expression.
*/
public class ParseException extends RuntimeException 
{
    /**
     * Unchecked, so it can be thrown from evaluate as well as during parsing.
     */
    public ParseException(String message)
    {
        super(message);
    }
}
