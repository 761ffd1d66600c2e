/*
 * Implements the two-parameter dbQuery function. It runs an SQL query on a connection obtained
 * through DbFunction and returns the first column of the first row. The prototype registers under
 * the name; create builds working instances that hold the parameter functions.
 */
package com.talnoro.ghTester.functions;

import com.talnoro.ghTester.expressions.DbFunction;
import com.talnoro.ghTester.expressions.EvalUtils;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.expressions.ParseException;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

public class DbQuery extends DbFunction 
{
    private Function    m_fConnection;
    private Function    m_fQueryString;

    private static final String FUNCTION_NAME = "dbQuery";

    /**
        Function to perform a database query
    */
    protected DbQuery()
    {
        super(FUNCTION_NAME, "Database query", 2, 2);
    }

    protected DbQuery(Function fConnection, Function fQueryString)
    {
        m_fConnection   = fConnection;
        m_fQueryString  = fQueryString;
    }

    public static void register()
    {
        new DbQuery();
    }
	
	/**
	 * Exposes the connection-id parameter to the DbFunction base.
	 */
	protected Function getConnectionIdFunction(){
		return m_fConnection;
	}
	
	

    /**
        Evaluate query and return the first column of the first row
    */
    protected Object evaluate(Connection conn, Object data)
    {
        Object ret = null;
        // The query text is unwrapped by EvalUtils when it is a string literal.
        String query  = m_fQueryString.evaluateAsString(data);
        if (EvalUtils.isString(query))
            query = EvalUtils.getString(query);

        Statement stat = null;

        try
        {
            stat = conn.createStatement();
			// Set the fetch size to one unless the JDBC-ODBC bridge is used.
			String driver = conn.getClass().toString();
			
			// The fetch size is left alone for the JDBC-ODBC bridge connection class; other
			// drivers get 1, since only one row is read.
			if( !driver.equals("class sun.jdbc.odbc.JdbcOdbcConnection")){
				stat.setFetchSize(1);
			}
            
			ResultSet rs = stat.executeQuery(query);

            if (rs.next())
            {
                ret = rs.getObject(1);
                if (!rs.wasNull())
                {
                    // A CLOB is read whole into a String (the offset is 1-based; the length is
                    // cast to int).
                    if (rs.getMetaData().getColumnType(1) == Types.CLOB && ret != null)
                    {
                        Clob clob = (Clob)ret;
                        ret = clob.getSubString(1L,(int)clob.length());
                    }
                    
                    // Strings are wrapped in quotes, the same form literals keep after parsing;
                    // other values become toString text; SQL NULL or no rows yields null.
                    if (ret instanceof String)
                        ret = "\"" + ret + "\"";
                    else
                        if (ret != null)
                            ret = ret.toString();
                } 
                else
                {
                    ret = null;
                }
            }
        }
        catch (SQLException ex)
        {
            // SQL errors are rethrown as ParseException; the finally block closes the statement,
            // and with it the result set, ignoring close errors.
            throw new ParseException(ex.toString());
        }
        finally
        {
            try
            {
                if (stat != null)
                    stat.close();
            }
            catch (SQLException ex2)
            {
            }
        }

        return ret;
    }

    public String getSyntax()
    {
        return getName() + "(connectionId, query)";
    }

    public Function create(int size, Vector params) 
    {
        return new DbQuery((Function)params.get(0),(Function)params.get(1));
    }
}
