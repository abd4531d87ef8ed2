/*
 * Response listing the children as MetaDbObjectLookupBeans, the type the get, list and update
 * requests take.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Items of a MetaDb property bundle.
 */
public class ListPropertyBundleResponseBean extends DynaGenericResponseBean {

    private MetaDbObjectLookupBean[] metaDbObjects;

    public MetaDbObjectLookupBean[] getMetaDbObjects() {
        return metaDbObjects;
    }

    public void setMetaDbObjects(MetaDbObjectLookupBean[] metaDbObjects) {
        this.metaDbObjects = metaDbObjects;
    }
}
