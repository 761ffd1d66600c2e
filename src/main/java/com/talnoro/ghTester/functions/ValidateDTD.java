package com.talnoro.ghTester.functions;

import com.dtd2xsd.dtd2xsd;
import com.talnoro.ghTester.expressions.EvalUtils;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.expressions.InfoBoolean;
import com.talnoro.ghTester.expressions.ParseException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An XML validation function which accepts input in the form
 * of an XML document and a collection of DTD documents
 * against which the XML document should be validated. The function
 * is used in a boolean expression during test execution
 * to determine the validity of an XML document. 
 */
public class ValidateDTD extends Function {
	// Constants used to configure schema validation on the SAX parser
    private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
    private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
    static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
    private static final String FUNCTION_NAME = "validateDTD";

    // An expression which may be evaluated. In this case it is
    // the xml string which should be validated against the DTD.
	private Function m_xmlString;
	// An array of expressions which evaluate to the URL or file
	// on the filesystem, specifying the location of a DTD document
	// against which the xml should be validated.
	private Function[] m_schemas;

	// A factory used to produce SAX parser instances
	private SAXParserFactory m_factory;
	
	/**
	 * Create a new instance of this DTD validation function
	 */
	protected ValidateDTD() {
		// Takes the XML expression first, followed by any number of DTD locations, as getSyntax
		// shows.
		super(FUNCTION_NAME, "Validate against DTD", 1, NO_MAX);
	}

	/**
	 * Constructor, creating a new function instance with the
	 * expressions specified as paremeters. 
	 * 
	 * @param xmlString
	 * 		An expression which evaluates to an XML string
	 * @param schemas
	 * 		Expressions which evaluate to the file or URL
	 * 		of a DTD file.
	 */
    protected ValidateDTD(Function xmlString, Function[] schemas) {
        m_xmlString = xmlString;
        m_schemas = schemas;

        // Validating and namespace-aware are both set because the JAXP schema-language and
        // schema-source properties set in evaluate only take effect on such a parser.
        m_factory= SAXParserFactory.newInstance();
    	m_factory.setNamespaceAware(true);
        m_factory.setValidating(true);
    }

    public static void register() {
        // The instance is discarded, so only the constructor's side effects matter here.
        new ValidateDTD();
    }

    
    /**
     * Evaluate the function and return the appropriate result. This result
     * will be an instance of {@link InfoBoolean}.
     * 
     * @param data
     * 		The sentData used to parse the function. May be null.
     * @return
     * 		An instance of {@link InfoBoolean} which will be non-null.
     */
    public Object evaluate(Object data) {
        // The result starts as valid. Only ParseHandler.error sets it to false, so a parse with no
        // reported errors yields true.
        InfoBoolean result = new InfoBoolean(true);

        // Get the xml string to evaluate.
        String xmlData = m_xmlString.evaluateAsString(data);
        if (EvalUtils.isString(xmlData)) {
            xmlData = EvalUtils.getString(xmlData);
        }
        
        // Build up a list of schema locations. Each DTD is converted
        // to a temporary XSD on the filesystem.
        String[] schemas = null;
        
        // Holds the first failure. It is thrown only after the temporary XSD files have been
        // deleted.
        ParseException errorMsg = null;
        
        // With no DTD arguments, schemas stays null and the parser gets no schema source.
        if (m_schemas.length > 0){
        	schemas = new String[m_schemas.length];

        	for (int i=0; i < m_schemas.length; i++) {
        		// Get the next schema (may be a file or URL)
        		String schemaURI = m_schemas[i].evaluateAsString(data);
        		if (EvalUtils.isString(schemaURI)) {
        			schemaURI = EvalUtils.getString(schemaURI);
        		}
        		
        		// A null or empty location stops the loop, so later entries of schemas stay null.
        		if ((schemaURI == null) || (schemaURI.length() == 0)){
        			errorMsg = new ParseException ("Failed to process DTD file: '" + schemaURI + "'");
        			break;
        		}
        		
        		// Convert the DTD to a temporary XSD file
        		File f = null;
        		try {
					f = createTempXSDFromDTDFile(schemaURI);
				} catch (MalformedURLException e1) {
					errorMsg =new ParseException (e1.getMessage());
					break;
				}
				// A null file means the DTD was not transformed or the output did not start with
				// an XML declaration.
				if (f == null || f.toString().length() <= 0){
					errorMsg = new ParseException ("Failed to process DTD file: '" + schemaURI + "'");
					break;
				}
				
				// Each slot holds the path of a temporary XSD that the cleanup loop below deletes.
				schemas[i] = f.toString();
        	}
        }
        
        if (errorMsg == null){
        	// Create the parse handler
			ParseHandler ph = new ParseHandler(result, xmlData);

			try {
				// Create a new instance of a parser and explicitly set the
				// schema attributes
				m_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				m_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				m_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				SAXParser parser = m_factory.newSAXParser();
				// The schema language must be set before the schema source.
				parser.setProperty(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);

				// Only set the schema source attribute if schema locations
				// are specified
				if (schemas != null) {
					// Passes all converted XSD paths at once, so the document is validated against
					// every one.
					parser.setProperty(JAXP_SCHEMA_SOURCE, schemas);
				}

				// Perform the parse
				// Read as characters, so the declared encoding cannot garble the text.
				parser.parse(new InputSource(new StringReader(xmlData)), ph);
			} catch (IllegalArgumentException ex) {
				errorMsg = new ParseException(ex.getMessage());
			} catch (ParserConfigurationException ex) {
				errorMsg =  new ParseException("Parser configuration error: " + ex.getMessage());
			} catch (org.xml.sax.SAXParseException ex) {
				// Fatal errors are thrown rather than reported. Routing them through the handler
				// records them in the result instead of failing the call.
				ph.error(ex); // handle parse errors
			} catch (Exception ex) {
				// return the error message or the exception name if the
				// message is null
				String msg = ex.getMessage();
				// Falls back to the exception class name so the message is never empty.
				if (msg == null || msg.equals("")) {
					msg = ex.getClass().getName();
				}

				errorMsg = new ParseException(msg);
			}        	
        }
        
        // Clean up the temporary XSDs
        if (schemas != null){
        	// A null entry left by an early break makes new File throw. The catch skips that
        	// entry, so the remaining files are still deleted.
        	for (int i=0; i < schemas.length; i++){
        		try{
        			File f = new File (schemas[i]);
        			f.delete();
        		}catch (Exception ex ){
        			continue;
        		}
        	}
        }
        
        // Thrown only now, so temporary files are removed even when evaluation fails.
        if (errorMsg != null){
        	throw errorMsg;
        }
        
        return result;
    }

