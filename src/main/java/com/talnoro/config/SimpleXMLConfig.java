/*
 * Keeps an XML element as a tree of config nodes: each node holds its attributes as string
 * parameters in insertion order, its child nodes in a list, and one CDATA text value. Loading
 * parses with SAX through the inner handler, which makes this node the root and attaches each
 * nested element as a child; a DOM node can also be copied into a new tree. Parameter names
 * containing slashes address parameters of descendant nodes, which are created as needed when set.
 * Saving writes the tree back as indented XML after stripping characters not valid in XML from
 * parameter values and recording them in a special parameter, from which loads restore them. Most
 * loads share one lazily created parser and use it under a lock on that parser.
 */
package com.talnoro.config;

import com.talnoro.utils.GHException;
import com.talnoro.utils.systemproperties.XMLEncoding;
import com.talnoro.utils.xml.XMLUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.CDATASection;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Simple implementation of an XML config node.
 *
 */
public class SimpleXMLConfig extends Config {

    /**
     * Instances of this class are returned by {@link SimpleXMLConfig#getChildrenWithName(String)
     * getChildrenWithName}, for use in iterating over configs with the specified tag name.
     */
    private class NamedConfigIterator implements Iterator<Config> {
        /** Tag name used to filter iteration values */
        private String m_name;

        /** Config object to be returned by next() */
        private Config m_next;

        /** Real iterator. */
        private final Iterator<Config> m_it;


        /**
         * Ctor for the Iterator.
         *
         * @param name name of the tag to iterate over.
         */
        public NamedConfigIterator(String name) {
            // The constructor does the first look-ahead, so hasNext is right before next is ever
            // called; names are compared exactly, and a SimpleXMLConfig child with no name of its
            // own matches only "_c", since getName falls back to it.
            m_name = name;
            m_it = m_children.iterator();
            m_next = null;

            // need to populate m_next with the first suitable value.
            while (m_it.hasNext()) {
                Config candidate = m_it.next();
                if (m_name.equals(candidate.getName())) {
                    m_next = candidate;
                    break;
                }
            }
        }


        @Override
        public boolean hasNext() {
            if (m_next != null) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns the looked-ahead child, then scans on for the next match; once the matches have
         * run out it returns null rather than throwing NoSuchElementException.
         */
        @Override
        public Config next() {
            // obtain the previously populated config.
            Config retVal = m_next;

            // need to set up the next config (if there is one).
            m_next = null;
            while (m_it.hasNext()) {
                Config candidate = m_it.next();
                if (m_name.equals(candidate.getName())) {
                    m_next = candidate;
                    break;
                }
            }

            return retVal;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("This iterator can't be used for removal.");
        }
    }

    /**
     * Name of the parameter that holds the record of removed invalid characters as key{mapping}
     * groups; it is written on save and read back on load.
     */
    private static final String SPECIAL_CHARACTERS = "specialChars";

    /**
     * Name used when the node has no name of its own.
     */
    private static final String DEFAULT_CONFIG_NAME = "_c";

    /**
     * Child nodes in document order; this order is kept in the output and is compared by equals.
     */
    private List<Config> m_children = new ArrayList<Config>();
    /**
     * LinkedHashMap keeps parameters in insertion order, which is the attribute order that
     * configToString writes.
     */
    protected Map<String, String> m_propertiesMap = new LinkedHashMap<String, String>();
    /**
     * Each node owns its handler, and the loads register it both as content handler and as lexical
     * handler.
     */
    private SAXHandler m_handler = new SAXHandler();
    private static final String SEPARATOR = "/";
    /**
     * Target of save and first choice of reload; set by setFileName and by the file fallback in
     * saveToURI.
     */
    private String m_fileName;
    /**
     * Last XML string that setFromXMLString loaded without error; reload replays it when no file
     * name is set.
     */
    private String m_xmlString;
    /**
     * Link to the enclosing node, set only by the SAX handler so that endElement can climb back
     * up; doEmpty clears it.
     */
    private SimpleXMLConfig m_parent;
    /**
     * Shared parser made by X_createSharedParser; every use locks on it, because one SAXParser
     * cannot parse two documents at the same time.
     */
    private static SAXParser s_sp = null;

    public SimpleXMLConfig() {
        super();
    }


