// Stand-in for the transformation service host's API, which no registry serves.
package com.sap.portal.httpconnectivity.transformationservice;

/** What the host knows of one transformer. */
public interface ITransformerInformation {
    /** Where the transformer is found: for a SAX transformer, its class name. */
    String getLocation();
}
