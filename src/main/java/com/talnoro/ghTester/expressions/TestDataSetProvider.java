package com.talnoro.ghTester.expressions;

import com.talnoro.ghTester.testData.TestDataSet;

/**
    Interface for a class that provides test data sets.
*/
public interface TestDataSetProvider
{
	/**
	    Gets a test data set with the specified name (or to be exact, with the specified URL)
	    
	    @param url The URL of the specified test data set
	    @return TestDataSet; the test data set
	    @throws Exception If the test data set cannot be retrieved
	*/
	public TestDataSet getTestDataSet(String url) throws Exception;
}
