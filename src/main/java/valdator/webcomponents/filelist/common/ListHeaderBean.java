/*
 * Pairs a list's column titles with the attribute it is sorted by. Both fields start null, and the
 * getters return the stored objects themselves.
 */
package valdator.webcomponents.filelist.common;

import java.util.ArrayList;

/**
 * Header of a list: its column titles (ListHeaderTitleBean) and the attribute it is sorted by.
 */
public class ListHeaderBean {

    /**
     * A raw list. Nothing here checks that its elements are ListHeaderTitleBean objects.
     */
    private ArrayList headerTitleBeans = null;
    private String sortAttribute = null;

    public ArrayList getHeaderTitleBeans() {
        return headerTitleBeans;
    }

    public void setHeaderTitleBeans(ArrayList headerTitleBeans) {
        this.headerTitleBeans = headerTitleBeans;
    }

    public String getSortAttribute() {
        return sortAttribute;
    }

    public void setSortAttribute(String sortAttribute) {
        this.sortAttribute = sortAttribute;
    }
}
