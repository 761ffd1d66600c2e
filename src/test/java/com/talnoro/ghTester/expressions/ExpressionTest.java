/*
 * Tests parse expression text into an Expression and evaluate it against a TestData object, which
 * supplies tags, defaults and test data sets and records what the functions store. Parse errors
 * come from the Expression constructor, and evaluation errors come from evaluate, so each
 * assertion shows which stage rejects an input. The function registry is static and shared by all
 * tests. The registry test unregisters "null" and then re-registers it in a finally block, so
 * later parses of null() still work. JUnit creates a new instance for each test method, so every
 * test starts with empty TestData maps.
 */
package com.talnoro.ghTester.expressions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.functions.Null;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Expressions parsed from text and evaluated against a caller's data object.
 */
class ExpressionTest
{
    private final TestData m_data = new TestData();

    @Test
    void parsesConstantsStringsAndNestedCalls()
    {
        assertEquals("5", m_data.evaluate("5"));
        // A quoted string keeps its quotes in the result, and the trailing space after the closing
        // quote is dropped.
        assertEquals("\"hello world\"", m_data.evaluate("\"hello world\" "));
        // The escaped quotes and the comma stay inside the one second argument. setTag returns
        // TRUE and stores the unquoted, unescaped text, as the next line checks.
        assertEquals(Boolean.TRUE, m_data.evaluate("setTag( \"s\" , \"a, b \\\"c\\\"\" )"));
        assertEquals("a, b \"c\"", m_data.m_tags.get("s"));

        m_data.m_tags.put("who", "world");
        // The inner call runs first: replaceTags turns %%who%% into "world", and setTag stores the
        // expanded text under "greeting".
        m_data.evaluate("setTag(\"greeting\", replaceTags(\"hello %%who%%\"))");
        assertEquals("hello world", m_data.m_tags.get("greeting"));
    }

    @Test
    void rejectsEmptyTextUnknownFunctionsAndWrongParameterCounts()
    {
        assertThrows(ParseException.class, () -> new Expression(""));
        ParseException unknown = assertThrows(ParseException.class, () -> new Expression("nothing(1)"));
        assertEquals("Could not identify function nothing", unknown.getMessage());
        // A wrong argument count is reported with the function's syntax text in the message, here
        // "setTag(tagName, value)".
        ParseException count = assertThrows(ParseException.class, () -> new Expression("setTag(\"a\")"));
        assertTrue(count.getMessage().contains("setTag(tagName, value)"));
        // null accepts no arguments, so null(1) fails at parse time while null() parses.
        assertThrows(ParseException.class, () -> new Expression("null(1)"));
    }

    @Test
    void listsEveryFunctionAndForgetsAnUnregisteredOne()
    {
        new Expression("1");
        Set<String> names = new HashSet<String>();
        for (Function f : Function.getFunctions())
        {
            names.add(f.getName());
            assertFalse(f.getDisplayName().isEmpty(), f.getName());
            assertTrue(f.getSyntax().contains("("), f.getName());
        }
        // The comparison is exact over the thirteen names, so registering or removing a function
        // means updating this set.
        assertEquals(new HashSet<String>(Arrays.asList("constant", "setTag", "replaceTags", "resetTags", "null",
                "lookupTD", "dbQuery", "dbUpdate", "XMLdbQuery", "validateXSD", "validateDTD", "xpath",
                "XMLToMessageTag")), names);

        // The finally block restores the shared registry even if the assertion fails;
        // Null.register also makes null the last registered function.
        Function.unregisterFunction("null");
        try
        {
            assertThrows(ParseException.class, () -> new Expression("null()"));
        }
        finally
        {
            Null.register();
        }
        assertEquals("null", Function.getLastRegistered().getName());
        assertNull(m_data.evaluate("null()"));
    }

