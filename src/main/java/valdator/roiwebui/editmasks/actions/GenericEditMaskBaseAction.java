/*
 * Shared steps of the generic edit-mask actions. They resolve the first edited object and the
 * folder from the form, then filter the mask's configured tabs by the user's parameter access
 * identifiers and by tab conditions. For each tab that passes, a TabInfoBean is added to the form
 * and the tab control bean is returned. Subclasses call these after the session check and before
 * running the tab hooks.
 */
package valdator.roiwebui.editmasks.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ConditionHelper;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.TabInfoBean;
import valdator.roiwebui.pagecontrol.beans.EditMaskControlBean;
import valdator.roiwebui.pagecontrol.beans.EditMaskTabControlBean;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.Action;

/**
 * Common steps of the generic edit-mask actions: the mask named by the form attribute
 * editMaskName (EditMaskController entry of the page control) and the tabs of it the user may see.
 */
public abstract class GenericEditMaskBaseAction extends Action
{
    /**
     * Name of the form attribute that holds the name of the mask to open.
     */
    public static final String EDIT_MASK_NAME = "editMaskName";

    /** Request attribute holding the EditMaskControlBean of the mask. */
    public static final String EDIT_MASK_CONTROL = "editMaskControl";

    /** First object of the form's objectIds; null for a new object. */
    protected GlobalObjectClientBean getFirstObject(GenericEditMaskActionForm actionForm, SessionController sessionController)
            throws Exception
    {
        // Blank or whitespace-only ids mean a new object, so there is nothing to load.
        if (actionForm.getObjectIds() == null || actionForm.getObjectIds().trim().length() == 0)
        {
            return null;
        }
        // Only the first id is used. Empty tokens are skipped, so "12, 15" and ",12" both give 12.
        // A non-numeric first id throws NumberFormatException.
        StringTokenizer tokenizer = new StringTokenizer(actionForm.getObjectIds(), ",");
        return sessionController.getGlobalObjectById(new Long(tokenizer.nextToken().trim()));
    }

    /** The form's folder; null without one. */
    protected FolderObjectClientBean getFolder(GenericEditMaskActionForm actionForm, SessionController sessionController)
            throws Exception
    {
        String folderId = actionForm.getFolderId();
        // "-1" is treated like a missing folder id.
        if (folderId == null || folderId.length() == 0 || folderId.equals("-1"))
        {
            return null;
        }
        GlobalObjectClientBean folder = sessionController.getGlobalObjectById(new Long(folderId));
        // An id of an object that is not a folder also gives null rather than an error.
        return folder instanceof FolderObjectClientBean ? (FolderObjectClientBean) folder : null;
    }

    /**
     * The tab control beans of the mask that the user's parameter access identifiers and the tab
     * conditions allow, in the configured order; each also gets its TabInfoBean in the form.
     */
    protected ArrayList getValidTabs(EditMaskControlBean editMaskControl, GenericEditMaskActionForm actionForm,
            HttpServletRequest request, GlobalObjectClientBean globalObject, FolderObjectClientBean folder) throws Exception
    {
        // Null before login, in which case the identifier check below is skipped and no tab is
        // hidden by it.
        ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(request);
        String openTabName = (String) actionForm.getAttribute("openTabName");
        ArrayList validTabs = new ArrayList();
        ArrayList tabs = editMaskControl.getTabs();
        for (int i = 0; tabs != null && i < tabs.size(); i++)
        {
            EditMaskTabControlBean tabControl = (EditMaskTabControlBean) tabs.get(i);
            // Tabs without an identifier, and blank identifiers (see getHasIdentifier), are never
            // hidden by this check.
            if (tabControl.getParameterAccessIdentifier() != null && accessIdentHelper != null
                    && !accessIdentHelper.getHasIdentifier(tabControl.getParameterAccessIdentifier()))
            {
                continue;
            }
            // Conditions are evaluated with the possibly null object and folder, so new objects
            // and missing folders reach them as null.
            if (!ConditionHelper.checkCondition(tabControl.getConditions(), globalObject, folder))
            {
                continue;
            }
            TabInfoBean tab = new TabInfoBean();
            tab.setTabName(tabControl.getName());
            tab.setTabTextKey(tabControl.getTextKey());
            tab.setTabTile(tabControl.getTabTile());
            tab.setParameterBean(tabControl.getParameterBean());
            // A requested openTabName overrides the configured active flag and matches ignoring
            // case. If it names no valid tab, no tab is active.
            tab.setIsActiveTab(openTabName == null ? tabControl.isTabActive() : openTabName.equalsIgnoreCase(tabControl.getName()));
            // Appended to whatever the form already holds, in configuration order.
            actionForm.addTab(tab);
            validTabs.add(tabControl);
        }
        // Same order as the TabInfoBeans added to the form, so index i refers to the same tab in
        // both.
        return validTabs;
    }
}
