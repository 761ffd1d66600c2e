package com.talnoro.ghTester.expressions;

/**
    Interface for a test console
*/
public interface TestConsole 
{
    /**
        Levels of information for console outputs.
    */
    public static final int ERROR_LEVEL       = 0;
    /**
     * These values differ from Function's LOG_ constants, where 0 is info and 1 is error, so the
     * two sets are not interchangeable.
     */
    public static final int INFORMATION_LEVEL = 1;
    public static final int SUCCESS_LEVEL     = 2;
    public static final int DEBUG_LEVEL       = 3;
    
    /**
        Write message to console.
        
        @param message String; the string to write to the console
        @param level   Integer; the level of the message
                       (ERROR_LEVEL, INFORMATION_LEVEL, SUCCESS_LEVEL or DEBUG_LEVEL)
    */
    void writeToConsole(String message, int level);
}
