package com.talnoro.utils.systemproperties;

/**
 * Access to the XML encoding system property.
 * 
 */
public class XMLEncoding {
    /** XML preferences key */
    public static final String XML_ENCODING_PREFERENCE = "XML.xmlEncoding";
    
    /** The default encoding that we use */
    public static String DEFAULT_ENCODING = "UTF-8";
    
    public static String SECONDARY_ENCODING = "UTF-16";
    
    /**
     * @return the XML Encoding currently set as a system property, or the
     * default encoding if none is set
     */
    public static String getEncoding() {
        return System.getProperty(PropertyNames.XML_ENCODING, DEFAULT_ENCODING);
    }
    
    /**
     * Set the xml encoding system property
     * @param xmlEncoding The encoding to use
     */
    public static void setEncoding(String xmlEncoding) {
        System.setProperty(PropertyNames.XML_ENCODING, xmlEncoding);
    }
}
