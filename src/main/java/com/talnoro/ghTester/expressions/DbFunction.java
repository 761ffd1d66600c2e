package com.talnoro.ghTester.expressions;

import java.sql.Connection;

/**
    Base of the functions that work on a database connection named by their first parameter.
*/
public abstract class DbFunction extends Function 
{
    /**
     * Node constructor. It does not register.
     */
    protected DbFunction()
    {
    }

    /**
     * Registers this instance as the prototype for name.
     */
    public DbFunction(String name, String displayName, int min, int max)
    {
        super(name, displayName, min, max);
    }

    /**
     * @return The parameter that evaluates to the connection id.
     */
    protected abstract Function getConnectionIdFunction();

    /**
     * Evaluates this function on the given connection.
     */
    protected abstract Object evaluate(Connection conn, Object data);

    /**
     * Gets the named connection from data, which must be a DbConnectionProvider, and evaluates
     * this function on it. The connection is not closed here: the provider owns it.
     */
    public Object evaluate(Object data)
    {
        String connectionId = getConnectionIdFunction().evaluateAsString(data);
        if (EvalUtils.isString(connectionId))
            connectionId = EvalUtils.getString(connectionId);

        Connection conn = null;
        try
        {
            conn = ((DbConnectionProvider)data).getConnection(connectionId);
        }
        catch (Exception e)
        {
            throw new EvaluationException(e.getMessage());
        }
        return evaluate(conn, data);
    }
}
