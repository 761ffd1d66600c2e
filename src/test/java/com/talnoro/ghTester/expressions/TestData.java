/*
 * Implements the tag, default, test-data and connection interfaces with public maps that tests
 * fill directly and read back after evaluating. evaluate parses the text and evaluates it with
 * this object as the data object, so every function reaches back into these maps.
 */
package com.talnoro.ghTester.expressions;

import com.talnoro.ghTester.testData.TestDataSet;
import com.talnoro.tags.TagNotFoundException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The caller's data object, as a test tool would hand it to Expression.evaluate: tags with
 * defaults, test data sets and database connections held in maps.
 */
public class TestData implements TagStorer, TagReplacer, TagInspector, TagDefaults, TestDataSetProvider,
        DbConnectionProvider
{
    /**
     * Insertion order is kept, which ExpressionTest relies on when it compares values as a list.
     */
    public final Map<String, Object> m_tags = new LinkedHashMap<String, Object>();
    /**
     * Only names present here have a default; for any other name getDefaultValue throws
     * TagNotFoundException.
     */
    public final Map<String, Object> m_defaults = new HashMap<String, Object>();
    /**
     * Keys are full set names such as "orders.tds", and each table's first row holds the column
     * headers.
     */
    public final Map<String, String[][]> m_dataSets = new HashMap<String, String[][]>();
    public final Map<String, Connection> m_connections = new HashMap<String, Connection>();
    /** Tag names that storeTag refuses. */
    public final List<String> m_locked = new ArrayList<String>();

    public Object evaluate(String expression)
    {
        return new Expression(expression).evaluate(this);
    }

    public boolean storeTag(String tagName, Object value)
    {
        // A locked name is refused by returning false rather than by throwing.
        if (m_locked.contains(tagName))
            return false;
        m_tags.put(tagName, value);
        return true;
    }

    public Object processTaggedString(String string)
    {
        // Each %%name%% is replaced in one pass, so a value that itself contains %%x%% is not
        // expanded here. Unknown names keep their matched text, and quoteReplacement keeps $ and \
        // in values literal.
        Matcher m = Pattern.compile("%%([^%]+)%%").matcher(string);
        StringBuffer buf = new StringBuffer();
        while (m.find())
        {
            Object value = m_tags.get(m.group(1));
            m.appendReplacement(buf, Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
        }
        m.appendTail(buf);
        return buf.toString();
    }

    public Iterator getTagNames()
    {
        // The iterator walks a copy of the key set, so m_tags can change while the iterator is in
        // use.
        return new ArrayList<String>(m_tags.keySet()).iterator();
    }

    public Object getTagValue(String tagName)
    {
        return m_tags.get(tagName);
    }

    public Object getDefaultValue(String tagName) throws TagNotFoundException
    {
        if (!m_defaults.containsKey(tagName))
            throw new TagNotFoundException(tagName);
        return m_defaults.get(tagName);
    }

    public void resetAllToDefault()
    {
        // Tags with defaults are overwritten, and default names not yet present are added. Tags
        // with no default keep their value.
        m_tags.putAll(m_defaults);
    }

    public void resetValue(String tagName) throws TagNotFoundException
    {
        // getDefaultValue throws before put, so a tag without a default is left unchanged.
        m_tags.put(tagName, getDefaultValue(tagName));
    }

    public TestDataSet getTestDataSet(String url) throws Exception
    {
        String[][] table = m_dataSets.get(url);
        if (table == null)
            throw new Exception("no test data set " + url);
        List<String[]> rows = new ArrayList<String[]>();
        // Row 0 is skipped here because it is passed as the header below.
        for (int i = 1; i < table.length; i++)
            rows.add(table[i]);
        return new TestDataSet(table[0], rows);
    }

    public Connection getConnection(String connectionId) throws Exception
    {
        Connection conn = m_connections.get(connectionId);
        // This message is what DbFunctionTest expects the EvaluationException to carry.
        if (conn == null)
            throw new Exception("Unknown connection " + connectionId);
        return conn;
    }
}
