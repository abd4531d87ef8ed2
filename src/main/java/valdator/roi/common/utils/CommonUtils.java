/*
 * Reads per-user settings from MetaDb through the session's MetaDb instance.
 */
package valdator.roi.common.utils;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.SessionController;

import java.util.Vector;

/**
 * Helpers about the logged-in user.
 */
public class CommonUtils {

    /**
     * The ident of the mandator (tenant) of the logged-in user, or null: the MetaDb entry
     * MAIN_GROUP_MANAGEMENT/GROUP/Mandator of the first group of the user that has one.
     */
    public String getMandator(SessionController sessionController) throws Exception {
        MetaDb metaDb = sessionController.getMetaDbInstance();
        // No groups (null) means no mandator; an empty Vector skips the loop and also returns
        // null.
        Vector groups = metaDb.getAllGroupsOfUser();
        if (groups == null) {
            return null;
        }
        int len = groups.size();
        for (int i = 0; i < len; i++) {
            try {
                // Builds one key per group, for example group "Sales" gives
                // "MAIN_GROUP_MANAGEMENT/Sales/Mandator"; an error on one group moves on to the
                // next.
                String[] values = metaDb.getSimplePropertyValue("MAIN_GROUP_MANAGEMENT/" + groups.elementAt(i) + "/Mandator");
                // Null, empty or whitespace-only values are skipped, so a group with "   " does
                // not end the search; " M1 " returns "M1".
                if (values != null && values.length > 0 && values[0] != null && values[0].trim().length() > 0) {
                    return values[0].trim();
                }
            } catch (Exception e) {
                // no mandator for this group
            }
        }
        return null;
    }
}
