/*
 * Returns the new bundle as a MetaDbObjectLookupBean, which can carry a property key besides the
 * plain lookup fields.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * The created MetaDb property bundle.
 */
public class CreatePropertyBundleResponseBean extends DynaGenericResponseBean {

    private MetaDbObjectLookupBean metaDbObject;

    public MetaDbObjectLookupBean getMetaDbObject() {
        return metaDbObject;
    }

    public void setMetaDbObject(MetaDbObjectLookupBean metaDbObject) {
        this.metaDbObject = metaDbObject;
    }
}
