/*
 * Request listing the children of a bundle. metaDbObject names the bundle and notCached works as
 * in GetPropertyValueRequestBean. filterForType starts at 0 like any int field, so an unset filter
 * means all kinds.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Lists a MetaDb bundle (filterForType: 0 all, 1 bundles, 2 entries).
 */
public class ListPropertyBundleRequestBean extends DynaGenericRequestBean {

    private MetaDbObjectLookupBean metaDbObject;
    private boolean notCached;
    private int filterForType;

    public MetaDbObjectLookupBean getMetaDbObject() {
        return metaDbObject;
    }

    public void setMetaDbObject(MetaDbObjectLookupBean metaDbObject) {
        this.metaDbObject = metaDbObject;
    }

    public boolean getNotCached() {
        return notCached;
    }

    public void setNotCached(boolean notCached) {
        this.notCached = notCached;
    }

    public int getFilterForType() {
        return filterForType;
    }

    public void setFilterForType(int filterForType) {
        this.filterForType = filterForType;
    }
}
