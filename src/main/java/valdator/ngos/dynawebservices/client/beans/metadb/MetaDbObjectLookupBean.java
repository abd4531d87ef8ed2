/*
 * Adds one string to ObjectLookupBean, so a MetaDb object can be named by property key as well as
 * by path, id, or class name with name.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Lookup of a MetaDb object, additionally by its property key (path below the MetaDb root).
 */
public class MetaDbObjectLookupBean extends ObjectLookupBean {

    private String propertyKey;

    public String getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }
}
