/*
 * Reorders a list of ListInfoBeans in place, by value or by translated text, using a Collator for
 * the locale of the WebContext given to the constructor. performSort picks the key, sorts, then
 * reverses for any non-zero direction. Each sort builds a fresh OptionComparator, which reads the
 * WebContext locale at that moment.
 */
package valdator.roiwebui.taglibs.common;

import valdator.roiwebui.common.ListInfoBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Sorts the ListInfoBeans of an option list. Methods: "intern" keeps the list order, "value"
 * sorts by value, "text" by the translated text. Direction 0 is ascending, any other descending.
 */
public class OptionListSortHelper {
    public static final String SORT_INTERN = "intern";
    public static final String SORT_VALUE = "value";
    public static final String SORT_TEXT = "text";

    private WebContext webContext = null;

    public OptionListSortHelper(WebContext webContext) {
        this.webContext = webContext;
    }

    public void performSort(ArrayList optionList, String sortMethod, int sortDirection) {
        if (optionList == null) {
            return;
        }
        // Any other method, including "intern", null or an unknown name, leaves the order as
        // given.
        if (SORT_VALUE.equalsIgnoreCase(sortMethod)) {
            Collections.sort(optionList, new OptionComparator(false));
        } else if (SORT_TEXT.equalsIgnoreCase(sortMethod)) {
            Collections.sort(optionList, new OptionComparator(true));
        }
        // Reversal runs for every method, so "intern" with direction 1 turns [a, b, c] into [c, b,
        // a].
        if (sortDirection != 0) {
            Collections.reverse(optionList);
        }
    }

    private class OptionComparator implements Comparator {
        private boolean byText = false;

        private Locale locale = null;

        private Collator collator = null;

        OptionComparator(boolean byText) {
            this.byText = byText;
            this.locale = webContext == null ? null : webContext.getLocale();
            // A context without a locale collates with the JVM default locale, while the text
            // lookup in getKey still receives the null locale.
            this.collator = Collator.getInstance(locale == null ? Locale.getDefault() : locale);
        }

        public int compare(Object o1, Object o2) {
            return collator.compare(getKey((ListInfoBean) o1), getKey((ListInfoBean) o2));
        }

        private String getKey(ListInfoBean bean) {
            String key = byText ? WebResourcesProperties.getInstance().getText(locale, bean.getText()) : bean.getValue();
            // Null keys compare as the empty string, so entries without a value or text come first
            // before any reversal.
            return key == null ? "" : key;
        }
    }
}
