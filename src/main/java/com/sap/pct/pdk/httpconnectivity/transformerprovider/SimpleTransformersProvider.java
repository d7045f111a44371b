/*
 * Supplies the resource bundle used to localize transformers. Its base name comes from the service
 * context property "ResourceBundleName" and is loaded for the requested locale.
 */
package com.sap.pct.pdk.httpconnectivity.transformerprovider;

import com.sap.portal.httpconnectivity.transformationservice.TransformersProvider;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SimpleTransformersProvider extends TransformersProvider{
    public SimpleTransformersProvider(){
        super();
    }
    // getResourceBundle gets called to retrieve resource bundles for transformer localization
    public ResourceBundle getResourceBundle(Locale locale) {
        String resBundleName = m_serviceContext.getPropertyValue("ResourceBundleName");
        if (resBundleName == null)
            return null;
        ResourceBundle bundle = null;
        try {
            // getBundle tries the locale's fallback candidates and the default locale before it
            // throws.
            bundle = ResourceBundle.getBundle(resBundleName, locale);
        } catch (MissingResourceException mre){
        } catch (Exception ex){
        }
        // Null whenever the property is unset or loading failed, so callers must handle null.
        return bundle;
    }
}
