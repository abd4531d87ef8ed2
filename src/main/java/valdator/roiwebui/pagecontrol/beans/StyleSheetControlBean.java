/*
 * Pairs a style sheet name with its text, which is held in a StringBuffer.
 */
package valdator.roiwebui.pagecontrol.beans;

/** Named style sheet of the StyleSheetController. */
public class StyleSheetControlBean {
    private String name = null;
    /**
     * Stored and returned as the same buffer, so a caller that appends to the returned value
     * changes the bean's content.
     */
    private StringBuffer styleSheet = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StringBuffer getStyleSheet() {
        return styleSheet;
    }

    public void setStyleSheet(StringBuffer styleSheet) {
        this.styleSheet = styleSheet;
    }
}
