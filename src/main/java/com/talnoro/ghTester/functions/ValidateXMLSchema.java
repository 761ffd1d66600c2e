/*
 * Validates an XML string against zero or more XML Schema documents and returns an InfoBoolean
 * that starts true and becomes false once the parser reports an error. The instance made by
 * register() holds no arguments, while create builds instances that hold the argument expressions
 * and their own SAX parser factory. At evaluation the xml and each schema expression are evaluated
 * against the data. A validating, namespace-aware parser is then configured for W3C XML Schema,
 * and the inner handler appends errors and warnings as info lines to the shared result. Parser
 * setup failures are thrown as ParseException instead of being recorded.
 */
package com.talnoro.ghTester.functions;

import com.talnoro.ghTester.expressions.EvalUtils;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.expressions.InfoBoolean;
import com.talnoro.ghTester.expressions.ParseException;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ValidateXMLSchema extends Function {
    private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
    private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
    static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
    private static final String FUNCTION_NAME = "validateXSD";

	/**
	 * Both argument fields stay null in the instance built by the no-argument constructor; only
	 * create fills them.
	 */
	private Function m_xmlString;
	private Function[] m_schemas;
	/**
	 * Each instance owns its factory, and evaluate changes its features on every call before
	 * asking it for a parser.
	 */
	private SAXParserFactory m_factory;
	
	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.expressions.Function#Function()
	 */
	protected ValidateXMLSchema() {
		super(FUNCTION_NAME, "Validate against XSD", 1, NO_MAX);
	}

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.expressions.Function#Function(Function, Function)
     */
    protected ValidateXMLSchema(Function xmlString, Function[] schemas) {
        m_xmlString = xmlString;
        m_schemas = schemas;

        // Validation only turns on checking; evaluate later sets the schema language so that the
        // check is against XML Schema, which relies on namespace awareness to match elements to a
        // schema's target namespace.
        m_factory= SAXParserFactory.newInstance();
    	m_factory.setNamespaceAware(true);
        m_factory.setValidating(true);
    }

    public static void register() {
        new ValidateXMLSchema();
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.expressions.Function#evaluate(java.lang.Object)
     */
    public Object evaluate(Object data) {
        // Only the handler's error method can set this to false, so a document with only warnings
        // still returns true, carrying warning lines as info.
        InfoBoolean result = new InfoBoolean(true);

        String xmlData = m_xmlString.evaluateAsString(data);
        if (EvalUtils.isString(xmlData)) {
            xmlData = EvalUtils.getString(xmlData);
        }
        
        
        
        // Kept as Object[] because the JAXP schemaSource property takes an array of sources. Left
        // null when no schema arguments were given, so no schemaSource is set and the parser falls
        // back on schema locations named in the document itself.
        Object[] schemas = null;
        
        if (m_schemas.length > 0){
        	schemas = new Object[m_schemas.length];
            for (int i = 0; i < m_schemas.length; i++) {
                String schemaURI = m_schemas[i].evaluateAsString(data);
                if (EvalUtils.isString(schemaURI)) {
                    schemaURI = EvalUtils.getString(schemaURI);
                }
                // Each location is passed on exactly as evaluated, with no empty check or
                // conversion; the parser resolves it.
                schemas[i] = schemaURI;
            }        	
        }
        
		ParseHandler ph = new ParseHandler(result, xmlData);

		try {
			// These features must be set before newSAXParser, because a parser takes the factory's
			// settings when it is created. The third one is an Apache parser feature. A feature
			// the underlying parser does not recognise makes setFeature throw, which ends up in
			// one of the catches below.
			m_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			m_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			m_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = m_factory.newSAXParser();
			// JAXP needs the schema language in place before a schema source is set, so this order
			// must be kept.
			parser.setProperty(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
			if (schemas != null) {
				parser.setProperty(JAXP_SCHEMA_SOURCE, schemas);
			}

			// Read as characters, so the declared encoding cannot garble the text.
			parser.parse(new InputSource(new StringReader(xmlData)), ph);
		} catch (IllegalArgumentException ex) {
			throw new ParseException(ex.getMessage());
		} catch (ParserConfigurationException ex) {
			throw new ParseException("Parser configuration error: " + ex.getMessage());
		} catch (org.xml.sax.SAXParseException ex) {
			// DefaultHandler.fatalError rethrows, so fatal errors end the parse here. Routing them
			// through ph.error records them like recoverable errors, and the result is returned
			// rather than thrown.
			ph.error(ex); // handle parse errors
		} catch (Exception ex) {

			// return the error message or the exception name if the
			// message is null
			String msg = ex.getMessage();
			// A blank message is replaced by the class name, for example
			// "org.xml.sax.SAXNotRecognizedException".
			if (msg == null || msg.equals("")) {
				msg = ex.getClass().getName();
			}

			throw new ParseException(msg);
		}

        // The result is returned whether or not errors were found; only setup problems throw.
        return result;
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.expressions.Function#getSyntax()
     */
    public String getSyntax() {
        return FUNCTION_NAME + "(xml, [schemaURL_1, ..., schemaURL_n] )";
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.expressions.Function#create(int, java.util.Vector)
     */
    public Function create(int size, Vector params) {
		// The first parameter is the xml and the rest are schemas. For example, params [xml, a, b]
		// gives schemas [a, b]. A single parameter gives an empty array, so evaluate sets no
		// schema source.
		Function[] schemas = new Function[params.size() - 1];
		for (int i = 0; i < params.size() - 1; i++) {
			schemas[i] = (Function) params.get(i + 1);
		}
        return new ValidateXMLSchema((Function) params.get(0), schemas);
    }

	/**
	 * One handler is created per evaluation; m_firstError makes sure the "Errors in document:"
	 * header is added just once.
	 */
	private class ParseHandler extends DefaultHandler {
		InfoBoolean m_result;
		String m_xmlData;
		boolean m_firstError;

		public ParseHandler(InfoBoolean result, String xmlData) {
			m_xmlData = xmlData;
			m_result = result;
			m_firstError = true;
		}

		public void error(SAXParseException e) {
			if (m_firstError) {
				m_firstError = false;
				m_result.setResult(false);
				m_result.addInfo("Errors in document:");
			}

			m_result.addInfo("Line: " + e.getLineNumber() + ", Column: " + e.getColumnNumber());
			m_result.addInfo("-->" + X_getErrorText(e));
			m_result.addInfo(e.getMessage());
		}

		/**
		 * Warnings leave the result and the first-error flag unchanged.
		 */
		public void warning(SAXParseException e) {
			m_result.addInfo("Warning:");
			m_result.addInfo(e.getMessage());
		}

		private String X_getErrorText(SAXParseException e) {
			// split drops trailing empty strings, so a reported line past the last non-empty line
			// returns that last line. With CRLF endings, the returned text keeps its trailing
			// carriage return.
			String[] lines = m_xmlData.split("\n");
			String strLine = "";
			int lineNumber = e.getLineNumber();

			// A line number of zero or less gives "". Blank lines are counted.
			for (int i = 0; i < lines.length && lineNumber > 0; i++) {
				strLine = lines[i];
				--lineNumber;
			}

			return strLine;
		}
	}

}