    public String getSyntax() {
        return FUNCTION_NAME + "(xml, [dtdURL_1, ..., dtdURL_n] )";
    }

    /** 
     * This creates a new instance of the DTD validation function.
     * It is used during parsing to obtain a new instance of the function 
     * in preparation for evaluation at a later stage. 
     */
    public Function create(int size, Vector params) {
		// The first parameter is the XML and the rest are DTD locations. With only the XML given,
		// schemas is an empty array.
		Function[] schemas = new Function[params.size() - 1];
		for (int i = 0; i < params.size() - 1; i++) {
			schemas[i] = (Function) params.get(i + 1);
		}
        return new ValidateDTD((Function) params.get(0), schemas);
    }

    /**
     * Private class collecting the validation errors and warnings
     * reported while parsing an XML document.
     */
	private class ParseHandler extends DefaultHandler {
		InfoBoolean m_result;
		String m_xmlData;
		boolean m_firstError;

		/**
		 * Constructor for creating a new parse handler
		 * 
		 * @param result
		 * 		Where result information should be stored
		 * @param xmlData
		 * 		The xml data to be parsed
		 */
		public ParseHandler(InfoBoolean result, String xmlData) {
			m_xmlData = xmlData;
			m_result = result;
			m_firstError = true;
		}

		/**
		 * Handle an error being detected during parsing. Update
		 * the parse result with details of the error.
		 * 
		 * @param e
		 * 		The exception which occurred during parsing
		 */
		public void error(SAXParseException e) {
			// The heading is added and the result set to false only on the first error. Later
			// errors just append details.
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
		 * Handle a warning being detected during parsing.
		 * 
		 * @param e
		 * 		The exception which occurred during parsing
		 */
		public void warning(SAXParseException e) {
			// Warnings add information but never change the boolean result.
			m_result.addInfo("Warning:");
			m_result.addInfo(e.getMessage());
		}

		/**
		 * Returns the line of the xml data on which the error was reported.
		 */
		private String X_getErrorText(SAXParseException e) {
			// Blank lines are kept, so they count when stepping to the reported line.
			String[] lines = m_xmlData.split("\n");
			String strLine = "";
			int lineNumber = e.getLineNumber();

			// A line number of zero or less returns "". A number past the end returns the last
			// line. For "a\nb\nc", line 2 gives "b" and line 9 gives "c".
			for (int i = 0; i < lines.length && lineNumber > 0; i++) {
				strLine = lines[i];
				--lineNumber;
			}

			return strLine;
		}
	}

	/**
	 * Get a file pointing to a temporary location which will be used to
	 * store a converted DTD to an XSD. If the XSD cannot be converted then
	 * this method returns null;
	 * 
	 * @param dtdurl
	 * 		an URL pointing to the DTD location
	 * @return
	 * 		A file representing the location of a newly created XSD
	 * @throws MalformedURLException 
	 */
	private File createTempXSDFromDTDFile(String dtdurl) throws MalformedURLException{
	
		// A location that parses as a URL is used as it is; anything else is a file path.
		URL u;
		try {
			u = new URL(dtdurl);
		} catch (MalformedURLException e) {
			u = new File(dtdurl).toURL();
		}
        String[] args = {u.toString()}; //only take the first arg and assume its a file path or url to a DTD file

        // Use the dtd2xsd library to convert the DTD to an XSD
		dtd2xsd trans = new dtd2xsd(args); 
        // When the transform fails, no temporary file is chosen and null is returned.
        if(trans.isTransformed()) {
            File tmpFile = X_createTmpFile();
            
			try (FileWriter xsdFile = new FileWriter (tmpFile)) {
				
				// Only output beginning with an XML declaration is written and returned. Anything
				// else, or a failed write, deletes the file and ends in the null at the bottom.
				if (trans.getOutput() != null && trans.getOutput().startsWith("<?xml")){
					String str = trans.getOutput();

					xsdFile.write(str);
					xsdFile.flush();
					 
					 return tmpFile;
				}
				
			} catch (IOException e) {
				// The file is deleted below.
			}
			tmpFile.delete();
        }
		return null;
	}
	
	/**
	 * Create a new File ready to hold an XSD which has been compiled
	 * from a DTD
	 * 
	 * @return
	 * 		A File on the filesystem which does not exist yet
	 */
	private File X_createTmpFile (){
		//make up a temp file name
		int count = 0;
		File tmpFile = null;
		do {
			// Names are tried in the working directory as tmpXSDFile0.xsd, tmpXSDFile1.xsd and so
			// on, until one does not exist.
			tmpFile = new File("tmpXSDFile" + count + ".xsd");
			count++;
		}while (tmpFile == null || tmpFile.exists());
	
		return tmpFile;
	}

}
