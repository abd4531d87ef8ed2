/*
 * Decides whether an object, seen in a folder, meets a list of conditions. Each condition names a
 * comparator class that is loaded and created by reflection, and the results are combined with
 * AND.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.conditionhandler.ComparatorInterface;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import java.util.ArrayList;

public class ConditionHelper {
    /**
     * A null or empty list yields true. Otherwise the first false from a comparator is returned at
     * once. Null entries are skipped, so a list holding only nulls yields false, and a list of
     * [null, passing] yields true. A new comparator instance is made per condition per call,
     * through its no-argument constructor. Class loading or cast failures propagate as exceptions.
     */
    public static boolean checkCondition(ArrayList conditions, GlobalObjectClientBean globalObject, FolderObjectClientBean folderObject)
            throws Exception {
        boolean isValid = true;
        if (conditions != null && conditions.size() > 0) {
            int len = conditions.size();
            isValid = false;
            for (int i = 0; i < len; i++) {
                ConditionBean conditionBean = (ConditionBean) conditions.get(i);
                if (conditionBean != null) {
                    String conditionHandler = conditionBean.getConditionHandler();
                    Class conditionHandlerClass = Class.forName(conditionHandler);
                    ComparatorInterface comparator = (ComparatorInterface) conditionHandlerClass.newInstance();
                    isValid = comparator.compare(globalObject, folderObject, conditionBean);
                    if (isValid == false) {
                        return isValid;
                    }
                }
            }
        }
        return isValid;
    }


}
