/*
 * Same shape as UpdatePropertyBundleRequestBean, but for a group. metaDbGroupObject picks the
 * existing group by property key, path, id, or class name with name, and name and description
 * carry the new texts.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Updates name and description of a MetaDb property group.
 */
public class UpdatePropertyGroupRequestBean extends DynaGenericRequestBean {

    private MetaDbObjectLookupBean metaDbGroupObject;
    private String name;
    private String description;

    public MetaDbObjectLookupBean getMetaDbGroupObject() {
        return metaDbGroupObject;
    }

    public void setMetaDbGroupObject(MetaDbObjectLookupBean metaDbGroupObject) {
        this.metaDbGroupObject = metaDbGroupObject;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
