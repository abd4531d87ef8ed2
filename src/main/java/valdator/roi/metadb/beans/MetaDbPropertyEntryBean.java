/*
 * Adds to the base bean the ENTRYDATATYPE column, which MetaDbUtils.getValues uses to choose how
 * it reads the value.
 */
package valdator.roi.metadb.beans;

/**
 * A MetaDb property entry with its data type (1 string, 64 string array, 4096 content,
 * 8192 encrypted).
 */
public class MetaDbPropertyEntryBean extends MetaDbPropertyBean {

    private long entryDataType = 0;

    public long getEntryDataType() {
        return entryDataType;
    }

    public void setEntryDataType(long entryDataType) {
        this.entryDataType = entryDataType;
    }
}
