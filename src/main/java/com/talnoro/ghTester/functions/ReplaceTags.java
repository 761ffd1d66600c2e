/*
 * Implements replaceTags. It evaluates one parameter to text and resolves its tags through the
 * data object when that object is a TagReplacer. Otherwise the text is returned with only the
 * literal unwrapping applied.
 */
package com.talnoro.ghTester.functions;

import com.talnoro.ghTester.expressions.EvalUtils;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.expressions.TagReplacer;
import com.talnoro.tags.TagUtils;

import java.util.Vector;

/**
    Function to replace tags in a string value
*/
public class ReplaceTags extends Function 
{
    private Function    m_fValue;
    private static final String FUNCTION_NAME = "replaceTags";

    /**
        Function to replace tags.
    */
    public ReplaceTags()
    {
        super(FUNCTION_NAME,"Replace tags",1,1);
    }
    
    protected ReplaceTags(Function fValue)
    {
        m_fValue = fValue;
    }

    public Object evaluate(Object data)
    {
        String value = m_fValue.evaluateAsString(data);

        if (EvalUtils.isString(value))
            value = EvalUtils.getString(value);
        
        String oldValue = null;
        if (data != null && data instanceof TagReplacer)
        {
            TagReplacer tr = (TagReplacer)data;
            // Replacement repeats so tags inside substituted values are resolved too; it stops
            // once no tags remain or a pass changes nothing, which ends the loop when a tag cannot
            // be resolved.
            while (TagUtils.containsTags(value) && !value.equals(oldValue))
            {
                oldValue = value;
                value = (String)tr.processTaggedString(oldValue);
            }
        }
        
        return value;
    }
    public String getSyntax()
    {
        return "replaceTags(value)";
    }
    
    public static void register()
    {
        new ReplaceTags();
    }
    
    public Function create(int size, Vector<Function> params)
    {
        return new ReplaceTags(params.get(0));
    }
}
