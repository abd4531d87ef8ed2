/*
 * Fills the ACL display fields of a list entry bean from its global object: the ACL name, the
 * scope ACL names, folder, start folder and chain ids for a custom ACL, and a CSS suffix from
 * AclWatchHelper. It does its work only while the bean's ACL is null.
 */
package valdator.roiwebui.list.common;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.CustomAclObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.AclWatchHelper;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;

public class FillAclHelper {
	
	private AreaNameControllerConfigurator configurator = null;
	private WebContext webContext = null;
	private ListEntryBean listEntryBean = null;
	
	public FillAclHelper(WebContext webContext, ListEntryBean listEntryBean, AreaNameControllerConfigurator configurator) {
		this.webContext = webContext;
		this.listEntryBean = listEntryBean;
		this.configurator = configurator;
	}

    /**
     * The entry bean must be a DefaultEntryBean holding a GlobalObjectClientBean.
     */
    public void fillAcl() {
    	DefaultEntryBean entryBean = (DefaultEntryBean)listEntryBean;
    	// Once the ACL is set, including to "" after a failure, later calls do nothing.
    	if (entryBean.getAcl() == null) {
    		try {
    			GlobalObjectClientBean globalObject = (GlobalObjectClientBean)entryBean.getObject();
    			AccessControlListObjectClientBean acl = globalObject.getAcl();
	            // A null ACL throws here, which leads to the catch block and empty fields.
	            entryBean.setAcl(acl.getName());
	            
	            AccessControlListObjectClientBean[] scopeACLs = globalObject.getScopeAcls();
	            // Scope ACL names are stored in array order, and only when the object has a scope
	            // ACL array.
	            if (scopeACLs != null) {
	            	ArrayList scopeACLList = new ArrayList();
	            	int len = scopeACLs.length;
	            	for (int i = 0; i < len; i++) {
	            		scopeACLList.add(scopeACLs[i].getName());
	            	}
	            	entryBean.setScopeACLs(scopeACLList);
	            }
	            
    			if (acl instanceof CustomAclObjectClientBean) {

    				PathHelper pathHelper = new PathHelper();
    				// Only a custom ACL gets a path lookup; its id becomes the folder id, and the
    				// start folder and chain come from the path.
    				PathInfoBean pathInfoBean = pathHelper.getPath(acl, configurator, webContext);

    				entryBean.setAclFolderId("" + acl.getId());
    				entryBean.setAclStartFolderId(pathInfoBean.getStartFolderId());
    				entryBean.setAclChainId(pathInfoBean.getChainId());
    			}
    			else {
    				// Any other ACL type gets empty ids, so the bean holds no path values.
    				entryBean.setAclFolderId("");
    				entryBean.setAclStartFolderId("");
    				entryBean.setAclChainId("");
    			}
    			
    			AclWatchHelper aclWatchHelper = new AclWatchHelper(globalObject.getSessionController());
    			entryBean.setAclFieldCssSuffix(aclWatchHelper.getCssSuffix(globalObject));
    		}
    		catch (Exception e) {
    			// On failure the four ACL fields become empty strings. Scope ACLs and the CSS
    			// suffix keep whatever was set before the failure.
    			entryBean.setAcl("");
    			entryBean.setAclFolderId("");
    			entryBean.setAclStartFolderId("");
    			entryBean.setAclChainId("");
            }
		}
    }



}