    @Test
    void setsReplacesAndResetsTags()
    {
        m_data.m_tags.put("a", "%%b%%");
        m_data.m_tags.put("b", "end");
        // One pass of processTaggedString would give %%b%%, so the expected "end" shows the nested
        // tag is resolved too. The unknown tag is left as written.
        assertEquals("x end %%unknown%%", m_data.evaluate("replaceTags(\"x %%a%% %%unknown%%\")"));

        m_data.m_locked.add("fixed");
        // storeTag returns false for a locked name, and setTag turns that into a ParseException
        // naming the tag.
        ParseException refused = assertThrows(ParseException.class, () -> m_data.evaluate("setTag(\"fixed\", 1)"));
        assertEquals("Unable to store data into tag: fixed", refused.getMessage());

        m_data.m_tags.clear();
        m_data.m_tags.put("user1", "x");
        m_data.m_tags.put("user2", "y");
        m_data.m_tags.put("other", "z");
        m_data.m_defaults.put("user1", "d1");
        m_data.m_defaults.put("user2", "d2");
        m_data.m_defaults.put("other", "d3");
        // The pattern user* resets only user1 and user2 to their defaults, leaving other as z. The
        // values are compared in insertion order, which m_tags being a LinkedHashMap preserves.
        assertEquals(Boolean.TRUE, m_data.evaluate("resetTags(\"user*\")"));
        assertEquals(Arrays.asList("d1", "d2", "z"), Arrays.asList(m_data.m_tags.values().toArray()));
        // When no tag matches the pattern, resetTags gives FALSE.
        assertEquals(Boolean.FALSE, m_data.evaluate("resetTags(\"none*\")"));
        // With no argument every tag with a default is reset, so other becomes d3.
        assertEquals(Boolean.TRUE, m_data.evaluate("resetTags()"));
        assertEquals("d3", m_data.m_tags.get("other"));
    }

    @Test
    void xmlToMessageTagGivesTrue()
    {
        assertEquals(Boolean.TRUE, m_data.evaluate("XMLToMessageTag(\"tag\", \"<a/>\")"));
    }

    @Test
    void looksUpTestData()
    {
        // Row 0 is the header, and getTestDataSet passes it separately from the data rows.
        m_data.m_dataSets.put("orders.tds", new String[][] {
            {"id", "region", "name"},
            {"1", "north", "ann"},
            {"2", "north", "bob"},
            {"2", "south", "cy"}});
        // The set name gets ".tds" added when it is missing. The first matching row wins: id 2
        // gives bob, not cy.
        assertEquals("bob", m_data.evaluate("lookupTD(\"orders\", \"id\", \"2\", \"name\")"));
        // A numeric 2 matches the text "2", and a further column/value pair narrows the match to
        // the south row.
        assertEquals("cy", m_data.evaluate("lookupTD(\"orders.tds\", \"id\", 2, \"region\", \"south\", \"name\")"));
        // A fifth argument is the result when no row matches; without it the result is the empty
        // string.
        assertEquals("none", m_data.evaluate("lookupTD(\"orders\", \"id\", \"9\", \"name\", \"none\")"));
        assertEquals("", m_data.evaluate("lookupTD(\"orders\", \"id\", \"9\", \"name\")"));

        assertThrows(ParseException.class, () -> m_data.evaluate("lookupTD(\"\", \"id\", \"2\", \"name\")"));
        // A missing set surfaces as an EvaluationException carrying the provider's message with
        // the full "stock.tds" name.
        EvaluationException missingSet = assertThrows(EvaluationException.class,
                () -> m_data.evaluate("lookupTD(\"stock\", \"id\", \"2\", \"name\")"));
        assertTrue(missingSet.getMessage().contains("no test data set stock.tds"));
        // An unknown key column fails as a ParseException, whereas an unknown result column fails
        // as an EvaluationException.
        assertThrows(ParseException.class, () -> m_data.evaluate("lookupTD(\"orders\", \"code\", \"2\", \"name\")"));
        assertThrows(EvaluationException.class, () -> m_data.evaluate("lookupTD(\"orders\", \"id\", \"2\", \"cost\")"));
    }
}
