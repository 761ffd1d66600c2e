package com.talnoro.ghTester.expressions;

/**
    This class denotes an exception thrown when evaluating an expression.
*/
public class EvaluationException extends RuntimeException 
{
    /**
     * Create a new exception.
     * @param message The message describing the failure.
     */
    public EvaluationException(String message)
    {
        super(message);
    }
}
