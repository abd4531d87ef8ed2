/*
 * Request with one flag. false, which is also the default, clears the cache without rebuilding it;
 * true also asks for the rebuild.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Clears the MetaDb cache, optionally rebuilding it.
 */
public class ClearCacheRequestBean extends DynaGenericRequestBean {

    private boolean rebuildCache;

    public boolean getRebuildCache() {
        return rebuildCache;
    }

    public void setRebuildCache(boolean rebuildCache) {
        this.rebuildCache = rebuildCache;
    }
}
