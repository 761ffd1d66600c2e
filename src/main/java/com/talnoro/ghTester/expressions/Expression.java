/*
 * Parses an expression string into a tree of Function nodes and evaluates it against a
 * caller-supplied data object. Whitespace outside quotes is stripped first. X_parsePiece then
 * recurses over one shared StringTokenizer, with one call per parameter. Each node is built
 * through Function.create from the registry that the static block fills. Bare words and quoted
 * literals become "constant" nodes. Any parse failure surfaces as a ParseException from the
 * constructor.
 */
package com.talnoro.ghTester.expressions;

import com.talnoro.ghTester.functions.DbQuery;
import com.talnoro.ghTester.functions.DbUpdate;
import com.talnoro.ghTester.functions.LookupTestData;
import com.talnoro.ghTester.functions.Null;
import com.talnoro.ghTester.functions.ReplaceTags;
import com.talnoro.ghTester.functions.ResetTags;
import com.talnoro.ghTester.functions.SetTag;
import com.talnoro.ghTester.functions.ValidateDTD;
import com.talnoro.ghTester.functions.ValidateXMLSchema;
import com.talnoro.ghTester.functions.XMLDbQuery;
import com.talnoro.ghTester.functions.XMLToMessageTag;
import com.talnoro.ghTester.functions.XPath;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
    This class defines an expression
*/
public class Expression 
{
    /**
     * Root of the parsed tree; X_init throws rather than leave it null.
     */
    private Function    m_function;
 
	/**
	 * Fills Function's shared name map before any parse, because Function.create rejects names
	 * that were never registered.
	 */
	static
	{
        Constant.register();
        SetTag.register();
        ReplaceTags.register();
        ResetTags.register();
        Null.register();
        LookupTestData.register();
        DbQuery.register();
        DbUpdate.register();
        XMLDbQuery.register();
        ValidateXMLSchema.register();
        ValidateDTD.register();
        XPath.register();
        XMLToMessageTag.register();
	}
    
    public Expression(String expression)
        throws ParseException
    {
        X_init(expression);
    }
    
    /**
        Evaluate the expression
    */
    public Object evaluate(Object objData)
    {
        if (m_function == null)
        {
            return "";
        } 
        else
        {
            // The data object is passed through unchanged; each function casts it to the interface
            // it needs, such as TagStorer or TestDataSetProvider.
            return m_function.evaluate(objData);
        }
    }
    
    /**
     * Copies each run of non-whitespace and drops whitespace outside double quotes; a quote
     * preceded by a backslash does not toggle the quoted state, so setTag( "a b" , x ) becomes
     * setTag("a b",x).
     */
    private static String X_removeWhiteSpace(String string)
    {
        StringBuffer ret = new StringBuffer();
        int startPos = -1;
        boolean inQuote = false;
                    
        for (int i=0; i < string.length(); i++)
        {
            char c = string.charAt(i);
            if (c == '"' && (i == 0 || string.charAt(i-1) != '\\'))
                inQuote = !inQuote;
                
            if (Character.isWhitespace(c) && !inQuote)
            {
                if (startPos >= 0)
                {
                    ret.append(string.substring(startPos,i));
                    startPos = -1;
                }  
            }
            else
            {
                if (startPos < 0)
                    startPos = i;
            }
        }
        if (startPos >= 0)
            ret.append(string.substring(startPos));

        return ret.toString();
    }
     
    /**
        Initialise this expression from the concrete string
    */
    private void X_init(String expression)
    {
        m_function = X_parsePiece(X_removeWhiteSpace(expression),null);
        if (m_function == null)
        {
            throw new ParseException("Error in expression " + expression);
        }
    }
    
    /**
     * Runs after the opening quote token is consumed and concatenates tokens, delimiters included,
     * up to an unescaped closing quote, so "a,b" returns whole with both quotes; unterminated text
     * is returned as collected.
     */
    private String X_getStringLiteral(StringTokenizer st)
    {
        StringBuffer buf = new StringBuffer("\"");
        boolean inQuotes = true;
        
        while (st.hasMoreTokens() && inQuotes)
        {
            String str = st.nextToken();
            if (str.equals("\"") && buf.charAt(buf.length()-1) != '\\')
                inQuotes = false;
            
            buf.append(str);
        }
        
        return buf.toString();
    }
    
    /**
        Create a function object out of a piece of expression
    */
    private Function X_parsePiece(String expression, StringTokenizer st) 
    {
        final String tokens = "(),";
        // Only the top-level call creates the tokenizer; recursive calls share it, so each resumes
        // where the last one stopped.
        if (st == null)
            st = new StringTokenizer(expression,tokens + "\"",true);
            
        // Set after a word is read; a delimiter arriving while it is false ends the piece with
        // null, which marks an empty or finished parameter list.
        boolean        needToken = false; 
        Object        lastToken = null;
        Vector        v         = null;

        try
        {
            while (st.hasMoreTokens())
            {
                String token = st.nextToken();
                if (!needToken && tokens.indexOf(token) != -1)
                    return null;
                
                needToken = false;
                
                if (token.equals("\""))
                    token = X_getStringLiteral(st);
                    
                if (token.equals("("))
                {
                    if (lastToken != null)
                    {
                        Vector params = new Vector();
                        Function p;
                        // Each call parses one parameter and consumes its trailing comma or
                        // parenthesis. For f(a,b), a ends at the comma and b at the parenthesis,
                        // and a third call finds nothing, giving two parameters.
                        do 
                        {
                            p = X_parsePiece(null,st);
                            if (p != null)
                                params.addElement(p);
                        } while (p != null);

                        // ParseException from an unknown name or a wrong parameter count is not
                        // caught here.
                        return X_create((String)lastToken, params);
                    } 
                }
                else 
                {
                    if (token.equals(")"))
                    {
                        if (lastToken instanceof String)
                        {
                            v = new Vector();
                            v.add(lastToken);
                            lastToken = X_create("constant",v);
                        }
                        return (Function)lastToken;
                    }
                    else 
                    {
                        if (token.equals(","))
                        {
                            v = new Vector();
                            v.add(lastToken);
                            return X_create("constant",v);
                        } 
                        else
                        {
                            if (st.hasMoreTokens())
                            {
                                lastToken = token;
                                needToken = true;
                            } 
                            else
                            {
                                // A word that is the final token, such as a whole expression abc,
                                // becomes a constant by itself.
                                v = new Vector();
                                v.add(token);
                                return X_create("constant",v);
                            }
                        }
                    }
                }
            } 
        } 
        catch (NoSuchElementException e)
        {
            System.out.println("error " + e);
        }
        return null;
    }
    
    private Function X_create(String name, Vector params)
    {
        return Function.create(name, params);
    }
    
    /**
        Return the function.
    */
    public String toString()
    {
        return m_function.toString();
    }
}
