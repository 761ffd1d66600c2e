package com.talnoro.ghTester.expressions;

import java.sql.Connection;

/**
    Interface for a class that provides database connections.
*/
public interface DbConnectionProvider
{
	/**
	    Gets the database connection with the specified id. The provider owns the connection;
	    the functions that use it do not close it.
	    
	    @param connectionId The id of the connection
	    @return Connection; the database connection
	    @throws Exception If the connection cannot be provided
	*/
	public Connection getConnection(String connectionId) throws Exception;
}
