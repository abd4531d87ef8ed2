/*
 * Mirrors CreatePropertyEntryRequestBean, except that the target is metaDbEntryObject, the lookup
 * of an existing entry, instead of a destination folder. entryValue is still an array of strings,
 * and entryDataType takes the same codes (1, 64, 4096, 8192). An unset type stays 0.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Updates a MetaDb property entry (data types as for creation).
 */
public class UpdatePropertyEntryRequestBean extends DynaGenericRequestBean {

    private MetaDbObjectLookupBean metaDbEntryObject;
    private String name;
    private String description;
    private String[] entryValue;
    private long entryDataType;

    public MetaDbObjectLookupBean getMetaDbEntryObject() {
        return metaDbEntryObject;
    }

    public void setMetaDbEntryObject(MetaDbObjectLookupBean metaDbEntryObject) {
        this.metaDbEntryObject = metaDbEntryObject;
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

    public String[] getEntryValue() {
        return entryValue;
    }

    public void setEntryValue(String[] entryValue) {
        this.entryValue = entryValue;
    }

    public long getEntryDataType() {
        return entryDataType;
    }

    public void setEntryDataType(long entryDataType) {
        this.entryDataType = entryDataType;
    }
}
