/*
 * One quick-search option: its name, the search option it selects, and the translated text to show
 * for it.
 */
package valdator.clientexecute.client.beans;

import java.io.Serializable;

/**
 * One quick-search option with its translated text.
 */
public class QuickSearchItemBean implements Serializable {

    private String name;
    /**
     * Kept apart from name and translation, so the option sent to the search and the text shown
     * can differ.
     */
    private String searchOption;
    private String translation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSearchOption() {
        return searchOption;
    }

    public void setSearchOption(String searchOption) {
        this.searchOption = searchOption;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}
