/*
 * STAND-IN: this is not the outside DTD converter that ValidateDTD was written against, which
 * cannot be had. It keeps only the three members ValidateDTD calls and hands the DTD to XML
 * Schema conversion to Trang (org.relaxng:trang).
 */
package com.dtd2xsd;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.thaiopensource.relaxng.edit.SchemaCollection;
import com.thaiopensource.relaxng.input.dtd.DtdInputFormat;
import com.thaiopensource.relaxng.output.LocalOutputDirectory;
import com.thaiopensource.relaxng.output.xsd.XsdOutputFormat;
import com.thaiopensource.resolver.BasicResolver;
import com.thaiopensource.xml.sax.ErrorHandlerImpl;

/**
 * Converts a DTD to XML Schema.
 */
public class dtd2xsd
{
    private String m_output;

    /**
     * Converts the DTD at once.
     * @param args args[0] is the URL of the DTD.
     */
    public dtd2xsd(String[] args)
    {
        File dir = null;
        try
        {
            dir = Files.createTempDirectory("dtd2xsd").toFile();
            File xsd = new File(dir, "schema.xsd");
            ErrorHandlerImpl errors = new ErrorHandlerImpl(System.err);
            SchemaCollection schemas = new DtdInputFormat().load(args[0], new String[0], "xsd", errors,
                    BasicResolver.getInstance());
            new XsdOutputFormat().output(schemas,
                    new LocalOutputDirectory(schemas.getMainUri(), xsd, ".xsd", "UTF-8", 72, 2),
                    new String[0], "dtd", errors);
            m_output = new String(Files.readAllBytes(xsd.toPath()), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            System.err.println("dtd2xsd: " + e);
            m_output = null;
        }
        finally
        {
            if (dir != null)
            {
                for (File f : dir.listFiles())
                    f.delete();
                dir.delete();
            }
        }
    }

    /**
     * @return true when the conversion worked.
     */
    public boolean isTransformed()
    {
        return m_output != null;
    }

    /**
     * @return The XML Schema text, or null when the conversion failed.
     */
    public String getOutput()
    {
        return m_output;
    }
}
