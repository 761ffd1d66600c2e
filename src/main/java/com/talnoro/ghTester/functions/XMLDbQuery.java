/*
 * Runs an SQL query on a given Connection and returns the result set as a pretty-printed XML
 * document wrapped in double quotes. getConnectionIdFunction exposes the connection-id expression,
 * and evaluate receives a Connection along with the data. The document has a resultSet root with a
 * rowCount attribute, a columns element listing each column's name and type name, and one row
 * element per result row containing one child per column named after it. SQLException is turned
 * into ParseException, and the statement is closed in every case.
 */
package com.talnoro.ghTester.functions;

import com.talnoro.ghTester.expressions.DbFunction;
import com.talnoro.ghTester.expressions.EvalUtils;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.expressions.ParseException;
import com.talnoro.utils.systemproperties.PropertyNames;
import com.talnoro.utils.systemproperties.XMLEncoding;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLDbQuery extends DbFunction {

    /**
     * Expression naming the connection, handed out by getConnectionIdFunction; it is null in the
     * instance made by register().
     */
    private Function m_fConnection;

    private Function m_fQueryString;

    private static final String FUNCTION_NAME = "XMLdbQuery";

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.expressions.Function#Function()
     */
    protected XMLDbQuery() {
        super(FUNCTION_NAME, "XML database query", 2, 2);
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.expressions.Function#Function(Function, Function)
     */
    protected XMLDbQuery(Function fConnection, Function fQueryString) {
        m_fConnection = fConnection;
        m_fQueryString = fQueryString;
    }

    public static void register() {
        new XMLDbQuery();
    }

    protected Function getConnectionIdFunction() {
        return m_fConnection;
    }

    protected Object evaluate(Connection conn, Object data) {
        String query = m_fQueryString.evaluateAsString(data);
        if (EvalUtils.isString(query)) {
            query = EvalUtils.getString(query);
        }

        // Declared outside the try so that finally can close it; under JDBC, closing a statement
        // also closes its current ResultSet.
        Statement stat = null;
        try {
            stat = conn.createStatement();
            ResultSet rs = stat.executeQuery(query);
            Document doc = X_createDocument(rs);
            Format format = Format.getPrettyFormat();
            // outputString produces characters, so this encoding only appears in the XML
            // declaration of the text.
            format.setEncoding(X_getXMLEncoding());
            XMLOutputter formatter = new XMLOutputter(format);
            // Wrapped in double quotes, the same form XPath gives to string results.
            return "\"" + formatter.outputString(doc) + "\"";
        } catch (SQLException ex) {
            // toString keeps the exception class name alongside the driver's message.
            throw new ParseException(ex.toString());
        } finally {
            // A failure to close is ignored so that it cannot replace the returned document or the
            // exception already thrown.
            try {
                if (stat != null) {
                    stat.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.expressions.Function#getSyntax()
     */
    public String getSyntax() {
        return FUNCTION_NAME + "(connectionId, query)";
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.expressions.Function#create(int, java.util.Vector)
     */
    public Function create(int size, Vector params) {
        // Parameter order is connection id first, then query, matching getSyntax.
        return new XMLDbQuery((Function) params.get(0), (Function) params.get(1));
    }

    private Document X_createDocument(ResultSet results) throws SQLException {
        Element root = new Element("resultSet");

        // Metadata is appended first so columns comes before the rows; rowCount is set only after
        // all rows are counted, for example rowCount="2" for two rows.
        X_appendMetaData(root, results.getMetaData());
        root.setAttribute("rowCount", String.valueOf(X_appendRowData(root, results)));

        return new Document(root);
    }

    private void X_appendMetaData(Element root, ResultSetMetaData metadata) throws SQLException {
        Element columns = new Element("columns");

        // JDBC column indexes start at 1, so the loop runs from 1 to getColumnCount inclusive.
        for (int i = 1; i <= metadata.getColumnCount(); i++) {
            Element column = new Element("column");
            column.setAttribute("name", metadata.getColumnName(i));
            column.setAttribute("type", metadata.getColumnTypeName(i));
            columns.addContent(column);
        }

        root.addContent(columns);
    }

    private int X_appendRowData(Element root, ResultSet resultSet) throws SQLException {
        int count = 0;
        while (resultSet.next()) {
            Element row = new Element("row");

            for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                // Column names must be legal XML element names, since JDOM's Element constructor
                // rejects other names with an unchecked exception.
                Element column = new Element(resultSet.getMetaData().getColumnName(i));

                // A non-null CLOB is read in full through its character stream in chunks of 1024
                // characters; a null CLOB falls through to the generic branch below.
                if ((resultSet.getMetaData().getColumnType(i) == Types.CLOB)
                        && (resultSet.getClob(i) != null)) {
                    BufferedReader clobReader = null;
                    try {
                        clobReader = new BufferedReader(resultSet.getClob(i).getCharacterStream());
                        StringBuffer clobString = new StringBuffer();
                        int nchars = 0;
                        char[] buffer = new char[1024];
                        while ((nchars = clobReader.read(buffer)) != -1) {
                            clobString.append(buffer, 0, nchars);
                        }

                        clobReader.close();
                        column.setText(clobString.toString());
                    } catch (IOException ex) {
                        // On a read failure the error text becomes the column value, and the row
                        // is still added.
                        column.setText("Failed to read CLOB data: " + ex.getMessage());
                        try {
                            clobReader.close();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    Object value = resultSet.getObject(i);
                    if (value == null) {
                        // A SQL NULL gets isNull="true", and String.valueOf turns the value into
                        // the text "null", so the attribute is what tells it apart from a real
                        // "null" string.
                        column.setAttribute("isNull", "true");
                    }

                    String strValue = String.valueOf(value);
                    column.setText(strValue);
                }

                row.addContent(column);
            }

            root.addContent(row);
            // This count is what X_createDocument stores as rowCount.
            count++;
        }

        return count;
    }

    private String X_getXMLEncoding() {
        // The XML_ENCODING system property wins when set; otherwise the library default applies.
        return System.getProperty(PropertyNames.XML_ENCODING, XMLEncoding.DEFAULT_ENCODING);
    }
}
