// Stand-in for the transformation service host's API, which no registry serves: only what this
// project calls, plus init, by which the host hands a provider its service context.
package com.sap.portal.httpconnectivity.transformationservice;

import java.util.Locale;
import java.util.ResourceBundle;

/** Hands out the transformers of an application; a provider overrides what it offers. */
public abstract class TransformersProvider {
    protected ServiceContext m_serviceContext;

    public void init(ServiceContext serviceContext) {
        m_serviceContext = serviceContext;
    }

    public EPSAXDefaultHandler getSAXHandler(ITransformerInformation tInfo) throws TransformationServiceException {
        return null;
    }

    public ResourceBundle getResourceBundle(Locale locale) {
        return null;
    }
}
