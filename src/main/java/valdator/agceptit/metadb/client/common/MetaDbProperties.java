/*
 * Reads the name of the accessor implementation class from the Roi resource bundle.
 */
package valdator.agceptit.metadb.client.common;

import valdator.commons.utils.ReloadablePropertyResourceBundle;

/**
 * MetaDb settings of the Roi bundle.
 */
public class MetaDbProperties {

    private static final String BUNDLE_NAME = "valdator.roi.properties.Roi";

    /** The class implementing MetaDbAccessorInterface. */
    public String getMetaDbJavaInterface() {
        // The bundle is fetched again on every call rather than being kept in a field, and the
        // cast assumes the lookup returns a ReloadablePropertyResourceBundle.
        ReloadablePropertyResourceBundle property = (ReloadablePropertyResourceBundle) ReloadablePropertyResourceBundle.getResourceBundle(BUNDLE_NAME);
        return property.getString("valdator.agceptit.metadb.JavaInterface");
    }
}
