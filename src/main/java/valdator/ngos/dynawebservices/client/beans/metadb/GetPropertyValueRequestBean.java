/*
 * Request addressing an entry by MetaDbObjectLookupBean. notCached is a plain boolean, so a
 * request that never sets it sends false.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Reads the value of a MetaDb property entry.
 */
public class GetPropertyValueRequestBean extends DynaGenericRequestBean {

    private MetaDbObjectLookupBean metaDbObject;
    private boolean notCached;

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
}
