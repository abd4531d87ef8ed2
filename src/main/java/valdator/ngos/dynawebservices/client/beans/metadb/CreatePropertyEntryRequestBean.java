/*
 * Request for a new entry in destinationFolder. entryValue is an array, so the string-array type
 * (64) can hold several strings. entryDataType takes one of the codes 1, 64, 4096 or 8192, each a
 * distinct power of two. An unset entryDataType stays 0, which matches none of those codes.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Creates a MetaDb property entry (data type 1 string, 64 string array, 4096 content, 8192 encrypted).
 */
public class CreatePropertyEntryRequestBean extends DynaGenericRequestBean {

    private ObjectLookupBean destinationFolder;
    private String name;
    private String description;
    private String[] entryValue;
    private long entryDataType;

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
