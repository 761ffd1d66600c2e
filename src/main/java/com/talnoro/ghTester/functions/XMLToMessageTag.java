/*
 * Takes a tag name and an XML expression, in that order. evaluate returns Boolean.TRUE without
 * evaluating either one.
 */
package com.talnoro.ghTester.functions;

import com.talnoro.ghTester.expressions.Function;

import java.util.Vector;

public class XMLToMessageTag extends Function {

    private static final String FUNCTION_NAME = "XMLToMessageTag";

    private Function m_xmlString;

    private Function m_tagName;

    protected XMLToMessageTag() {
        super(FUNCTION_NAME, "XML to Message Tag", 2, 2);
    }

    /**
     * The tag name comes first, so create passes its first parameter here as tagName and its
     * second as xmlString.
     */
    protected XMLToMessageTag(Function tagName, Function xmlString) {
        m_xmlString = xmlString;
        m_tagName = tagName;
    }

    public static void register() {
        new XMLToMessageTag();
    }

    public Object evaluate(Object data) {
        return Boolean.TRUE;
    }

    public String getSyntax() {
        return FUNCTION_NAME + "(tagName, xml)";
    }

    public Function create(int size, Vector params) {
        return new XMLToMessageTag((Function) params.get(0), (Function) params.get(1));
    }

}