    /**
     * After the superclass check, nodes are equal when they have the same name (with the "_c"
     * fallback), equal parameter maps, and pairwise equal children in order, compared recursively.
     * Map.equals ignores order, so {a=1, b=2} equals {b=2, a=1}. Every child must be a
     * SimpleXMLConfig for the casts below.
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        }

        if (obj instanceof SimpleXMLConfig) {
            SimpleXMLConfig config = (SimpleXMLConfig) obj;

            if (getName().equals(config.getName())) {
                if (getPropertiesMap().equals(config.getPropertiesMap())) {
                    Iterator<Config> it = config.getChildren();
                    Iterator<Config> trueit = getChildren();

                    // Children are compared in order, so same-named children are told apart.
                    while (it.hasNext() && trueit.hasNext()) {
                        SimpleXMLConfig trueChildConfig = (SimpleXMLConfig) trueit.next();
                        SimpleXMLConfig childConfig = (SimpleXMLConfig) it.next();

                        if (trueChildConfig == null || !trueChildConfig.equals(childConfig)) {
                            return false;
                        }
                    }
                    // Both child lists must run out together; one extra child on either side makes
                    // the nodes differ.
                    if (!it.hasNext() && !trueit.hasNext()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Because of the "_c" fallback a node never reports a null or empty name, so path lookups and
     * equals can call equals on the result directly.
     */
    @Override
    public String getName()
    {
        String name = super.getName();

        // no name - fall back to the default one.
        if (name == null || name.length() == 0) {
            return DEFAULT_CONFIG_NAME;
        } else {
            return name;
        }
    }

    public SimpleXMLConfig(String name) {
        super(name);
    }


    /**
     * Appends without a duplicate check and without setting m_parent; a child added twice appears
     * twice in the output.
     */
    @Override
    public void setChild(Config child) {
        m_children.add(child);
    }

    /**
     * A name without a separator finds the first direct child with that name; a name with
     * separators follows the path rules of X_getConfigFromPath(String).
     */
    @Override
    public Config getChild(String name) {
        // No name - don't know how we are expected to find the child.
        if (name == null) {
            return null;
        }

        return X_getConfigFromPath(name);
    }


    /**
     * A null name means this node's own children; a path that finds no node gives null rather than
     * an empty iterator.
     */
    @Override
    public Iterator<Config> getChildren(String name)
    {
        SimpleXMLConfig config = null;
        if (name != null) {
            config = X_getConfigFromPath(name);
            if (config == null) {
                return null;
            }
        } else {
            config = this;
        }
        return new XMLConfigIterator(config.m_children);
    }


    @Override
    public Iterator<Config> getChildrenWithName(String name) {
        // For a null name the list's own iterator is returned, which, unlike NamedConfigIterator,
        // supports remove.
        if (name != null) {
            return new NamedConfigIterator(name);
        } else {
            return m_children.iterator();
        }
    }


    public void setFileName(String name) {
        m_fileName = name;
    }


    /**
     * Loads the data from the specified XML string.
     *
     * @param	xmlString	The string representation of the XML for the node.
     *
     * @return	true if the string was loaded successfully, false otherwise.
     */
    public boolean setFromXMLString(String xmlString) {
        // m_xmlString is updated only after a successful load, so reload keeps replaying the last
        // good string; the detail of the GHException is dropped and only false is returned.
        try {
            X_loadConfigFromString(xmlString);
            m_xmlString = xmlString;
        } catch (GHException e) {
            return false;
        }

        return true;
    }


    @Override
    public Iterator<String> getParamNames() {
        return m_propertiesMap.keySet().iterator();
    }


    @Override
    public int getParameterCount() {
        return m_propertiesMap.size();
    }


    @Override
    public Config createNew() {
        return new SimpleXMLConfig();
    }


    @Override
    public Config createNew(String name) {
        return new SimpleXMLConfig(name);
    }


    /**
     * A file name takes priority over the stored string. The content is emptied first because the
     * loads add to the existing tree rather than replacing it. When neither is set, nothing
     * happens.
     */
    @Override
    public void reload() throws GHException {
        if (m_fileName != null) {
            doEmpty();
            X_loadConfigFromFile(m_fileName);
        } else if (m_xmlString != null) {
            doEmpty();
            X_loadConfigFromString(m_xmlString);
        }
    }


    /**
     * When no file name is set, X_saveToFile returns without writing anything.
     */
    @Override
    public void save() throws GHException {
        X_saveToFile(m_fileName);
    }


