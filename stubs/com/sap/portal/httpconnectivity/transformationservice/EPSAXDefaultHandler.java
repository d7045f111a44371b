// Stand-in for the transformation service host's API, which no registry serves: only what this
// project calls, plus setParameters, by which the host hands a handler its parameters.
package com.sap.portal.httpconnectivity.transformationservice;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.helpers.XMLFilterImpl;

/**
 * A SAX handler of the transformation service; each event it handles is handed on to the next
 * handler by the super calls of XMLFilterImpl.
 */
public abstract class EPSAXDefaultHandler extends XMLFilterImpl {
    protected Map m_paremetersMap = new HashMap();

    public abstract EPSAXDefaultHandler doClone();

    /** The handler's parameters, each name mapped to its type's name, such as "Integer". */
    public abstract Map getInputProperties();

    public void setParameters(Map parameters) {
        m_paremetersMap = parameters;
    }
}
