/*
 * Returns the created group as a MetaDbObjectLookupBean, the type UpdatePropertyGroupRequestBean
 * takes as metaDbGroupObject.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * The created MetaDb property group.
 */
public class CreatePropertyGroupResponseBean extends DynaGenericResponseBean {

    private MetaDbObjectLookupBean metaDbObject;

    public MetaDbObjectLookupBean getMetaDbObject() {
        return metaDbObject;
    }

    public void setMetaDbObject(MetaDbObjectLookupBean metaDbObject) {
        this.metaDbObject = metaDbObject;
    }
}
