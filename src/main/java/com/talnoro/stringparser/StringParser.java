package com.talnoro.stringparser;

import java.io.StringReader;
import java.text.ParseException;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;

/**
 * Runs queries on a text. The one type of query is an XPath 2.0 query on the text parsed as XML,
 * evaluated by Saxon-HE.
 */
public class StringParser
{
    /** Saxon's processor is thread-safe, so one serves every parser. */
    private static final Processor s_processor = new Processor(false);

    private String m_type;
    private String m_contents;

    /**
     * Create a parser.
     * @param type The type of query, "XPath2.0 Query".
     */
    public StringParser(String type)
    {
        m_type = type;
    }

    /**
     * @param contents The text that queries run on.
     */
    public void setContents(String contents)
    {
        m_contents = contents;
    }

    /**
     * Runs a query on the contents.
     * @param query The XPath 2.0 query.
     * @param occurrence The 1-based number of the result item wanted.
     * @return The string value of that item, or null when there are fewer items.
     * @throws ParseException If the contents are not XML or the query is not valid.
     */
    public String parseString(String query, int occurrence) throws ParseException
    {
        try
        {
            XdmNode document = s_processor.newDocumentBuilder().build(new StreamSource(new StringReader(m_contents)));
            XPathSelector selector = s_processor.newXPathCompiler().compile(query).load();
            selector.setContextItem(document);
            XdmValue result = selector.evaluate();
            if (occurrence < 1 || result.size() < occurrence)
                return null;
            return result.itemAt(occurrence - 1).getStringValue();
        }
        catch (SaxonApiException e)
        {
            throw new ParseException(m_type + ": " + e.getMessage(), 0);
        }
    }
}
