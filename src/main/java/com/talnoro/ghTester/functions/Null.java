/*
 * Provides a parameterless "null" function whose evaluation returns null. create uses the boolean
 * constructor, which skips registration.
 */
package com.talnoro.ghTester.functions;

import com.talnoro.ghTester.expressions.Function;

import java.util.Vector;

/**
    Function to return null.
*/
public class Null extends Function 
{
    private static final String FUNCTION_NAME = "null";
    /**
        Function to return null
    */
    protected Null()
    {
        super(FUNCTION_NAME, "Null", 0, 0);
    }

    protected Null(boolean proof){}
    
    public static void register()
    {
        new Null();
    }
    
    public Object evaluate(Object data)
    {
        return null;
    }
    public String getSyntax()
    {
        return "null()";
    }
    public Function create(int size,  Vector params) 
    {
        return new Null(true);
    }
}
