// Stand-in for the transformation service host's API, which no registry serves: the context the
// host hands each provider.
package com.sap.portal.httpconnectivity.transformationservice;

import java.util.Properties;

/** The application a provider belongs to, and the service's properties. */
public class ServiceContext {
    private final String m_applicationName;
    private final Properties m_properties;

    public ServiceContext(String applicationName, Properties properties) {
        m_applicationName = applicationName;
        m_properties = properties;
    }

    public String getApplicationName() {
        return m_applicationName;
    }

    /** The property's value, or null when it is not set. */
    public String getPropertyValue(String name) {
        return m_properties.getProperty(name);
    }
}
