/*
 * Response echoing the entry's lookup together with its value. Unlike the create and update
 * requests, entryValue here is a single string, not an array. entryDataType uses the same codes
 * (1, 64, 4096, 8192) and tells how to read that string.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Value and data type of a MetaDb property entry.
 */
public class GetPropertyValueResponseBean extends DynaGenericResponseBean {

    private MetaDbObjectLookupBean metaDbObject;
    private String entryValue;
    private long entryDataType;

    public MetaDbObjectLookupBean getMetaDbObject() {
        return metaDbObject;
    }

    public void setMetaDbObject(MetaDbObjectLookupBean metaDbObject) {
        this.metaDbObject = metaDbObject;
    }

    public String getEntryValue() {
        return entryValue;
    }

    public void setEntryValue(String entryValue) {
        this.entryValue = entryValue;
    }

    public long getEntryDataType() {
        return entryDataType;
    }

    public void setEntryDataType(long entryDataType) {
        this.entryDataType = entryDataType;
    }
}
