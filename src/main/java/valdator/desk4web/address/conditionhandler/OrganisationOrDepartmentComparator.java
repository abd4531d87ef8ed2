/*
 * Decides whether a condition applies by checking for a department or organisation folder. It
 * passes at once when the given folder is one of these two types. Otherwise it looks through every
 * folder path of the global object, or of the folder when no object is given, for an entry of
 * either type.
 */
package valdator.desk4web.address.conditionhandler;

import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.conditionhandler.ComparatorInterface;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OrganisationOrDepartmentComparator implements ComparatorInterface {

	public boolean compare(GlobalObjectClientBean globalObject, 
			FolderObjectClientBean folder, ConditionBean conditionBean) throws Exception {
		boolean isValid = false;
		if(folder instanceof D4wAddressDepartmentClientBean || folder instanceof D4wAddressOrganisationClientBean) {
			isValid = true;
		}
		else {
			Hashtable allFolders = null;
			// A non-null global object takes precedence, and the folder's own paths are used only
			// when the object is null.
			if(globalObject!=null)
				allFolders = globalObject.getAllFolderPathObjects();
			else
				allFolders = folder.getAllFolderPathObjects();
            Enumeration folderEnum = allFolders.elements();
            while(folderEnum.hasMoreElements()) {
                Vector allFolderObjects = (Vector)folderEnum.nextElement();
                if(allFolderObjects!=null) {
                    int len = allFolderObjects.size();
                    // Each path is scanned from its last element to its first, and the first
                    // department or organisation found ends the scan.
                    for(int i = len-1; i >= 0 ; i--) {
                        GlobalObjectClientBean parentFolder = (GlobalObjectClientBean) allFolderObjects.elementAt(i);
        				if(parentFolder instanceof D4wAddressDepartmentClientBean || parentFolder instanceof D4wAddressOrganisationClientBean) {
        					isValid = true;
        					break;
        				}
        			}
                    // A match on one path is enough, so the remaining paths are skipped.
                    if(isValid)
                    	break;
                }    
            }
		}
		return isValid;
	}
}
