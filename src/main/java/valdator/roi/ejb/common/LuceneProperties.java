/*
 * Gives the text index tuning values as typed getters, each naming one key below PREFIX and its
 * default. getString asks the session's MetaDb and takes the first value; getInt parses that value
 * as a number. Any failure falls back to the default: no session controller, a MetaDb error, no
 * value, or an unparsable number. Nothing is cached, so every call reads the MetaDb again.
 */
package valdator.roi.ejb.common;

/**
 * Text index settings, read from the MetaDb below
 * MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/; a missing or unreadable
 * entry gives the default.
 */
public class LuceneProperties {

    private static final String PREFIX = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/";

    private SessionController sessionController = null;

    /**
     * Without a session controller every setting has its default.
     */
    public LuceneProperties() {
    }

    public LuceneProperties(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public int getMaxDocumentsByTransaction() {
        return getInt("MaxDocumentsByTransaction", 100);
    }

    public int getBuildIndexBufferdDocuments() {
        return getInt("BuildIndexBufferdDocuments", 100);
    }

    /**
     * Seconds.
     */
    public int getBuildIndexMinWaitTime() {
        return getInt("BuildIndexMinWaitTime", 30);
    }

    /**
     * Seconds.
     */
    public int getBuildIndexMaxWaitTime() {
        return getInt("BuildIndexMaxWaitTime", 300);
    }

    public int getMergeFactor() {
        return getInt("MergeFactor", 10);
    }

    public int getMaxMergeDocs() {
        // The Integer.MAX_VALUE default puts no cap on the documents of a merged segment.
        return getInt("MaxMergeDocs", Integer.MAX_VALUE);
    }

    public int getMaxFieldLength() {
        return getInt("MaxFieldLength", 10000);
    }

    /**
     * The index is optimized when it has more files than this.
     */
    public int getOptimizedFactor() {
        return getInt("OptimizedFactor", 100);
    }

    /**
     * Maximum number of hits of a search; -1 for no limit.
     */
    public int getTextIndexMaxHits() {
        return getInt("TextIndexMaxHits", -1);
    }

    public boolean getTextIndexStoreContent() {
        // Only "true" in any letter case gives true; "yes", "1" or a missing entry give false.
        return "true".equalsIgnoreCase(getString("TextIndexStoreContent", "false"));
    }

    /**
     * Characters that separate the terms of a query.
     */
    public String getSearchDelims() {
        return getString("SearchDelims", " \t\n\r\f()\"");
    }

    /**
     * Comma-separated prefixes put before a term that starts with a wildcard.
     */
    public String getLeftTruncateChars() {
        return getString("LeftTruncateChars", "a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,0,1,2,3,4,5,6,7,8,9");
    }

    /**
     * Block size of the index files in the database, as for content.
     */
    public int getContentTransferBufferSize() {
        // Not read from the MetaDb, so this instance's session controller plays no part here.
        return new DataBaseProperties().getContentTransferBufferSize();
    }

    private int getInt(String name, int defaultValue) {
        int value = defaultValue;
        try {
            // A missing entry gives null, and trim then throws; the catch turns that into the
            // default, just as for "abc". Surrounding blanks are allowed: " 50 " gives 50.
            value = Integer.parseInt(getString(name, null).trim());
        } catch (Exception ex) {
        }
        return value;
    }

    private String getString(String name, String defaultValue) {
        if (sessionController != null) {
            try {
                // Only the first value counts; a null first value is treated like a missing entry.
                String[] values = sessionController.getMetaDbInstance().getSimplePropertyValue(PREFIX + name);
                if (values != null && values.length > 0 && values[0] != null) {
                    return values[0];
                }
            } catch (Throwable t) {
            }
        }
        return defaultValue;
    }
}