    public void saveToFile(String filePath) throws GHException {
        X_saveToFile(filePath);
    }


    public void loadFromFile(String filePath) throws GHException {
        X_loadConfigFromFile(filePath);
    }


    /**
     * Saves this configuration to the supplied stream.
     * An XML header is included.
     */
    public void saveToStream(OutputStream stream) throws GHException {
        saveToStream(stream, true);
    }

    /**
     * Saves this configuration to the supplied stream.
     * XML header will be added to output if specified
     * @param includeXMLHeader true to write the XML header
     */
    public void saveToStream(OutputStream stream, boolean includeXMLHeader) throws GHException {
        try {
            // The stripping changes this tree in place through setString, so after a save the
            // nodes hold the stripped values and the specialChars record. The bytes use the same
            // encoding that X_toString names in the header. Any failure, including IO, is rethrown
            // as GHException carrying only its message.
            handleInvalidXMLCharacters(this, true); // recursive over all children
            stream.write(this.X_toString(includeXMLHeader).getBytes(XMLEncoding.getEncoding()));
        } catch (Exception e) {
            throw new GHException(e.getMessage());
        }
    }

    /**
     * Removes invalid XML characters from all the parameter strings, recording them in a special parameter,
     * or puts them back from that parameter, for this config and all its children.
     * @param config the config to process
     * @param remove true to remove the characters, false to reinstate them
     */
    public static final void handleInvalidXMLCharacters(SimpleXMLConfig config, boolean remove) {
        StringBuffer removalMapBuffer = null;
        String insertionMapString = null;
        if (remove) {
            removalMapBuffer = new StringBuffer();
        } else {
            // A node with no record of its own matches no key below, but still goes on to its
            // children.
            insertionMapString = config.hasParameter(SPECIAL_CHARACTERS)
                    ? config.getString(SPECIAL_CHARACTERS)
                            : "";
        }

        // Keys are copied first, so the loop visits a fixed set while setString writes back into
        // the same map; the specialChars key added in remove mode comes after this copy and is not
        // processed itself.
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = config.getParamNames(); it.hasNext();) {
            keys.add(it.next());
        }
        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
            String key = it.next();
            String parameterValue = config.getString(key);
            // Null values are skipped in both modes.
            if (parameterValue == null) {
                continue;
            }

            if (remove) {
                // Example: a parameter "a" holding one invalid character appends "a{", then the
                // mapping that removeNonValidXMLCharacters writes, then "}"; with two changed keys
                // the record reads a{...}b{...}.
                if (XMLUtils.containsNonValidXMLCharacters(parameterValue)) {
                    removalMapBuffer.append(key);
                    removalMapBuffer.append('{');
                    parameterValue = XMLUtils.removeNonValidXMLCharacters(parameterValue, removalMapBuffer);
                    removalMapBuffer.append('}');
                    config.setString(key, parameterValue);
                }
            } else {
                // The record is a run of key{mapping} groups, one per changed parameter. For key
                // "name" found at index 0, the mapping starts at 0 + 4 + 1 = 5 and ends at the
                // next closing brace.
                // The leading "}" makes the key match only at the start of a group, not as the end
                // of a longer key; the index found is then that of the key in the record itself.
                int invalidStartIndex = ("}" + insertionMapString).indexOf("}" + key + "{");
                // A key with no group in the record keeps its value unchanged.
                if (invalidStartIndex != -1) {
                    invalidStartIndex += (key.length() + 1);
                    int invalidEndIndex = insertionMapString.indexOf('}', invalidStartIndex);
                    String invalidCharacterMappings = insertionMapString.substring(invalidStartIndex, invalidEndIndex);
                    parameterValue = XMLUtils.reinstateNonValidXMLCharacters(parameterValue, invalidCharacterMappings);
                    config.setString(key, parameterValue);
                }
            }
        }

        if (remove) {
            // The record parameter is written only when something was removed, so nodes whose
            // values are all valid gain no extra attribute.
            if (removalMapBuffer.length() != 0) {
                config.setString(SPECIAL_CHARACTERS, removalMapBuffer.toString());
            }
        }

