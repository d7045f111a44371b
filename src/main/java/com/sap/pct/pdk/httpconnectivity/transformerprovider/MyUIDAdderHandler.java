/*
 * Tags every element of a SAX stream with a "UID" attribute holding a running integer, then passes
 * the event on unchanged otherwise. startDocument sets the counter from the "StartUID" parameter,
 * and getInputProperties declares that parameter with type name "Integer".
 */
package com.sap.pct.pdk.httpconnectivity.transformerprovider;

import com.sap.portal.httpconnectivity.transformationservice.EPSAXDefaultHandler;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class MyUIDAdderHandler extends EPSAXDefaultHandler {
    static private final Map mm_inputParameters = new HashMap(10);
    static {
        mm_inputParameters.put("StartUID", "Integer");
    }
    private int m_iUIDCounter = 0;

    public MyUIDAdderHandler() {
        super();
    }

    public EPSAXDefaultHandler doClone() {
        // The clone starts with a fresh counter of 0 rather than copying this one.
        return new MyUIDAdderHandler();
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        AttributesImpl attrs = new AttributesImpl(atts);
        // Copying into AttributesImpl lets the attribute be added without changing the parser's
        // own Attributes. Post-increment gives the first element the start value: StartUID 5
        // yields 5, 6, 7.
        attrs.addAttribute("", "", "UID", "integer", Integer.toString(m_iUIDCounter++));
        super.startElement(uri, localName, qName, attrs);
    }

    public void startDocument() throws SAXException {
        Integer startUid = (Integer)m_paremetersMap.get("StartUID");

        // With no StartUID, the counter is not reset, so a reused instance continues from the
        // previous document.
        if (startUid != null) {
            m_iUIDCounter = startUid.intValue();
        }
        super.startDocument();
    }

    public Map getInputProperties() {
        return mm_inputParameters;
    }
}
