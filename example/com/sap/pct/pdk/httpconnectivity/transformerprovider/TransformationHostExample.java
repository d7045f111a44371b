// Example that plays the transformation service host's part, which is not here: it hands the
// providers their context, runs an XML file through the SAX handler that SaxTransformerProvider
// creates, and prints SimpleTransformersProvider's bundle.
package com.sap.pct.pdk.httpconnectivity.transformerprovider;

import com.sap.portal.httpconnectivity.transformationservice.EPSAXDefaultHandler;
import com.sap.portal.httpconnectivity.transformationservice.ITransformerInformation;
import com.sap.portal.httpconnectivity.transformationservice.ServiceContext;
import com.sap.portal.httpconnectivity.transformationservice.TransformersProvider;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;

/**
 * Plays the host for two providers over one service context that names the Transformers bundle. It
 * asks SaxTransformerProvider for the handler at the location args[1], clones it and gives the
 * clone the command-line parameters. It then chains a namespace-aware parser through the clone
 * into a serializer, so the transformed args[0] goes to standard output. It then prints each
 * key=value of SimpleTransformersProvider's bundle for the default locale.
 */
public class TransformationHostExample {
    /** Usage: args[0] the input XML file, args[1] the transformer's class name, then name=value parameters. */
    public static void main(String[] args) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("ResourceBundleName", "com.sap.pct.pdk.httpconnectivity.transformerprovider.Transformers");
        ServiceContext context = new ServiceContext("TransformationHostExample", properties);

        TransformersProvider saxProvider = new SaxTransformerProvider();
        // init stores the context in the provider, so it must precede getSAXHandler; the test
        // shows an unknown class's error message naming the application from this context.
        saxProvider.init(context);
        final String location = args[1];
        EPSAXDefaultHandler handler = saxProvider.getSAXHandler(new ITransformerInformation() {
            public String getLocation() {
                return location;
            }
        }).doClone();

        Map inputProperties = handler.getInputProperties();
        Map parameters = new HashMap();
        // Parameters start at index 2 because args[0] and args[1] are the file and the class name.
        for (int i = 2; i < args.length; i++) {
            // Each parameter needs an '='; without one indexOf gives -1 and substring(0, -1)
            // throws.
            int eq = args[i].indexOf('=');
            String name = args[i].substring(0, eq);
            // Splits at the first '=', so "a=b=c" gives name "a" and value "b=c".
            String value = args[i].substring(eq + 1);
            // A parameter the handler declares as "Integer" is parsed, so "StartUID=5" becomes
            // Integer 5 and a non-numeric value throws NumberFormatException; any other name stays
            // a String.
            parameters.put(name, "Integer".equals(inputProperties.get(name)) ? (Object) Integer.valueOf(value) : value);
        }
        handler.setParameters(parameters);

        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        // setParent makes handler.parse read through this parser, so events flow parser, handler,
        // serializer.
        handler.setParent(parserFactory.newSAXParser().getXMLReader());
        // An identity TransformerHandler writes the SAX events it receives as XML text.
        TransformerHandler serializer = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
        serializer.setResult(new StreamResult(System.out));
        handler.setContentHandler(serializer);
        handler.parse(new InputSource(new File(args[0]).toURI().toString()));
        // Ends the document's line so the bundle listing starts on its own line.
        System.out.println();

        TransformersProvider bundleProvider = new SimpleTransformersProvider();
        bundleProvider.init(context);
        ResourceBundle bundle = bundleProvider.getResourceBundle(Locale.getDefault());
        // The test shows null when no bundle name is set or the named bundle is not found.
        if (bundle == null) {
            System.out.println("No resource bundle");
            return;
        }
        for (Enumeration keys = bundle.getKeys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            System.out.println(key + "=" + bundle.getString(key));
        }
    }
}
