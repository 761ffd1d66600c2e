/*
 * Runs an XPath query over an XML value through StringParser and returns the result. A quoted xml
 * argument is unwrapped before parsing, and the result is quoted again only in that case, so the
 * output keeps the input's form. A non-string xpath, or a ParseException from the parser, is
 * thrown as EvaluationException. A null result is returned as is.
 */
package com.talnoro.ghTester.functions;

import com.talnoro.ghTester.expressions.EvalUtils;
import com.talnoro.ghTester.expressions.EvaluationException;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.stringparser.StringParser;

import java.text.ParseException;
import java.util.Vector;

public class XPath extends Function {

    private static final String FUNCTION_NAME = "xpath";

    private Function m_xmlString;

    private Function m_xpath;

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.expressions.Function#Function()
     */
    protected XPath() {
        super(FUNCTION_NAME, "XPath query", 2, 2);
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.expressions.Function#Function(Function, Function)
     */
    protected XPath(Function xmlString, Function xpath) {
        m_xmlString = xmlString;
        m_xpath = xpath;
    }

    public static void register() {
        new XPath();
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.expressions.Function#evaluate(java.lang.Object)
     */
    public Object evaluate(Object data) {
        // Records whether the xml arrived as a string literal; if not, its raw text is parsed and
        // the result stays unquoted.
        boolean isStringValue = true;

        String xmlString = m_xmlString.evaluateAsString(data);
        if (!EvalUtils.isString(xmlString)) {
            isStringValue = false;
        } else {
            xmlString = EvalUtils.getString(xmlString);
        }
        String xpath = m_xpath.evaluateAsString(data);
        if (!EvalUtils.isString(xpath)) {
            throw new EvaluationException("Expected string value for xpath, found: " + xpath);
        }
        // Unlike the xml argument, the xpath must be a string literal, checked just above.
        xpath = EvalUtils.getString(xpath);

        StringParser sp = new StringParser("XPath2.0 Query");
        sp.setContents(xmlString);

        String ret = null;
        try {
            ret = sp.parseString(xpath, 1);
        } catch (ParseException e) {
            throw new EvaluationException(e.getMessage());
        }

        // null is returned without quotes, so the caller sees null rather than the text "null" in
        // quotes.
        if (ret == null) {
            return ret;
        }

        if (isStringValue) {
            // For example, a quoted xml input with a parser result of x returns "\"x\"".
            ret = "\"" + ret + "\"";
        }

        return ret;
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.expressions.Function#getSyntax()
     */
    public String getSyntax() {
        return FUNCTION_NAME + "(xml, xpath)";
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.expressions.Function#create(int, java.util.Vector)
     */
    public Function create(int size, Vector params) {
        // Parameter order is xml first, then the xpath expression.
        return new XPath((Function) params.get(0), (Function) params.get(1));
    }
}
