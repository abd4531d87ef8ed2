/*
 * Reads web UI defaults from a properties bundle and validates them, falling back to a built-in
 * value when a setting is unusable.
 */
package valdator.roiwebui.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Default settings of the web UI from the bundle valdator.roiwebui.properties.RoiWebUI. */
public class RoiWebUIProperties
{
    private static final String BUNDLE_NAME = "valdator.roiwebui.properties.RoiWebUI";

    private static final String DEFAULT_MAX_LIST_COUNT = "20";

    /**
     * Default number of list entries per page; "20" when the setting is missing or not a positive
     * number.
     */
    public String getMaxListCount()
    {
        // Null when the bundle or key is missing; surrounding spaces are removed.
        String maxListCount = getString("valdator.roiwebui.MaxListCount");
        try {
            // "0" or "-5" become "20". Null or "abc" make parseInt throw, and the catch also gives
            // "20".
            if (Integer.parseInt(maxListCount) <= 0) {
                maxListCount = DEFAULT_MAX_LIST_COUNT;
            }
        } catch (Exception e) {
            maxListCount = DEFAULT_MAX_LIST_COUNT;
        }
        return maxListCount;
    }

    private String getString(String key)
    {
        try {
            // Missing bundle and missing key both give null.
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key).trim();
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
