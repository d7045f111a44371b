/*
 * Checks the transformer providers, partly by running the example host with captured standard
 * output. It covers the UIDs MyUIDAdderHandler adds with and without a StartUID parameter, the
 * error for a handler class that cannot be found, and which bundle SimpleTransformersProvider
 * returns. Each test builds fresh providers and contexts, so no state passes between tests.
 */
package com.sap.pct.pdk.httpconnectivity.transformerprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.portal.httpconnectivity.transformationservice.ITransformerInformation;
import com.sap.portal.httpconnectivity.transformationservice.ServiceContext;
import com.sap.portal.httpconnectivity.transformationservice.TransformationServiceException;
import com.sap.portal.httpconnectivity.transformationservice.TransformersProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransformersProvidersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the example host on a document through MyUIDAdderHandler and returns the serialized document. */
    private String transform(String[] parameters) throws Exception {
        File input = tmp.newFile();
        // Three elements, two with attributes, so the expected output shows UIDs appended after
        // existing attributes and on an element that had none.
        Files.write(input.toPath(), "<doc a=\"x\"><item b=\"y\"/><item>text</item></doc>".getBytes(StandardCharsets.UTF_8));
        String[] args = new String[2 + parameters.length];
        args[0] = input.getPath();
        // For a SAX transformer the location is the handler's class name.
        args[1] = MyUIDAdderHandler.class.getName();
        System.arraycopy(parameters, 0, args, 2, parameters.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Standard output is swapped for a UTF-8 buffer and restored in finally, so later tests
        // print normally even if main throws.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            TransformationHostExample.main(args);
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString("UTF-8");
        // Keeps "<doc" through the end of "</doc>" (6 characters), dropping any XML declaration
        // before it and the bundle listing after it.
        return printed.substring(printed.indexOf("<doc"), printed.indexOf("</doc>") + 6);
    }

    @Test
    public void uidAdderNumbersElementsFromStartUid() throws Exception {
        // With StartUID=5 elements are numbered 5, 6, 7 in document order; without parameters
        // numbering starts at 0.
        assertEquals("<doc a=\"x\" UID=\"5\"><item b=\"y\" UID=\"6\"/><item UID=\"7\">text</item></doc>",
                transform(new String[] {"StartUID=5"}));
        assertEquals("<doc a=\"x\" UID=\"0\"><item b=\"y\" UID=\"1\"/><item UID=\"2\">text</item></doc>",
                transform(new String[0]));
    }

    private static TransformersProvider init(TransformersProvider provider, String bundleName) {
        Properties properties = new Properties();
        // With a null name the property stays unset, so getPropertyValue returns null for it.
        if (bundleName != null) {
            properties.setProperty("ResourceBundleName", bundleName);
        }
        provider.init(new ServiceContext("testapp", properties));
        return provider;
    }

    @Test
    public void unknownHandlerClassNamesClassAndApplication() {
        try {
            init(new SaxTransformerProvider(), null).getSAXHandler(new ITransformerInformation() {
                public String getLocation() {
                    return "no.such.Handler";
                }
            });
            // Reached only when getSAXHandler returns instead of throwing.
            fail();
        } catch (TransformationServiceException e) {
            // The message is passed as the assertion text so a failure shows what it said.
            assertTrue(e.getMessage(), e.getMessage().contains("no.such.Handler") && e.getMessage().contains("testapp"));
        }
    }

    @Test
    public void resourceBundleIsTheNamedOneOrNull() {
        assertEquals("First UID", init(new SimpleTransformersProvider(),
                "com.sap.pct.pdk.httpconnectivity.transformerprovider.Transformers").getResourceBundle(Locale.ROOT).getString("StartUID"));
        // Null both when no bundle name is configured and when the named bundle does not exist.
        assertNull(init(new SimpleTransformersProvider(), null).getResourceBundle(Locale.ROOT));
        assertNull(init(new SimpleTransformersProvider(), "no.such.Bundle").getResourceBundle(Locale.ROOT));
    }
}
