package com.talnoro.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.utils.systemproperties.XMLEncoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Loading, reading, setting and saving an XML configuration tree.
 */
class SimpleXMLConfigTest
{
    private static final String XML = "<root a=\"1\"><child b=\"2\"><leaf c=\"3\"/></child><child b=\"4\"/>"
            + "<text t=\"x\"><![CDATA[some <text>]]></text></root>";

    @TempDir
    Path m_dir;

    private static int X_count(Iterator<Config> it)
    {
        int count = 0;
        for (; it.hasNext(); it.next())
            count++;
        return count;
    }

    private static void X_assertLoaded(SimpleXMLConfig config)
    {
        assertEquals("root", config.getName());
        assertEquals("1", config.getString("a"));
        assertEquals("2", config.getString("child/b"));
        assertEquals("3", config.getString("child/leaf/c"));
        assertNull(config.getString("child/nothing/c"));
        assertFalse(config.hasParameter("z"));
        assertEquals("some <text>", config.getChild("text").getTextValue());
        assertEquals(2, X_count(config.getChildrenWithName("child")));
        assertEquals(3, X_count(config.getChildren()));
    }

    @Test
    void loadsFromEverySource() throws Exception
    {
        File file = m_dir.resolve("c.xml").toFile();
        Files.write(file.toPath(), XML.getBytes(StandardCharsets.UTF_8));

        SimpleXMLConfig fromString = new SimpleXMLConfig();
        fromString.load(XML);
        X_assertLoaded(fromString);

        SimpleXMLConfig[] others = new SimpleXMLConfig[6];
        for (int i = 0; i < others.length; i++)
            others[i] = new SimpleXMLConfig();
        assertTrue(others[0].setFromXMLString(XML));
        others[1].loadFromFile(file.getPath());
        others[2].loadFromStream(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
        others[3].load(file.toURI());
        others[4].loadFromURI(file.toURI());
        others[5].load(new InputSource(new StringReader(XML)));
        for (SimpleXMLConfig other : others)
        {
            X_assertLoaded(other);
            assertEquals(fromString, other);
        }
        assertFalse(new SimpleXMLConfig().setFromXMLString("<root>"));

        SimpleXMLConfig laterChildDiffers = new SimpleXMLConfig();
        laterChildDiffers.load(XML.replace("b=\"4\"", "b=\"5\""));
        assertFalse(fromString.equals(laterChildDiffers));

        SimpleXMLConfig latin = new SimpleXMLConfig();
        assertTrue(latin.setFromXMLString("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><r v=\"caf\u00e9\"/>"));
        assertEquals("caf\u00e9", latin.getString("v"));
    }

    @Test
    void setsByPathAndSavesWithTheEncodingHeader() throws Exception
    {
        SimpleXMLConfig config = new SimpleXMLConfig("cfg");
        config.setString("x/y/z", "a \"quoted\" & <tagged> 'value'");
        config.set("top", "t");
        SimpleXMLConfig textOnly = new SimpleXMLConfig("note");
        textOnly.setTextValue("some text");
        config.setChild(textOnly);
        assertEquals("y", config.getChild("x/y/z").getName());
        assertEquals("a \"quoted\" & <tagged> 'value'", config.getString("x/y/z"));

        File file = m_dir.resolve("saved.xml").toFile();
        config.saveToFile(file.getPath());
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"), saved);
        SimpleXMLConfig loaded = new SimpleXMLConfig();
        loaded.loadFromFile(file.getPath());
        assertEquals(config, loaded);
        assertEquals(config.getString("x/y/z"), loaded.getString("x/y/z"));
        assertEquals("some text", loaded.getChild("note").getTextValue());

        File uriFile = m_dir.resolve("uri.xml").toFile();
        config.saveToURI(uriFile.toURI());
        SimpleXMLConfig fromUri = new SimpleXMLConfig();
        fromUri.load(uriFile.toURI());
        assertEquals(config, fromUri);

        XMLEncoding.setEncoding("ISO-8859-1");
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            config.saveToStream(out);
            assertTrue(out.toString("ISO-8859-1").startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"));
        }
        finally
        {
            XMLEncoding.setEncoding(XMLEncoding.DEFAULT_ENCODING);
        }

        assertTrue(loaded.removeChild(loaded.getChild("x")));
        assertFalse(loaded.hasParameter("x/y/z"));
    }

    @Test
    void putsBackInvalidCharactersAtTheRootAndInChildren() throws Exception
    {
        SimpleXMLConfig childOnly = new SimpleXMLConfig("cfg");
        childOnly.setString("k/q", "x\u0003y\u0001");
        childOnly.setString("k/m/n", "\u0002\uD83D\uDE00");
        File file = m_dir.resolve("child.xml").toFile();
        childOnly.saveToFile(file.getPath());
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertFalse(saved.contains("\u0003"), saved);
        assertTrue(saved.contains("specialChars"), saved);
        SimpleXMLConfig loaded = new SimpleXMLConfig();
        loaded.loadFromFile(file.getPath());
        assertEquals("x\u0003y\u0001", loaded.getString("k/q"));
        assertEquals("\u0002\uD83D\uDE00", loaded.getString("k/m/n"));

        SimpleXMLConfig both = new SimpleXMLConfig("cfg");
        both.setString("p", "a\u0003bc");
        both.setString("k/q", "\u0001");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        both.saveToStream(out);
        SimpleXMLConfig loadedBoth = new SimpleXMLConfig();
        loadedBoth.load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("a\u0003bc", loadedBoth.getString("p"));
        assertEquals("\u0001", loadedBoth.getString("k/q"));
    }

    @Test
    void reloadReadsTheSourceAgain() throws Exception
    {
        File file = m_dir.resolve("r.xml").toFile();
        Files.write(file.toPath(), "<r><child v=\"1\"/></r>".getBytes(StandardCharsets.UTF_8));
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.setFileName(file.getPath());
        config.reload();
        Files.write(file.toPath(), "<r><child v=\"2\"/></r>".getBytes(StandardCharsets.UTF_8));
        config.reload();
        assertEquals("2", config.getString("child/v"));
        assertEquals(1, X_count(config.getChildren()));

        SimpleXMLConfig fromString = new SimpleXMLConfig();
        fromString.setFromXMLString("<r><child v=\"1\"/></r>");
        fromString.setString("child/v", "changed");
        fromString.reload();
        assertEquals("1", fromString.getString("child/v"));
        assertEquals(1, X_count(fromString.getChildren()));
    }

    @Test
    void buildsFromADomNode() throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(XML)));
        SimpleXMLConfig config = SimpleXMLConfig.create(doc.getDocumentElement());
        X_assertLoaded(config);

        Document plain = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(XML)));
        X_assertLoaded(SimpleXMLConfig.create(plain.getDocumentElement()));
    }
}
