/*
 * Works on the session's folder tree. createFullpath and createDateFullpath walk from a start
 * folder one name at a time through getFolder, which reuses an existing subfolder or creates one
 * with a FolderObjectSessionFacade. checkNameChars reports bad names through ExceptionUtils. move
 * links the object into the destination before unlinking it from the source. All work runs under
 * the SessionController given at construction.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File-system style operations on folders: name check, creating paths, moving objects.
 */
public class RoiFileSystem {

    /**
     * Characters a folder or object name must not contain.
     */
    public static final String INVALID_NAME_CHARS = "/\\:*?\"<>|";

    private SessionController sessionController = null;

    public RoiFileSystem(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /**
     * Throws a RoiException if the name is empty or contains one of INVALID_NAME_CHARS.
     */
    public void checkNameChars(String name) throws Exception {
        // Null and "" are both rejected before any character is looked at.
        if (name == null || name.length() == 0) {
            ExceptionUtils.handleException("Empty name", "valdator.roi.remote.exception.InvalidName");
        }
        for (int i = 0; i < name.length(); i++) {
            // Each character is looked up in INVALID_NAME_CHARS: "a:b", for example, fails on ':'.
            if (INVALID_NAME_CHARS.indexOf(name.charAt(i)) >= 0) {
                ExceptionUtils.handleException("Invalid character '" + name.charAt(i) + "' in name " + name,
                        "valdator.roi.remote.exception.InvalidName");
            }
        }
    }

    /**
     * The folder at the path, created with all missing folders on the way.
     */
    public FolderObjectClientBean createFullpath(String path) throws Exception {
        FolderObjectClientBean folder = sessionController.getRootFolder();
        // Empty segments from leading, trailing or doubled slashes are skipped, so "/a//b/" walks
        // a, then b. An empty path returns the root folder itself.
        String[] names = path.split("/");
        for (int i = 0; i < names.length; i++) {
            if (names[i].length() > 0) {
                folder = getFolder(folder, names[i], null);
            }
        }
        return folder;
    }

    /**
     * The folder for the date below the base folder (year/month/day, e.g. 2027/03/01), its missing
     * folders created with the ACL, of the folder class the folder above gives.
     */
    public FolderObjectClientBean createDateFullpath(Date date, FolderObjectClientBean baseFolder, AccessControlListObjectClientBean acl) throws Exception {
        // The pattern pads month and day to two digits, so day folders sort in calendar order. The
        // date is formatted in the JVM's default time zone.
        String[] names = new SimpleDateFormat("yyyy/MM/dd").format(date).split("/");
        FolderObjectClientBean folder = baseFolder;
        for (int i = 0; i < names.length; i++) {
            // Every folder created on the way gets the ACL; folders that already exist keep
            // theirs.
            folder = getFolder(folder, names[i], acl);
        }
        return folder;
    }

    /**
     * The folder of that name in the folder, created if missing: of the folder class the folder
     * gives, with the ACL if one is given.
     */
    private FolderObjectClientBean getFolder(FolderObjectClientBean folder, String name, AccessControlListObjectClientBean acl) throws Exception {
        // An item of that name that is not a folder does not count, and a folder of the same name
        // is created beside it.
        GlobalObjectClientBean item = folder.getItem(name);
        if (item instanceof FolderObjectClientBean) {
            return (FolderObjectClientBean) item;
        }
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sessionController);
        facade.setWithTransaction(true);
        // The parent folder supplies the create definition; without one, the facade keeps whatever
        // definition it starts with.
        GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) folder.getFolderObjectCreateDefinition(sessionController, facade);
        if (def != null) {
            facade.setGlobalObjectClientBeanDefinition(def);
        }
        facade.setDestinationFolder(folder);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        if (acl != null) {
            facade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, acl);
        }
        return (FolderObjectClientBean) facade.create();
    }

    /**
     * Moves the object from the source folder into the destination folder.
     */
    public void move(FolderObjectClientBean sourceFolder, FolderObjectClientBean destinationFolder, GlobalObjectClientBean globalObject) throws Exception {
        // Adding first means a failure in the add leaves the object in the source folder. A
        // failure in the removal leaves it in both folders, never in neither.
        destinationFolder.addItem(globalObject);
        sourceFolder.removeItem(globalObject);
    }
}
