/*
 * Request for a new group, shaped like the bundle request. destinationFolder is a plain
 * ObjectLookupBean without a property key, and name and description are the new group's texts. The
 * bean checks none of the fields.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Creates a MetaDb property group in a destination folder.
 */
public class CreatePropertyGroupRequestBean extends DynaGenericRequestBean {

    private ObjectLookupBean destinationFolder;
    private String name;
    private String description;

    public ObjectLookupBean getDestinationFolder() {
        return destinationFolder;
    }

    public void setDestinationFolder(ObjectLookupBean destinationFolder) {
        this.destinationFolder = destinationFolder;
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
