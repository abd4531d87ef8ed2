package valdator.roi.metadb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.beans.MetaDbPropertyBundleBean;
import valdator.roi.metadb.beans.MetaDbPropertyEntryBean;

/**
 * Access to the MetaDb objects below /valdator/ngos/MetaDb by property key.
 */
public class MetaDbUtils {

    private SessionController sessionController = null;

    public MetaDbUtils(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /** The MetaDb object of that key, or null. */
    public MetaDbPropertyBean findByPath(String propertyKey, boolean notCached) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** The bundles and entries of a bundle. */
    public MetaDbPropertyBean[] getItems(String propertyKey, MetaDbPropertyBundleBean bundle, boolean notCached) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** The value of an entry as text, read according to its data type. */
    public String replaceStringValue(MetaDbPropertyEntryBean entry, long entryDataType) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** Throws if the bundle already holds another item of the item's name and kind. */
    public boolean hasDuplicatEntry(GlobalObjectClientBean bundle, GlobalObjectClientBean item) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** Reads the whole MetaDb structure into the cache. */
    public void warmupMetaDbStructur(MetaDbUtils metaDbUtils) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
