/*
 * Static counters and a stop flag shared by searches and the indexer. None of the methods takes a
 * lock, so every read-modify step depends on the caller holding syncer.
 */
package valdator.roi.lucene.ejb.beans;

/**
 * Coordinates the indexer with running searches: counts the searches and lets the indexer stop
 * new ones while it replaces the index. Callers synchronise on syncer.
 */
public class RoiIndexSyncBean {

    public static Object syncer = new Object();

    private static boolean stopSearch = false;
    private static int searchCounter = 0;
    private static int maxSearchCounter = 0;

    public static boolean getStopSearch() {
        return stopSearch;
    }

    public static void setStopSearch(boolean stop) {
        stopSearch = stop;
    }

    /** The number of searches running. */
    public static int getSearchCounter() {
        return searchCounter;
    }

    public static void addSearchCounter() {
        searchCounter++;
    }

    public static void removeSearchCounter() {
        // Stays at 0 when no search is counted, so an unmatched remove cannot drive the count
        // negative.
        if (searchCounter > 0)
            searchCounter--;
    }

    /** The most searches that may run at once; 0 means no limit. */
    public static int getMaxSearchCounter() {
        return maxSearchCounter;
    }
}
