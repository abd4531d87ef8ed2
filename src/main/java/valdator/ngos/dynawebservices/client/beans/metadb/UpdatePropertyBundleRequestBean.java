/*
 * Request that names the bundle to change by MetaDbObjectLookupBean and carries its new name and
 * description. The bean does not check the fields, and nothing here says what a null text means.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Updates name and description of a MetaDb property bundle.
 */
public class UpdatePropertyBundleRequestBean extends DynaGenericRequestBean {

    private MetaDbObjectLookupBean metaDbBundleObject;
    private String name;
    private String description;

    public MetaDbObjectLookupBean getMetaDbBundleObject() {
        return metaDbBundleObject;
    }

    public void setMetaDbBundleObject(MetaDbObjectLookupBean metaDbBundleObject) {
        this.metaDbBundleObject = metaDbBundleObject;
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
