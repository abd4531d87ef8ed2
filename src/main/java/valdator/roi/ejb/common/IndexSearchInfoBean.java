/*
 * Serializable holder of the hit count of an index search. The count starts at 0 until set.
 */
package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * Extra information of an index search, put before the hits: the number of hits.
 */
public class IndexSearchInfoBean implements Serializable {

    private int searchCount = 0;

    public int getSearchCount() {
        return searchCount;
    }

    public void setSearchCount(int searchCount) {
        this.searchCount = searchCount;
    }
}
