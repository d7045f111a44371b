/*
 * Builds a SAX handler for a transformer by treating its location as a fully qualified class name.
 * The class is loaded by reflection and a new instance is created through its no-argument
 * constructor on each call, so handlers share no state. Each reflective failure is wrapped in a
 * TransformationServiceException naming the location and the application.
 */
package com.sap.pct.pdk.httpconnectivity.transformerprovider;

import com.sap.portal.httpconnectivity.transformationservice.EPSAXDefaultHandler;
import com.sap.portal.httpconnectivity.transformationservice.ITransformerInformation;
import com.sap.portal.httpconnectivity.transformationservice.TransformationServiceException;
import com.sap.portal.httpconnectivity.transformationservice.TransformersProvider;

public class SaxTransformerProvider extends TransformersProvider  {
    public EPSAXDefaultHandler getSAXHandler(ITransformerInformation tInfo) throws TransformationServiceException {
        Class saxClass;

        try {
             saxClass = Class.forName(tInfo.getLocation());
         } catch (ClassNotFoundException e) {
            throw new TransformationServiceException("Error getting class: "+tInfo.getLocation()+" in "+m_serviceContext.getApplicationName(), e);

        }
        try {
            // A loaded class that is not an EPSAXDefaultHandler fails this cast with an unwrapped
            // ClassCastException.
            return (EPSAXDefaultHandler)saxClass.newInstance();
        }
        catch(InstantiationException ie) {
            // Raised for an abstract class, an interface or a class without a no-argument
            // constructor.
            throw new TransformationServiceException("Error instantiating class: "+tInfo.getLocation()+" in "+m_serviceContext.getApplicationName(), ie );
        }
        catch(IllegalAccessException iae) {
            // Raised when the class or its constructor is not accessible from here.
            throw new TransformationServiceException("No access to class: "+tInfo.getLocation()+" in "+m_serviceContext.getApplicationName(), iae );
        }
    }
}
