// Stand-in for the transformation service host's API, which no registry serves.
package com.sap.portal.httpconnectivity.transformationservice;

public class TransformationServiceException extends Exception {
    public TransformationServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
