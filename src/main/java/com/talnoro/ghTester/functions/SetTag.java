package com.talnoro.ghTester.functions;

import com.talnoro.ghTester.expressions.EvalUtils;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.expressions.ParseException;
import com.talnoro.ghTester.expressions.TagStorer;

import java.util.Vector;

/**
 * Implements setTag. It stores an evaluated value under an evaluated tag name through the data
 * object, which must be a TagStorer.
 */
public class SetTag extends Function 
{
    private Function    m_fTagName;
    private Function    m_fTagValue;
    private static final String FUNCTION_NAME = "setTag";

    public SetTag()
    {
        super(FUNCTION_NAME,"Store a tag",2,2);
    }

    protected SetTag(Function fTagName, Function fTagValue)
    {
        m_fTagName  = fTagName;
        m_fTagValue = fTagValue;
    }
    
    public Object evaluate(Object data)
    {
    	String tagName = m_fTagName.evaluateAsString(data);
    	if (EvalUtils.isString(tagName))
    		tagName = EvalUtils.getString(tagName); 

    	// evaluate, not evaluateAsString, so non-string values keep their type; only string
    	// literals are unwrapped.
    	Object tagValue = m_fTagValue.evaluate(data);
    	if (EvalUtils.isString(tagValue))
    		tagValue = EvalUtils.getString(tagValue); 

    	// A refused store aborts with ParseException; success always yields TRUE.
    	if (!((TagStorer)data).storeTag(tagName, tagValue))
		{
			throw new ParseException("Unable to store data into tag: " + tagName);
		}
    	return Boolean.TRUE;
    }
    
    public String getSyntax()
    {
        return "setTag(tagName, value)";
    }

    public static void register()
    {
        new SetTag();
    }

    public Function create(int size, Vector params) 
    {
        return new SetTag((Function)params.get(0),(Function)params.get(1));
    }
}
