/*
 * Contract every tab or menu condition handler implements. compare gets the object, the folder and
 * the condition's settings and decides whether the condition holds.
 */
package valdator.roiwebui.conditionhandler;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

/**
 * Condition handler of a tab or menu condition: tells whether the condition holds for the object
 * and folder.
 */
public interface ComparatorInterface {

    public boolean compare(GlobalObjectClientBean globalObject, FolderObjectClientBean folder, ConditionBean conditionBean) throws Exception;
}
