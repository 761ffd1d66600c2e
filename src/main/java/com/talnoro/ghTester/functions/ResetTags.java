package com.talnoro.ghTester.functions;

import com.talnoro.ghTester.expressions.EvalUtils;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.expressions.TagDefaults;
import com.talnoro.ghTester.expressions.TagInspector;
import com.talnoro.tags.TagNotFoundException;

import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements resetTags. It resets every tag whose name matches a pattern to its default value. The
 * data object must be both a TagInspector, for the names, and a TagDefaults, for the reset.
 */
public class ResetTags extends Function 
{
    private Function    m_fTagName;
    private static final String FUNCTION_NAME = "resetTags";

    /**
        Function to reset the tags matching a name pattern to their default values
    */
    public ResetTags()
    {
        super(FUNCTION_NAME, "Reset tag(s)", 0, 1);
    }

    protected ResetTags(Function fName)
    {
        m_fTagName = fName;
    }

    public Object evaluate(Object data)
    {
        boolean result = false;
        // With no parameter, the pattern "*" resets every tag.
        String pattern = "*";
        if (m_fTagName != null)
        {
            pattern = m_fTagName.evaluateAsString(data);
            if (EvalUtils.isString(pattern))
                pattern = EvalUtils.getString(pattern);
        }
        // Only * is translated; the rest is regex, so "order*" becomes "order.*" and matches
        // "orderId", while a dot matches any character.
        pattern = pattern.replace("*", ".*");
        
        Pattern p = Pattern.compile(pattern);

        Iterator<String> itNames = ((TagInspector)data).getTagNames();
        while (itNames.hasNext())
        {
            String tagName = itNames.next();
            Matcher m = p.matcher(tagName);
            // matches() requires the whole name to fit.
            if (m.matches())
            {
                try{
                    ((TagDefaults)data).resetValue(tagName);
                    result = true;
                } catch(TagNotFoundException tnfe){}
            }
        }
        
        // TRUE when at least one reset succeeded; tags that vanish mid-scan are skipped.
        return (result)?Boolean.TRUE:Boolean.FALSE;
        
        
    }
    public String getSyntax()
    {
        return "resetTags([tagNamePattern])";
    }

    public static void register()
    {
        new ResetTags();
    }
    
    public Function create(int size, Vector params) 
    {
        // Zero or one parameter is allowed, so a missing pattern is stored as null.
        return new ResetTags((size == 1)?(Function)params.get(0):null);
    }
}
