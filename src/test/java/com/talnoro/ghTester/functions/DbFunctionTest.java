/*
 * Each test gets a new in-memory H2 database, registered in TestData as connection "db", with a
 * person table created through dbUpdate itself. Teardown closes the connection. Tests add rows
 * either through dbUpdate or directly through JDBC, then check dbQuery's single-value result,
 * XMLdbQuery's XML text and the exceptions thrown for bad SQL and unknown connection ids.
 */
package com.talnoro.ghTester.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.expressions.EvaluationException;
import com.talnoro.ghTester.expressions.ParseException;
import com.talnoro.ghTester.expressions.TestData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * dbQuery, dbUpdate and XMLdbQuery on an in-memory H2 database handed out by the
 * data object.
 */
class DbFunctionTest
{
    private final TestData m_data = new TestData();
    private Connection m_connection;

    @BeforeEach
    void openDatabase() throws Exception
    {
        // An unnamed H2 memory database is private to this connection and disappears when the
        // connection closes, so tests never share rows.
        m_connection = DriverManager.getConnection("jdbc:h2:mem:");
        m_data.m_connections.put("db", m_connection);
        // The table is created through dbUpdate, so setup itself fails if dbUpdate does.
        m_data.evaluate("dbUpdate(\"db\", \"CREATE TABLE person (id INT, name VARCHAR(20), notes CLOB)\")");
    }

    @AfterEach
    void closeDatabase() throws Exception
    {
        m_connection.close();
    }

    private void X_insert(int id, String name, String notes) throws Exception
    {
        // Inserting through plain JDBC lets a Java null become an SQL NULL without going through
        // expression text.
        try (PreparedStatement ps = m_connection.prepareStatement("INSERT INTO person VALUES (?, ?, ?)"))
        {
            ps.setInt(1, id);
            ps.setString(2, name);
            ps.setString(3, notes);
            ps.executeUpdate();
        }
    }

    @Test
    void updatesAndQueries() throws Exception
    {
        // dbUpdate returns the update count as text: one INSERT with two value rows gives "2".
        assertEquals("2", m_data.evaluate(
                "dbUpdate(\"db\", \"INSERT INTO person VALUES (1, 'ann', 'long text'), (2, NULL, NULL)\")"));
        // Only the first column of the first row is returned. A string comes back quoted, while
        // the number on the next line comes back bare.
        assertEquals("\"ann\"", m_data.evaluate("dbQuery(\"db\", \"SELECT name FROM person ORDER BY id\")"));
        assertEquals("2", m_data.evaluate("dbQuery(\"db\", \"SELECT MAX(id) FROM person\")"));
        // The CLOB column is read back as text.
        assertEquals("\"long text\"", m_data.evaluate("dbQuery(\"db\", \"SELECT notes FROM person WHERE id = 1\")"));
        // An SQL NULL and an empty result both give null.
        assertNull(m_data.evaluate("dbQuery(\"db\", \"SELECT name FROM person WHERE id = 2\")"));
        assertNull(m_data.evaluate("dbQuery(\"db\", \"SELECT name FROM person WHERE id = 9\")"));
        // The queries leave open the connection the provider handed out.
        assertFalse(m_connection.isClosed());
    }

    @Test
    void queriesAsXml() throws Exception
    {
        X_insert(1, "ann", "a note");
        X_insert(2, null, null);
        String xml = (String)m_data.evaluate("XMLdbQuery(\"db\", \"SELECT id, name, notes FROM person ORDER BY id\")");
        // The whole XML document comes back as one quoted string.
        assertTrue(xml.startsWith("\"<?xml") && xml.endsWith("\""), xml);
        assertTrue(xml.contains("<resultSet rowCount=\"2\">"), xml);
        // Column entries carry H2's upper-case column names and its type names.
        assertTrue(xml.contains("<column name=\"NAME\" type=\"CHARACTER VARYING\" />"), xml);
        assertTrue(xml.contains("<ID>1</ID>") && xml.contains("<NAME>ann</NAME>")
                && xml.contains("<NOTES>a note</NOTES>"), xml);
        // A null cell is marked with isNull="true" and the text null.
        assertTrue(xml.contains("<NAME isNull=\"true\">null</NAME>"), xml);
        assertTrue(xml.contains("<NOTES isNull=\"true\">null</NOTES>"), xml);
        // Splitting on <row> yields one more piece than there are occurrences, so 2 means two row
        // elements.
        assertEquals(2, xml.split("<row>").length - 1, xml);
    }

    @Test
    void reportsSqlErrorsAndUnknownConnections()
    {
        // SQL errors surface as ParseException. An unknown connection id gives an
        // EvaluationException with the provider's message unchanged.
        assertThrows(ParseException.class, () -> m_data.evaluate("dbQuery(\"db\", \"SELECT nothing FROM person\")"));
        assertThrows(ParseException.class, () -> m_data.evaluate("dbUpdate(\"db\", \"DELETE FROM nowhere\")"));
        assertThrows(ParseException.class, () -> m_data.evaluate("XMLdbQuery(\"db\", \"SELECT * FROM nowhere\")"));
        EvaluationException unknown = assertThrows(EvaluationException.class,
                () -> m_data.evaluate("dbQuery(\"other\", \"SELECT 1\")"));
        assertEquals("Unknown connection other", unknown.getMessage());
    }
}
