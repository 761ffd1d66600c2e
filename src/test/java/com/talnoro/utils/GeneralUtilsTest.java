/*
 * Checks the static helpers in GeneralUtils: hex and encoding conversion, splitting, word
 * wrapping, properties files, profile paths, system-property parsing, cloning, URI escaping,
 * resource lookup and console prompts. Some tests change global state: the profile path, the
 * test.int system property, COMMAND_LINE_FLAG and System.in. smallerHelpers sets the profile path
 * back to null, and readsCommandLineInput restores the flag and System.in in a finally block.
 * Properties files go to a temporary directory that JUnit creates and removes for each test.
 */
package com.talnoro.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GeneralUtils' own rules.
 */
class GeneralUtilsTest
{
    @TempDir
    File m_dir;

    @Test
    void convertsHexAndEncodings() throws Exception
    {
        // Byte -1 is FF. Output is upper-case, while fromHex also accepts lower-case input.
        byte[] bytes = {0, -1, 16};
        assertEquals("00FF10", GeneralUtils.toHex(bytes));
        assertArrayEquals(bytes, GeneralUtils.fromHex("00ff10"));
        assertArrayEquals(bytes, GeneralUtils.convertHexStringToBytes("00FF10"));
        assertEquals("00FF10", GeneralUtils.convertBytesToHexString(bytes));
        // é encodes in UTF-8 as the two bytes C3 and A9.
        assertEquals("C3A9", GeneralUtils.convertStringToHexString("\u00e9", "UTF-8"));
        assertEquals("\u00e9", GeneralUtils.convertHexStringToString("C3A9", "UTF-8"));
        assertTrue(GeneralUtils.isHexString("ab12"));
        // Odd length and non-hex characters both fail isHexString; the byte conversions throw
        // IllegalArgumentException on the same inputs.
        assertFalse(GeneralUtils.isHexString("ab1"));
        assertFalse(GeneralUtils.isHexString("zz"));

        assertThrows(IllegalArgumentException.class, () -> GeneralUtils.fromHex("abc"));
        assertThrows(IllegalArgumentException.class, () -> GeneralUtils.fromHex("0g"));
        assertThrows(IllegalArgumentException.class, () -> GeneralUtils.convertHexStringToBytes("abc"));
        assertThrows(IllegalArgumentException.class, () -> GeneralUtils.convertHexStringToBytes("0g"));
        // An unknown encoding name is reported as GHException.
        assertThrows(GHException.class, () -> GeneralUtils.convertStringToBytes("x", "no-such-encoding"));
    }

    @Test
    void splitsAndWraps()
    {
        // The leading delimiter yields no empty first element.
        assertEquals(Arrays.asList("test", "tmp.xml"), GeneralUtils.splitString("/test/tmp.xml", "/"));
        // Quotes protect delimiters and stay in the piece. An unclosed quote takes the rest of the
        // text.
        assertEquals(Arrays.asList("a", "\"b,c\"", "d"), GeneralUtils.splitString("a,\"b,c\",d", ",", "\""));
        assertEquals(Arrays.asList("a", "\"b,c"), GeneralUtils.splitString("a,\"b,c", ",", "\""));

        // Lines break at spaces within the width, and every line ends with a newline. A word
        // longer than the width is cut every 3 characters.
        assertEquals("hello\nworld\n", GeneralUtils.wordwrapText("hello world", 5));
        assertEquals("abc\ndef\ngh\n", GeneralUtils.wordwrapText("abcdefgh", 3));
        // The tab after a comes out as three spaces, and the empty line is kept.
        assertEquals("a   b\n\nc\n", GeneralUtils.wordwrapText("a\tb\n\nc", 10));
    }

    @Test
    void storesAndReadsProperties()
    {
        String file = new File(m_dir, "p.properties").getPath();
        Properties properties = new Properties();
        properties.setProperty("key", "value = 1");
        // Writes the file, then reads it back equal, including a value that contains " = ".
        GeneralUtils.closeProperties(file, properties, "title");
        assertEquals(properties, GeneralUtils.openProperties(file));
        // A missing file reads as empty Properties rather than throwing.
        assertTrue(GeneralUtils.openProperties(new File(m_dir, "none").getPath()).isEmpty());
    }

    @Test
    void smallerHelpers()
    {
        GeneralUtils.setProfilePath("prof");
        // The name is joined to the profile path with the platform separator. An empty name gives
        // null, and with no profile path the name comes back unchanged.
        assertEquals("prof" + File.separatorChar + "a.xml", GeneralUtils.createProfilePath("a.xml"));
        assertNull(GeneralUtils.createProfilePath(""));
        GeneralUtils.setProfilePath(null);
        assertEquals("a.xml", GeneralUtils.createProfilePath("a.xml"));

        System.setProperty("test.int", "12");
        assertEquals(12, GeneralUtils.getSystemPropertyInt("test.int", 3));
        System.setProperty("test.int", "12x");
        // A value that does not parse as an int falls back to the default, 3.
        assertEquals(3, GeneralUtils.getSystemPropertyInt("test.int", 3));

        ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
        // The clone compares equal but is a different object.
        Object clone = GeneralUtils.cloneObject(list);
        assertEquals(list, clone);
        assertNotSame(list, clone);

        // Space, #, { and } become %20, %23, %7B and %7D, and formatURIString reverses the
        // escaping.
        assertEquals("a%20b%231%7Bx%7D", GeneralUtils.processURIString("a b#1{x}"));
        assertEquals("a b#1{x}", GeneralUtils.formatURIString(GeneralUtils.processURIString("a b#1{x}")));

        assertTrue(GeneralUtils.getResourceURL("xml/note.xsd").toString().endsWith("xml/note.xsd"));
        // A resource missing from the classpath gives null.
        assertNull(GeneralUtils.getResourceURL("xml/none.xsd"));
        assertTrue(GeneralUtils.isWindowsPlatform() || GeneralUtils.isUnixPlatform());
    }

    @Test
    void readsCommandLineInput()
    {
        InputStream in = System.in;
        // With COMMAND_LINE_FLAG set, the prompts below read their answer from System.in, which is
        // swapped for fixed input each time.
        GeneralUtils.COMMAND_LINE_FLAG = true;
        try
        {
            System.setIn(new ByteArrayInputStream("Bob\n".getBytes(StandardCharsets.UTF_8)));
            // One line is read without its newline. For showConfirm, "y" gives YES_OPTION and "n"
            // gives NO_OPTION.
            assertEquals("Bob", GeneralUtils.showInputString("Name?", null));
            System.setIn(new ByteArrayInputStream("y\n".getBytes(StandardCharsets.UTF_8)));
            assertEquals(GeneralUtils.YES_OPTION, GeneralUtils.showConfirm("Go on?", "Confirm", null));
            System.setIn(new ByteArrayInputStream("n\n".getBytes(StandardCharsets.UTF_8)));
            assertEquals(GeneralUtils.NO_OPTION, GeneralUtils.showConfirm("Go on?", "Confirm", null));
        }
        finally
        {
            // The static flag and System.in are restored even when an assertion fails, so other
            // tests are not affected.
            GeneralUtils.COMMAND_LINE_FLAG = false;
            System.setIn(in);
        }
    }
}
