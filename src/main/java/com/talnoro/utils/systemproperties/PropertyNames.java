package com.talnoro.utils.systemproperties;

/**
 * List of system property names that we use
 *
 */
public class PropertyNames {

	/** HTTP port used by the http listener */
    public static final String HTTP_PORT_PROPERTY = "greenhat.ghtester.http.port";
    
    /** Port used for direct connection to the shell */
    public static final String PORT_PROPERTY = "greenhat.ghtester.port";
    
    
    /** Working directory to use/used */
    public static final String WORKING_DIRECTORY = "greenhat.working.dir";
    
    
    /** Points to the directory where the product is installed */
	public static final String PRODUCT_INSTALL_HOME = "greenhat.product.installation.dir";  

	/** 
	 * The encoding to use with various parts of the external system
	 */
	public static final String XML_ENCODING = "greenhat.xml.encoding";
	
	/** 
	 * The default network device
	 */
	public static final String DEFAULT_NETWORK_DEVICE = "greenhat.net.defaultnetworkdevice";
	
	/** 
	 * The encoding to use with TIBRV
	 */
	public static final String TIBRV_STRING_ENCODING = "greenhat.tibrv.encoding";
	
	/** 
	 * The ip address to bind the http listeners to.  
	 * Leave blank or set to 0.0.0.0 to bind to all addresses  
	 */
	public static final String HTTP_BIND_ADDRESS = "greenhat.net.httpbind";
}
