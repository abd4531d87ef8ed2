/*
 * Gives edit-mask tabs two services on top of the SessionController: filling path attributes into
 * the form and checking edit rights on an object given by id. Both read objects through the
 * SessionController and write their results only into the form or a message-box forward, so
 * nothing is kept between calls.
 */
package valdator.roiwebui.editmasks.common;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.locking.common.LockHelper;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Helpers shared by the edit-mask tab actions.
 */
public class EditMaskHelper
{
    /**
     * Puts the home path and the current folder path of the mask into the form: attributes
     * homePathId/homePathDisplay (the login user's home folder) and actualPathId/actualPathDisplay
     * (the form's folder), each display text as path of the parent + "/" + name (the repository path
     * when no area folder lies on the way).
     */
    public void handlePathInfos(SessionController sessionController, HttpServletRequest request,
            GenericEditMaskActionForm actionForm) throws Exception
    {
        GlobalObjectClientBean home = null;
        // The profile's home folder is preferred. Any exception while reading it is swallowed and
        // treated as having no home folder.
        try
        {
            PrimaryUserProfileObjectClientBean profile = sessionController.getLoginUser().getPrimaryUserProfile();
            home = profile == null ? null : profile.getHomeFolder();
        }
        catch (Exception e)
        {
            home = null;
        }
        // The fallback looks the folder up by "/Home/" plus the login name. If that also gives
        // null, the home attributes are left unset.
        if (home == null)
        {
            home = sessionController.findGlobalObjectByPath("/Home/" + sessionController.getLoginUser().getName());
        }
        if (home != null)
        {
            actionForm.setAttribute("homePathId", "" + home.getId());
            actionForm.setAttribute("homePathDisplay", getPathDisplay(home, request));
        }
        String folderId = actionForm.getFolderId();
        // A null, empty or "-1" id means there is no current folder, and the actual-path
        // attributes stay unset. Any other non-numeric id makes new Long throw
        // NumberFormatException to the caller.
        if (folderId != null && folderId.length() > 0 && !folderId.equals("-1"))
        {
            GlobalObjectClientBean folder = sessionController.getGlobalObjectById(new Long(folderId));
            if (folder != null)
            {
                actionForm.setAttribute("actualPathId", "" + folder.getId());
                actionForm.setAttribute("actualPathDisplay", getPathDisplay(folder, request));
            }
        }
    }

    private String getPathDisplay(GlobalObjectClientBean folder, HttpServletRequest request) throws Exception
    {
        FolderObjectClientBean[] parents = folder.getParents();
        // Only the first parent is used, so an object with several parents shows its path through
        // that one.
        PathInfoBean pathInfoBean = parents == null || parents.length == 0 ? null : new PathHelper().getPath(parents[0], request);
        if (pathInfoBean == null)
        {
            // no area folder on the way: the repository path
            return folder.getAnyFolderPath();
        }
        // For example, a parent path of "/Projects" and a name of "Specs" give "/Projects/Specs".
        return pathInfoBean.getPath() + "/" + folder.getName();
    }

    /**
     * Returns null when the login user may change the object, else the forward of a message box
     * with the given message key.
     */
    public ActionForward checkObjectEditAccess(HttpServletRequest request, ActionMapping mapping,
            SessionController sessionController, String objectId, String messageKey) throws Exception
    {
        // A null or empty id counts as no object, and that case always ends in the message box.
        GlobalObjectClientBean globalObject = objectId == null || objectId.length() == 0 ? null
                : sessionController.getGlobalObjectById(new Long(objectId));
        // Access is granted only when the object exists and LockHelper allows editing; a missing
        // object also produces the box.
        if (globalObject != null && new LockHelper().checkObjectEditAccess(globalObject)) {
            return null;
        }
        return new MsgBoxHelper(request, mapping).showFunctionIFMsgBox(messageKey);
    }
}
