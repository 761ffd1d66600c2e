/*
 * Menu group labels; each except OTHER ends with SEPARATOR, ready to prefix an entry name.
 */
package com.talnoro.ghTester.functions;

public class MenuGroups
{
	public static final String SEPARATOR = "/";

	public static final String ASSERTION = "Assertion" + SEPARATOR;
	public static final String MATHS        = "Maths" + SEPARATOR;
	public static final String STRING         = "String" + SEPARATOR;
	public static final String OTHER        = "Other";	
	
	
}
