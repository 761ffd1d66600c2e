package com.talnoro.ghTester.expressions;

import java.util.Vector;

/**
    Function holding a constant token of an expression, e.g. 5 or "text".
*/
public class Constant extends Function 
{
    private static final String FUNCTION_NAME = "constant";

    private Object m_value;

    protected Constant()
    {
        super(FUNCTION_NAME, "Constant", 1, 1);
    }

    /**
     * Node constructor. The implicit super() does not register it.
     */
    protected Constant(Object value)
    {
        m_value = value;
    }

    public static void register()
    {
        new Constant();
    }

    /**
     * Returns the token text unchanged, quotes and all.
     */
    public Object evaluate(Object data)
    {
        return m_value;
    }

    public String getSyntax()
    {
        return "constant(value)";
    }

    /**
     * The expression parser passes the token text, not a Function, as the only parameter.
     */
    public Function create(int size, Vector params)
    {
        return new Constant(params.get(0));
    }
}
