package com.talnoro.ghTester.expressions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
    This class defines a function object in the expression tree
*/
public abstract class Function 
{
    /** 
        The level of a console message
    */
    protected final int LOG_INFO    = 0;
    protected final int LOG_ERROR   = 1;
    protected final int LOG_SUCCESS = 2;
    /**
     * Used as the maximum to mean there is no upper limit on the parameter count.
     */
    public static final int NO_MAX = -1;
    
    /**
     * One registered prototype per name. Registering the same name again replaces the earlier one.
     */
    private static Map<String, Function> s_functions = new HashMap<String, Function>();
    private static Function s_lastRegisteredFunction;

    private int m_minParams;
    private int m_maxParams;
    private String m_name;
    private String m_displayName = "";    
    
    /**
     * Does not register. Parsed nodes are built through this constructor, e.g. via implicit
     * super() calls in subclasses.
     */
    protected Function()
    {
        
    }
    
    /**
        Evaluates the current Function using the passed data parameter.

        @param   data  The data to evaluate from
        @return  The result of the evaluation.
    */
    public abstract Object evaluate(Object data);

    public abstract String getSyntax();

    /**
     * Called on the registered prototype only after the parameter count has passed the min/max
     * check. It returns a new node.
     */
    public abstract Function create(int size, Vector<Function> params);
    /**
     * Evaluates the current Function using the passed data parameter but always
     * returns a string.
     * @param   data  The data to evaluate from
     * @return  The result of the evaluation, always a string.
     */
    public String evaluateAsString(Object data)
    {
        // evaluate must not return null here, or toString() throws NullPointerException.
        return evaluate(data).toString();
    }

    /**
     * Registers this instance as the prototype for name and records it as the last registered
     * function.
     */
    public Function(String name, String displayName, int min, int max)
    {
        m_name = name;
        m_displayName = displayName;
        m_minParams = min;
        m_maxParams = max;
        s_functions.put(name,this);
        s_lastRegisteredFunction = this;
    }

    public static Function create(String name, Vector<Function> params) throws ParseException
    {
        int numParams = params.size();
        
        Function result =  s_functions.get(name);
        if (result == null) throw new ParseException("Could not identify function " + name);
        // e.g. min 2 with max NO_MAX accepts two or more parameters. Min 2 with max 2 accepts
        // exactly two.
        if(numParams < result.getMin() || (numParams > result.getMax() && result.getMax() != NO_MAX))
            throw new ParseException("Incorrect number of params for function: " + result.getSyntax());
        
        result = result.create(numParams, params);
        
        return result;
    }

    public static List<Function> getFunctions()
    {
        // A copy, so changes to the returned list do not touch the registry.
        return new ArrayList<Function>(s_functions.values());
    }

    public static void unregisterFunction(String exprName)
    {
    	if(s_functions.containsKey(exprName)){
    		s_functions.remove(exprName);
    	}
    }

    public static Function getLastRegistered()
    {
        return s_lastRegisteredFunction;
    }
    
    @Override
    public String toString()
    {
        return getName();
    }

    public String getName()
    {
        return m_name;
    }
    /**
     * Display Name Getter
     */
    public String getDisplayName()
    {
        return m_displayName;
    }
    
    public int getMin()
    {
        return m_minParams;
    }
    
    public int getMax()
    {
        return m_maxParams;
    }
    
    /**
     * Does nothing in this class.
     */
    protected void writeToConsole(Object data, int messageType, String message){
        
    }

}
