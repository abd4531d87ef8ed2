/*
 * A serializable holder built once from a search. The cursor position is the only state that
 * changes: next() moves it and getItem() reads it, while the array getters ignore it.
 */
package valdator.roi.search;

import java.io.Serializable;
import java.util.ArrayList;

import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;

/**
 * The result of a search: the objects found, walked with next() and getItem(), the number the
 * select counted, and for distinct searches the rows of distinct values (each an ArrayList of
 * AttributeValues).
 */
public class SearchResultSet implements Serializable {

    private ArrayList items = null;
    private int selectCounter = 0;
    private ArrayList distinctList = null;
    /**
     * Starts at -1, before the first item; next() advances it to at most items.size(), one past
     * the last.
     */
    private int position = -1;

    /** items holds the client beans found; null counts as none. */
    public SearchResultSet(ArrayList items, int selectCounter, ArrayList distinctList) {
        this.items = items == null ? new ArrayList() : items;
        this.selectCounter = selectCounter;
        this.distinctList = distinctList;
    }

    /** Moves to the next item; false once there is none. */
    public boolean next() {
        // Stopping at items.size() keeps position from growing on repeated calls: with two items
        // the calls give true, true, false, false, and position ends at 2.
        if (position < items.size())
            position++;
        return position < items.size();
    }

    public int getSelectCounter() {
        return selectCounter;
    }

    /** The current item, null before the first or after the last next(). */
    public GlobalObjectClientBean getItem() {
        if (position < 0 || position >= items.size())
            return null;
        return (GlobalObjectClientBean) items.get(position);
    }

    /** The items found, null if there are none (the callers test for null). */
    public GlobalObjectClientBean[] getItems() {
        // Every item must be a GlobalObjectClientBean, else toArray throws ArrayStoreException;
        // the same holds for the two typed getters below with their own types.
        return items.size() == 0 ? null : (GlobalObjectClientBean[]) items.toArray(new GlobalObjectClientBean[items.size()]);
    }

    public InternalObjectClientBean[] getItemsInternalObject() {
        return items.size() == 0 ? null : (InternalObjectClientBean[]) items.toArray(new InternalObjectClientBean[items.size()]);
    }

    public DataBaseObjectClientBean[] getItemsDataBaseObject() {
        return items.size() == 0 ? null : (DataBaseObjectClientBean[]) items.toArray(new DataBaseObjectClientBean[items.size()]);
    }

    public ArrayList getDistinctList() {
        return distinctList;
    }
}
