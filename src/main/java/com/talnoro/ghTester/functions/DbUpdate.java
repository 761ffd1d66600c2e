/*
 * Implements the two-parameter dbUpdate function. It executes an SQL statement on a connection
 * from DbFunction and returns the affected-row count. The prototype registers the name, and create
 * builds instances that hold the parameters.
 */
package com.talnoro.ghTester.functions;

import com.talnoro.ghTester.expressions.DbFunction;
import com.talnoro.ghTester.expressions.EvalUtils;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.expressions.ParseException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
    Function to perform a database update statement 
*/
public class DbUpdate extends DbFunction 
{
    private Function    m_fConnection;
    private Function    m_fUpdateString;
    private static final String FUNCTION_NAME = "dbUpdate";

    public DbUpdate()
    {
        super(FUNCTION_NAME,"Database update",2,2);
    }

    protected DbUpdate(Function fConnection, Function fUpdateString)
    {
        m_fConnection   = fConnection;
        m_fUpdateString = fUpdateString;
    }

    public static void register()
    {
        new DbUpdate();
    }
    
	protected Function getConnectionIdFunction(){
		return m_fConnection;
	}
    
    /**
        Execute the update and return the number of affected rows
    */
    protected Object evaluate(Connection conn, Object data)
    {
        String ret = null;
        String updateSQL = m_fUpdateString.evaluateAsString(data);
        if (EvalUtils.isString(updateSQL))
            updateSQL = EvalUtils.getString(updateSQL); 

        Statement stat = null;
        
        try
        {
            stat = conn.createStatement();
            // The count is returned as unquoted decimal text, for example "3", unlike dbQuery's
            // quoted strings.
            ret = Integer.toString(stat.executeUpdate(updateSQL));
        }
        catch (SQLException ex)
        {
            // SQL failures become ParseException; the statement is still closed in finally.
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
        return "dbUpdate(connectionId, updateSQL)";
    }

    public Function create(int size, Vector params) 
    {
        // Function.create has already enforced exactly two parameters.
        return new DbUpdate((Function)params.get(0),(Function)params.get(1));
    }
}
