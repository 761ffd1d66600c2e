/*
 * Runs validateXSD, validateDTD and xpath through TestData.evaluate. The validators return an
 * InfoBoolean: its result is TRUE or FALSE, and on failure its info list holds a heading, a line
 * and column position, the offending source line and a message. After each test the check confirms
 * that no file starting with tmpXSDFile is left in the working directory. xpath returns its first
 * match, null for none, and throws EvaluationException for bad input.
 */
package com.talnoro.ghTester.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.expressions.EvaluationException;
import com.talnoro.ghTester.expressions.InfoBoolean;
import com.talnoro.ghTester.expressions.ParseException;
import com.talnoro.ghTester.expressions.TestData;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * validateXSD, validateDTD and xpath run from Expressions.
 */
class XmlFunctionTest
{
    /**
     * The documents span several lines so that the reported source line can be checked.
     * MISSING_CHILD lacks body, and MALFORMED leaves to unclosed.
     */
    private static final String VALID = "<note id='1'>\n<to>ann</to>\n<body>hi</body>\n</note>";
    private static final String MISSING_CHILD = "<note id='1'>\n<to>ann</to>\n</note>";
    private static final String MALFORMED = "<note id='1'>\n<to>ann</note>";

    private final TestData m_data = new TestData();

    @AfterEach
    void leavesNoTemporarySchema()
    {
        // The test fails if any file starting with tmpXSDFile remains in the working directory
        // after a test.
        String[] left = new File(".").list((dir, name) -> name.startsWith("tmpXSDFile"));
        assertEquals(0, left.length);
    }

    private String X_schema(String name)
    {
        // An absolute path is embedded in the expression, so the functions do not resolve it
        // against their own base.
        return new File("src/test/resources/xml/" + name).getAbsolutePath();
    }

    private InfoBoolean X_validate(String function, String xml, String schema)
    {
        // Builds text such as validateDTD("<note id='1'>...", "/abs/note.dtd"). The sample XML
        // uses only single quotes, so it fits inside the double-quoted argument.
        return (InfoBoolean)m_data.evaluate(function + "(\"" + xml + "\", \"" + schema + "\")");
    }

    private void X_assertInvalid(InfoBoolean result, String line)
    {
        // Expected info layout: index 0 is the heading, 1 is "Line: n, Column: m", 2 is the
        // offending line after "-->", and 3 is a non-empty message.
        assertEquals(Boolean.FALSE, result.getResult());
        assertEquals("Errors in document:", result.getInfo().get(0));
        assertTrue(((String)result.getInfo().get(1)).matches("Line: \\d+, Column: \\d+"), result.toString());
        assertEquals("-->" + line, result.getInfo().get(2));
        assertTrue(((String)result.getInfo().get(3)).length() > 0);
    }

    @Test
    void validatesAgainstXsd()
    {
        String xsd = new File(X_schema("note.xsd")).toURI().toString();
        assertEquals(Boolean.TRUE, X_validate("validateXSD", VALID, xsd).getResult());
        assertEquals(Boolean.TRUE,
                X_validate("validateXSD", "<?xml version='1.0' encoding='UTF-16'?>" + VALID, xsd).getResult());
        // The missing child is reported at the closing note line, and the malformed document at
        // the line where the tags mismatch.
        X_assertInvalid(X_validate("validateXSD", MISSING_CHILD, xsd), "</note>");
        X_assertInvalid(X_validate("validateXSD", MALFORMED, xsd), "<to>ann</note>");
    }

    @Test
    void validatesAgainstDtd()
    {
        String dtd = X_schema("note.dtd");
        assertEquals(Boolean.TRUE, X_validate("validateDTD", VALID, dtd).getResult());
        X_assertInvalid(X_validate("validateDTD", MISSING_CHILD, dtd), "</note>");
        X_assertInvalid(X_validate("validateDTD", MALFORMED, dtd), "<to>ann</note>");
        X_assertInvalid(X_validate("validateDTD", "<note id='1'>\n\n<to>ann</to>\n<to>bo</to>\n</note>", dtd),
                "<to>bo</to>");
        // The DTD is accepted both as a plain path and as a file URI.
        assertEquals(Boolean.TRUE, X_validate("validateDTD", VALID, new File(dtd).toURI().toString()).getResult());

        // An unreadable DTD location, missing or empty, is a ParseException rather than a FALSE
        // result.
        assertThrows(ParseException.class, () -> X_validate("validateDTD", VALID, X_schema("missing.dtd")));
        assertThrows(ParseException.class, () -> X_validate("validateDTD", VALID, ""));
    }

    @Test
    void queriesWithXPath()
    {
        // Only the first match is returned, and it comes back quoted. The unquoted XML argument on
        // the next line gives an unquoted result.
        assertEquals("\"1\"", m_data.evaluate("xpath(\"<a><b>1</b><b>2</b></a>\", \"//b\")"));
        assertEquals("1", m_data.evaluate("xpath(<a><b>1</b></a>, \"//b\")"));
        // string-join is an XPath 2.0 function, so this requires an XPath 2.0 or later evaluator.
        assertEquals("\"1-2\"", m_data.evaluate("xpath(\"<a><b>1</b><b>2</b></a>\", \"string-join(//b, '-')\")"));
        assertNull(m_data.evaluate("xpath(\"<a/>\", \"//c\")"));

        // Malformed XML and a malformed XPath both give EvaluationException. A non-string XPath
        // argument is rejected with a message naming the value found.
        assertThrows(EvaluationException.class, () -> m_data.evaluate("xpath(\"<a>\", \"//a\")"));
        assertThrows(EvaluationException.class, () -> m_data.evaluate("xpath(\"<a/>\", \"//a[\")"));
        EvaluationException unquoted = assertThrows(EvaluationException.class,
                () -> m_data.evaluate("xpath(\"<a/>\", 5)"));
        assertEquals("Expected string value for xpath, found: 5", unquoted.getMessage());
    }
}
