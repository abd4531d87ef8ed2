/*
 * Wraps a listed object with its parent, and reports the parent's area and both class names,
 * turning any failure while reading them into null.
 */
package valdator.roiwebui.list.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;

/** Item of a folder list: the object, its folder and the folder's area. */
public class DefaultFileListItemContainer extends BaseOpenItemContainer {
    public DefaultFileListItemContainer(Object obj, Object parentObj, String displayIdentifier) {
        super(obj, parentObj, displayIdentifier);
        // With a parent that is not a GlobalObjectClientBean, areaName keeps whatever the
        // superclass constructor set.
        if (parentObj instanceof GlobalObjectClientBean) {
            try {
                this.areaName = ((GlobalObjectClientBean) parentObj).getAreaName();
            } catch (Exception e) {
                this.areaName = null;
            }
        }
    }

    /** Class name of the object (also of a role's access control entry); null when it cannot be read. */
    public String getObjectName() {
        try {
            // An object that is not a SuperObjectClientBean fails the cast, and the catch turns
            // that into null as well.
            return ((SuperObjectClientBean) obj).getClassName();
        } catch (Exception e) {
            return null;
        }
    }

    /** Class name of the folder; null without one. */
    public String getParentObjectName() {
        // A null parent fails instanceof too, so it yields null without any call.
        if (parentObj instanceof GlobalObjectClientBean) {
            try {
                return ((GlobalObjectClientBean) parentObj).getClassName();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
