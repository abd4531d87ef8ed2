/*
 * Immutable pair set once by its constructor; LuceneSortComparator orders lists of these by the
 * sort field read as a long.
 */
package valdator.roi.lucene.ejb.common;

/**
 * One search hit: the object id and the value it is sorted by (update time in milliseconds).
 */
public class LuceneResultBean {

    private String key = null;
    private String sortField = null;

    public LuceneResultBean(String key, String sortField) {
        this.key = key;
        this.sortField = sortField;
    }

    public String getKey() {
        return key;
    }

    public String getSortField() {
        return sortField;
    }
}
