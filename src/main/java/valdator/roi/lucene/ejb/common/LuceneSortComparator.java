/*
 * Compares two hits by parsing their sort fields; for "123" and "45" compare returns -1, so 123
 * sorts first.
 */
package valdator.roi.lucene.ejb.common;

import java.util.Comparator;

/**
 * Orders LuceneResultBeans by their sort field as a number, highest (newest) first. A sort field
 * that is not a number counts as 0.
 */
public class LuceneSortComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        long v1 = toLong(((LuceneResultBean) o1).getSortField());
        long v2 = toLong(((LuceneResultBean) o2).getSortField());
        return v1 < v2 ? 1 : (v1 == v2 ? 0 : -1);
    }

    private long toLong(String value) {
        try {
            // A null field throws inside the try and so also counts as 0, as does blank text.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
