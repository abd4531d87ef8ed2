/*
 * A list whose entries are built lazily. The constructor sizes it to the source list and fills
 * every slot with null. get builds slot i from sourceList.get(i) through the subclass's
 * getListEntry, runs the display controller of the entry and of its sub-entry, then marks the slot
 * built so it is never rebuilt. The iterator also goes through get, so for-each loops build
 * entries as well. preFill builds a prefix ahead of time; fill builds everything and then drops
 * the null slots.
 */
package valdator.webcomponents.filelist.common;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * List of entry beans built on demand from a source list: the entry at an index is made (and
 * its display controller run) the first time it is read.
 */
public abstract class OpenListArrayList extends ArrayList {

    protected WebContext webContext = null;
    protected ArrayList sourceList = null;
    protected int displayCount = 0;
    protected OpenListInfoBean openListInfoBean = null;
    /**
     * built[i] records that slot i has been built. Its length stays at the source size and is not
     * shifted when fill removes slots.
     */
    private boolean[] built = null;

    public OpenListArrayList(WebContext webContext, ArrayList sourceList, int displayCount, OpenListInfoBean openListInfoBean) {
        // Uses the source size as initial capacity. A null sourceList throws NullPointerException
        // here.
        super(sourceList.size());
        this.webContext = webContext;
        this.sourceList = sourceList;
        this.displayCount = displayCount;
        this.openListInfoBean = openListInfoBean;
        int len = sourceList.size();
        built = new boolean[len];
        for (int i = 0; i < len; i++) {
            // Null placeholders make size() equal the source size before anything is built, so get
            // can use super.set at any index.
            super.add(null);
        }
    }

    /**
     * Builds the entry of a source object; null leaves the position empty.
     */
    public abstract ListEntryBean getListEntry(Object sourceObject, OpenListInfoBean openListInfoBean, int uniqueId);

    /**
     * Builds the first count entries (or all, if there are fewer).
     */
    public void preFill(int count) {
        // Example: preFill(20) on 5 source items builds indexes 0 to 4. A count of 0 or less
        // builds nothing.
        int len = Math.min(count, size());
        for (int i = 0; i < len; i++) {
            get(i);
        }
    }

    /**
     * Builds every entry and leaves out those that are not shown (built as null: an entry
     * controller drops an object without a path, a search shows a main object once), so that
     * the size and the pages count the entries shown.
     */
    public void fill() {
        preFill(size());
        // Removes every null slot. Example: [A, null, B] becomes [A, B], and size drops from 3 to
        // 2. By then every built flag below the old size is true, so the shifted indexes are never
        // rebuilt.
        removeAll(Collections.singleton(null));
    }

    /**
     * Synchronized, so two threads reading the same unbuilt index do not both build it.
     */
    public synchronized Object get(int index) {
        if (index < built.length && !built[index]) {
            // The source index is passed as the uniqueId.
            ListEntryBean entryBean = getListEntry(sourceList.get(index), openListInfoBean, index);
            fillDisplay(entryBean);
            if (entryBean != null) {
                // Only one level of sub-entry gets its display filled; a sub-entry's own sub-entry
                // is not visited.
                fillDisplay(entryBean.getSubEntryBean());
            }
            super.set(index, entryBean);
            built[index] = true;
        }
        return super.get(index);
    }

    public Iterator iterator() {
        return new Iterator() {
            private int pos = 0;

            public boolean hasNext() {
                return pos < size();
            }

            public Object next() {
                if (pos >= size()) {
                    throw new NoSuchElementException();
                }
                // size() is re-read on every step, so the iterator sees the current length.
                return get(pos++);
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    private void fillDisplay(ListEntryBean entryBean) {
        if (entryBean != null && entryBean.getDisplayController() != null) {
            try {
                entryBean.getDisplayController().fillEntryBean(webContext, entryBean);
            } catch (Exception e) {
                // A controller exception is printed and swallowed. The entry stays in the list
                // with whatever fields the controller set before it failed.
                e.printStackTrace(System.err);
            }
        }
    }
}
