/*
 * The constructor sets every field and only getters follow, so a changed column needs a new
 * instance. Each title keeps a back reference to its ListHeaderBean, but the constructor does not
 * add the title to that header's list; callers must do that themselves.
 */
package valdator.webcomponents.filelist.common;

/**
 * One column title of a list header: entry attribute, text key, whether the column sorts, width,
 * alignment and a further display flag the list actions pass to the page.
 */
public class ListHeaderTitleBean {

    /**
     * A back reference to the owning header. The constructor stores whatever it is given, null
     * included.
     */
    private ListHeaderBean headerBean = null;
    private String attribute = null;
    private String textKey = null;
    private boolean sortable = false;
    /**
     * Width and alignment are kept as the strings passed in, with no parsing or validation here.
     */
    private String width = null;
    private String align = null;
    private boolean flag = false;

    public ListHeaderTitleBean(ListHeaderBean headerBean, String attribute, String textKey, boolean sortable,
            String width, String align, boolean flag) {
        this.headerBean = headerBean;
        this.attribute = attribute;
        this.textKey = textKey;
        this.sortable = sortable;
        this.width = width;
        this.align = align;
        this.flag = flag;
    }

    public ListHeaderBean getHeaderBean() {
        return headerBean;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getTextKey() {
        return textKey;
    }

    /**
     * Named getSortable rather than isSortable. Bean tools also accept the get form for a boolean
     * property, so "sortable" is still readable.
     */
    public boolean getSortable() {
        return sortable;
    }

    public String getWidth() {
        return width;
    }

    public String getAlign() {
        return align;
    }

    public boolean getFlag() {
        return flag;
    }
}