        // Children are processed after the node's own parameters, and each child uses its own
        // record.
        for (Iterator<Config> it = config.getChildren(); it.hasNext();) {
            handleInvalidXMLCharacters((SimpleXMLConfig) it.next(), remove);
        }
    }

    /**
     * A null URI is ignored. The URI is first opened as a URLConnection and written to; any
     * exception while opening or writing leads to the file branch, which treats the URI as a local
     * file.
     */
    public void saveToURI(URI uri) throws GHException {
        if (uri == null) {
            return;
        }
        OutputStream os = null;
        try {
            URLConnection connection = uri.toURL().openConnection();
            os = connection.getOutputStream();
            saveToStream(os);
        } catch (Exception e) {
            try {
                File file = new File(uri);
                // The canonical path becomes this node's file name, so later calls to save and
                // reload use that file too.
                this.setFileName(file.getCanonicalPath());
                // A file that does not exist yet is created by the save.
                if (!file.exists() || file.canWrite()) {
                    this.save();
                } else {
                    throw new GHException("Cannot save the file \"" + file.getName() + "\" as it is read only!");
                }
            } catch (Exception ex) {
                // Errors from the file branch, including the read-only case, are wrapped once more
                // with this prefix.
                throw new GHException("Errors occurred while saving the file: " + ex.getMessage());
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {}
            }
        }
    }


    /**
     * Uses a new parser for each call instead of the shared one, so it needs no lock; external
     * entities are turned off on its factory in the same way. Like the other loads, it adds to the
     * current tree and then restores invalid characters.
     */
    public void loadFromURI(URI uri) throws GHException {
        if (uri == null) {
            throw new GHException("The URI has not been specified.");
        }

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            X_disableExternalEntities(spf);
            SAXParser sp = spf.newSAXParser();
            XMLReader xmlReader = sp.getXMLReader();
            // Registering the handler as lexical handler is what delivers startCDATA and endCDATA;
            // without it no text value would be read, since characters only buffers inside CDATA.
            xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", m_handler);
            try (InputStream in = uri.toURL().openStream()) {
                sp.parse(in, m_handler);
            }

            handleInvalidXMLCharacters(this, false);
        } catch (FileNotFoundException fnfe) {
            throw new GHException("The uri \"" + uri.getPath() + "\" cannot be found.");
        } catch (ParserConfigurationException e) {
            throw new GHException("Errors occurred while creating the XML parser - " + e.getMessage());
        } catch (SAXException e) {
            throw new GHException("Errors occurred while parsing the XML file - " + e.getMessage());
        } catch (IOException e) {
            throw new GHException("Errors occurred while opening the XML file - " + e.getMessage());
        }
    }


    /**
     * Loads this config from the given input source.
     * @param is - the input source
     * @throws GHException if the XML cannot be read or parsed
     */
    public void load(InputSource is) throws GHException {
        // The string, stream and URI loads all end here.
        try {
            X_createSharedParser();

            // The lock covers both setting the handler property and parsing, so no other load can
            // swap the shared reader's lexical handler between the two steps; restoring the
            // characters also runs inside it.
            synchronized (s_sp) {
                XMLReader xmlReader = s_sp.getXMLReader();
                xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", m_handler);
                s_sp.parse(is, m_handler);

                handleInvalidXMLCharacters(this, false);
            }
        } catch (ParserConfigurationException e) {
            throw new GHException("Errors occurred while creating the XML parser - " + e.getMessage());
        } catch (SAXException e) {
            throw new GHException("Errors occurred while parsing the XML file - " + e.getMessage());
        } catch (IOException e) {
            throw new GHException("Errors occurred while opening the XML file - " + e.getMessage());
        }
    }


    /**
     * Same as load(InputStream).
     */
    public void loadFromStream(InputStream is) throws GHException {
        load(new InputSource(is));
    }


    public void load(InputStream is) throws GHException {
        load(new InputSource(is));
    }


    /**
     * The argument is the XML text itself, read through a StringReader, not a file name or URI.
     */
    public void load(String config) throws GHException {
        load(new InputSource(new StringReader(config)));
    }


    /**
     * The stream is closed by try-with-resources. load wraps its own IOExceptions, so only opening
     * or closing the stream reaches this catch, and both cases are reported as not found.
     */
    public void load(URI uri) throws GHException {
        if (uri == null) {
            throw new GHException("The URI has not been specified.");
        }

        try (InputStream in = uri.toURL().openStream()) {
            InputSource is = new InputSource(in);
            load(is);
        } catch (IOException ex) {
            throw new GHException("The uri \"" + uri.getPath() + "\" could not be found.");
        }
    }



    /**
     * Errors are printed to standard error and an empty buffer is returned instead of throwing.
     * Unlike saveToStream, this does not strip invalid characters first.
     */
    public StringBuffer saveToStringBuffer() {
        try {
            return new StringBuffer(this.X_toString(true));
        } catch (GHException e) {
            System.err.println("Errors occurred while saving config - " + e.getMessage());
            return new StringBuffer();
        }
    }


    @Override
    protected void setConfigString(String name, String value) {
        if (name == null) {
            return;
        }

        // A name containing separators refers to a property of a child config, created as needed.
        String propertyName = X_getPropertyName(name);
        SimpleXMLConfig config = null;

        // Example: "a/b/x" gives the property "x"; the tokens "a" and "b" are walked from this
        // node, creating any missing child, and x is set on b.
        if (!propertyName.equals(name)) {
            StringTokenizer tok = new StringTokenizer(X_removePropertyName(name), SEPARATOR);
            config = X_createConfigFromPath(tok);
        } else {
            config = this;
        }
        // Removing before putting moves an existing key to the end of the LinkedHashMap, because
        // put alone keeps the old position; attributes are therefore written in order of their
        // last change.
        if (config.m_propertiesMap.containsKey(propertyName)) {
            config.m_propertiesMap.remove(propertyName);
            config.m_propertiesMap.put(propertyName, value);
        } else {
            config.m_propertiesMap.put(propertyName, value);
        }
    }


    @Override
    protected String getStringFromConfig(String parameterName, String defaultValue) {
        if (parameterName == null) {
            return null;
        }

        SimpleXMLConfig config = this;

        // Only names containing a separator are resolved through child nodes; the node path is the
        // part before the last separator.
        if (parameterName.indexOf(SEPARATOR.charAt(0)) != -1) {
            String propertyName = X_getPropertyName(parameterName);
            if (!propertyName.equals(parameterName)) {
                System.err.println("getStringFromConfig: " + parameterName);
                
                config = X_getConfigFromPath(parameterName);
                // A missing node gives null, while a missing parameter on an existing node gives
                // the default value.
                if (config == null) {
                    return null;
                }
            }
            if (config.m_propertiesMap.containsKey(propertyName)) {
                return config.m_propertiesMap.get(propertyName);
            }
        } else if (config.m_propertiesMap.containsKey(parameterName)) {

            return config.m_propertiesMap.get(parameterName);
        }
        return defaultValue;
    }


    /**
     * The name and text value are kept; clearing m_parent makes this node a root again.
     */
    @Override
    protected void doEmpty() {
        m_children.clear();
        m_propertiesMap.clear();
        m_parent = null;
    }


    /**
     * Appends this node and its subtree to buf, indented two spaces for each level of tab.
     */
    public void configToString(StringBuffer buf, int tab) throws GHException {
        // A node with no parameters, no children and no text value is left out of the output.
        if (m_children != null && m_propertiesMap != null && m_children.size() == 0 && m_propertiesMap.size() == 0
                && (getTextValue() == null || getTextValue().length() == 0)) {
            return;
        }

        // Set tabs
        StringBuffer elementBuffer = new StringBuffer();
        for (int i = 0; i < tab; ++i) {
            elementBuffer.append("  ");
        }

        // The flag records whether the element was opened with ">" and so needs a closing tag; a
        // text value counts as well as children.
        boolean hasChildren = false;
        elementBuffer.append("<").append(getName());
        for (Iterator<String> it = getParamNames(); it.hasNext();) {
            String name = it.next();
            String value = m_propertiesMap.get(name);
            // Parameters with null values are left out; values are escaped by XMLUtils.
            if (value != null) {
                elementBuffer.append(" ").append(name).append("=\"").append(XMLUtils.escapeXML(value, false, true)).append("\"");
            }
        }

        Iterator<Config> childrenIt = m_children.iterator();
        // Example: a node "db" with host="h" and one child that is itself empty: the child writes
        // nothing, but since the list is not empty this writes <db host="h">, a line break, then
        // </db>; with no child at all it writes <db host="h"/>.
        if (childrenIt.hasNext() || (getTextValue() != null && getTextValue().length() > 0)) {
            if (!hasChildren) {
                elementBuffer.append(">").append(System.getProperty("line.separator"));
            }
            hasChildren = true;
        }

        // Add CDATA
        if (getTextValue() != null && getTextValue().length() > 0) {
            for (int i = 0; i < tab + 1; ++i) {
                elementBuffer.append("  ");
            }
            // The text is written as it is between CDATA markers, on its own line one level
            // deeper.
            elementBuffer.append("<![CDATA[");
            elementBuffer.append(getTextValue());
            elementBuffer.append("]]>");
            elementBuffer.append(System.getProperty("line.separator"));
        }

        // Add children
        while (childrenIt.hasNext()) {
            SimpleXMLConfig cfg = (SimpleXMLConfig) childrenIt.next();
            if (cfg != null) {
                cfg.configToString(elementBuffer, tab + 1);
            } else {
                // Because this node is built in its own buffer and appended to buf only at the
                // end, a null child anywhere below means nothing of this node reaches buf.
                throw new ConfigException("An empty node has been encountered in the config.");
            }
        }

        // Add closing element
        if (hasChildren) {
            for (int i = 0; i < tab; ++i) {
                elementBuffer.append("  ");
            }
            elementBuffer.append("</").append(getName()).append(">").append(System.getProperty("line.separator"));
        } else {
            elementBuffer.append("/>").append(System.getProperty("line.separator"));
        }

        String elementString = elementBuffer.toString();
        buf.append(elementString);
    }


    /**
     * Returns the map of this node's parameter names and values, in insertion order.
     *
     * @return The map containing parameter names and values mapped to each name.
     */
    public Map<String, String> getPropertiesMap() {
        return m_propertiesMap;
    }


    /**
     * Follows the first child matching each token and creates a child where none matches, so it
     * never returns null; an empty tokenizer returns this node.
     */
    private SimpleXMLConfig X_createConfigFromPath(StringTokenizer tok) {
        if (!tok.hasMoreTokens()) {
            return this;
        }

        String name = tok.nextToken();
        Iterator<Config> it = m_children.iterator();
        while (it.hasNext()) {
            SimpleXMLConfig config = (SimpleXMLConfig) it.next();
            if (config.getName().equals(name)) {
                return config.X_createConfigFromPath(tok);
            }
        }

        // We have to create a child in this config for the specified subconfig.
        SimpleXMLConfig child = new SimpleXMLConfig(name);
        m_children.add(child);
        return child.X_createConfigFromPath(tok);
    }


    /**
     * Unlike the create variant, this backtracks: if the first child named "a" lacks the rest of
     * the path, later siblings named "a" are tried. With two "a" children where only the second
     * has "b", the path a/b returns the second one's b.
     */
    private SimpleXMLConfig X_getConfigFromPath(StringTokenizer tok) {
        if (!tok.hasMoreTokens()) {
            return this;
        }

        String name = tok.nextToken();
        Iterator<Config> it = m_children.iterator();
        while (it.hasNext()) {
            SimpleXMLConfig config = (SimpleXMLConfig) it.next();
            if (config.getName().equals(name)) {
                SimpleXMLConfig returnConfig = config.X_getConfigFromPath(tok);
                if (returnConfig != null) {
                    return returnConfig;
                }
            }
        }

        return null;
    }


    /**
     * With a separator the last segment is dropped and the rest is walked, so "a/b/c" looks up a
     * and then b; without one, only direct children are searched.
     */
    private SimpleXMLConfig X_getConfigFromPath(String parameterName) {
        if (parameterName.indexOf(SEPARATOR.charAt(0)) != -1) {
            StringTokenizer tok = new StringTokenizer(X_removePropertyName(parameterName), SEPARATOR);
            return X_getConfigFromPath(tok);
        } else {
            Iterator<Config> it = m_children.iterator();
            while (it.hasNext()) {
                SimpleXMLConfig config = (SimpleXMLConfig) it.next();
                if (config.getName().equals(parameterName)) {
                    return config;
                }
            }

            return null;
        }
    }


    /**
     * "a/b/c" gives "c"; a name without a separator is returned whole; a trailing separator gives
     * "".
     */
    private String X_getPropertyName(String name) {
        int index = name.lastIndexOf(SEPARATOR);
        if (index == -1) {
            return name;
        } else {
            return name.substring(index + 1);
        }
    }


    /**
     * Turns off resolution of external entities and DTDs; parsers lacking these features are left as they are.
     */
    private static void X_disableExternalEntities(SAXParserFactory spf) {
        try {
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException | SAXException e) {
            // feature not supported by this parser
        }
    }


    /**
     * Makes the shared parser on first use. The class lock lets two first loads make only one.
     */
    private static synchronized void X_createSharedParser()
            throws ParserConfigurationException, SAXException {
        // Created once and never replaced, so every load locks on the same object.
        if (s_sp == null) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            X_disableExternalEntities(spf);
            s_sp = spf.newSAXParser();
        }
    }


    /**
     * Parses the file at the given path with the shared parser, as load(InputSource) does, and
     * adds to the current content.
     */
    private void X_loadConfigFromFile(String fileName) throws GHException {
        if (fileName == null) {
            throw new GHException("The filename has not been specified.");
        }

        File file = new File(fileName);
        try {
            X_createSharedParser();
            synchronized (s_sp) {
                XMLReader xmlReader = s_sp.getXMLReader();
                xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", m_handler);

                s_sp.parse(file, m_handler);
            }
            // Unlike load(InputSource), the restoring step runs after the lock is released; it
            // touches only this tree.
            handleInvalidXMLCharacters(this, false);
        } catch (FileNotFoundException fnfe) {
            throw new GHException("The file \"" + file.getAbsolutePath() + "\" cannot be found.");
        } catch (ParserConfigurationException e) {
            throw new GHException("Errors occurred while creating the XML parser - " + e.getMessage());
        } catch (SAXException e) {
            throw new GHException("Errors occurred while parsing the XML file - " + e.getMessage());
        } catch (IOException e) {
            throw new GHException("Errors occurred while opening the XML file - " + e.getMessage());
        }
    }


    /**
     * A null path writes nothing. FileOutputStream creates or truncates the file before
     * saveToStream starts, and the stream is closed in finally, even when writing fails.
     */
    private void X_saveToFile(String path) throws GHException {
        if(path == null) {
            return;
        }

        OutputStream os = null;
        try {
            os = new FileOutputStream(path);
            this.saveToStream(os);
        }catch (FileNotFoundException e) {
            if (m_fileName != null) {
                throw new GHException("The file \"" + path + "\"");
            } else {
                throw new GHException("The filename is invalid - filename is null. " + e.getMessage());
            }
        }catch (GHException e) {
            // Errors from saveToStream are wrapped again, with the file name when one is set.
            if (m_fileName != null) {
                throw new GHException("The file \"" + m_fileName + "\" cannot be written to. " + e.getMessage());
            } else {
                throw new GHException("The file cannot be written to since the filename is null.");
            }
        }catch (Exception e) {
            throw new GHException("Errors occurred while saving the file: " + e.getMessage());
        }finally {
            if(os != null){
                try {
                    os.close();
                } catch (IOException e) {}
            }
        }
    }


    private void X_loadConfigFromString(String xml) throws GHException {
        if (xml == null) {
            throw new GHException("No XML has been specified.");
        }

        // Read as characters, so the declared encoding cannot garble the text.
        load(xml);
    }


    private String X_removePropertyName(String name) {
        int index = name.lastIndexOf(SEPARATOR);
        if (index == -1) {
            return null;
        } else {
            return name.substring(0, index);
        }
    }


    /**
     * Falls back to the superclass's toString if serialising fails, so this never throws
     * GHException.
     */
    @Override
    public String toString() {
        try {
            return X_toString(true);
        } catch (Exception e) {
            return super.toString();
        }
    }


    /**
     * The header names the same encoding that saveToStream uses for bytes. A line separator is
     * written even without the header, so the output always starts with one.
     */
    private String X_toString(boolean printHeader) throws GHException {
        StringBuffer buf = new StringBuffer();
        if (printHeader) {
            buf.append("<?xml version=\"1.0\" encoding=\"");
            buf.append(XMLEncoding.getEncoding());
            buf.append("\"?>");
        }

        buf.append(System.getProperty("line.separator"));
        configToString(buf, 0);

        return buf.toString();
    }


    /**
     * Builds the tree during one parse: m_currentConfig is the open element, moving down on
     * startElement and back up through m_parent on endElement.
     */
    class SAXHandler
    extends DefaultHandler
    implements LexicalHandler {
        private StringBuffer m_cdataBuffer = null;
        private SimpleXMLConfig m_currentConfig = null;


        @Override
        public void startDocument() {
            // Each document starts again at the root, even after a load that failed midway.
            m_currentConfig = null;
        }


        @Override
        public void endElement(String uri, String localName, String qName) {
            m_currentConfig = m_currentConfig.m_parent;
        }


        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            // The first element names this node itself instead of creating a child, so the
            // document's root element becomes this node.
            if (m_currentConfig == null) {
                SimpleXMLConfig.this.setName(qName);
                m_currentConfig = SimpleXMLConfig.this;
            } else {
                SimpleXMLConfig config;
                try {
                    // createNew lets a subclass build children of its own type; if that fails, a
                    // plain SimpleXMLConfig is used.
                    config = (SimpleXMLConfig) SimpleXMLConfig.this.createNew();
                } catch (Exception e) {
                    config = new SimpleXMLConfig();
                }

                config.setName(qName);
                m_currentConfig.setChild(config);
                config.m_parent = m_currentConfig;
                m_currentConfig = config;
            }
            // Attributes go straight into the map under their qualified names, without the path
            // handling of setConfigString, so a name with a slash is stored as it is; a key that
            // already exists is overwritten.
            for (int i = 0; i < atts.getLength(); ++i) {
                m_currentConfig.m_propertiesMap.put(atts.getQName(i), atts.getValue(i));
            }
        }


        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Character data is kept only between startCDATA and endCDATA; plain text inside
            // elements, such as whitespace, is dropped.
            if (m_cdataBuffer != null) {
                m_cdataBuffer.append(ch, start, length);
            }
        }



        @Override
        public void endCDATA() throws SAXException {
            if (m_cdataBuffer != null) {
                // Each CDATA section replaces the text value, so when an element has two sections
                // the last one remains.
                m_currentConfig.setTextValue(m_cdataBuffer.toString());
            }
            m_cdataBuffer = null;
        }



        public void endDTD() throws SAXException {
        }



        public void endEntity(String name) throws SAXException {
        }


        @Override
        public void comment(char[] ch, int start, int length) throws SAXException {
            // comments are ignored.
        }


        @Override
        public void startCDATA() throws SAXException {
            m_cdataBuffer = new StringBuffer();
        }


        public void startDTD(String name, String publicId, String systemId) throws SAXException {
        }


        public void startEntity(String name) throws SAXException {
        }

    }

    /**
     * Copies a DOM element into config recursively, using local names where nodes have them, so
     * namespace prefixes are dropped. Attributes go through set rather than straight into the map,
     * and the children made here get no m_parent link.
     */
    private static void X_populateConfig(SimpleXMLConfig config, Node node ) {
        // getLocalName is null for nodes built without namespace support; their node name is used
        // then.
        config.setName(node.getLocalName() != null ? node.getLocalName() : node.getNodeName());

        NamedNodeMap map = node.getAttributes() ;
        for(int i = 0; map != null && i < map.getLength(); i ++) {
            Node attrib = map.item(i);
            config.set(attrib.getLocalName() != null ? attrib.getLocalName() : attrib.getNodeName(),
                    attrib.getNodeValue()) ;
        }

        NodeList list = node.getChildNodes();
        for(int i = 0; list != null && i < list.getLength(); i++) {
            Node item = list.item(i);
            if(item.getNodeType() == Node.CDATA_SECTION_NODE) {
                // As in the SAX path, a later CDATA section overwrites an earlier one.
                config.setTextValue(((CDATASection)item).getTextContent()) ;
            } else if (item.getNodeType() == Node.TEXT_NODE) {
                // could be spaces between config nodes
            } else if (item.getNodeType() == Node.ELEMENT_NODE) {
                // Comments and processing instructions are skipped.
                SimpleXMLConfig childConf = new SimpleXMLConfig() ;
                X_populateConfig(childConf, list.item(i));
                config.setChild(childConf);
            }
        }
    }

    /**
     * No file name or XML string is kept on the new tree, so reload does nothing on it.
     */
    public static SimpleXMLConfig create(Node rootNode) {
        SimpleXMLConfig config = new SimpleXMLConfig() ;
        X_populateConfig(config, rootNode);
        return config ;
    }


    /**
     * List.remove uses the equals above, so the first child equal in name, parameters and subtree
     * is removed, which may be a different instance from the one passed.
     */
    @Override
    public boolean removeChild(Config config) {
        return m_children.remove(config);
    }
}
