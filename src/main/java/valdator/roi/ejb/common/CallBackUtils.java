/*
 * Maps a repository class id to a callback instance, using a static cache of the resolved callback
 * class per class id. On a miss it walks the class hierarchy from the session controller and
 * derives candidate callback class names from each entry's CLIENTBEAN attribute. The first
 * candidate that exists and extends SuperObjectCallBack wins; otherwise SuperObjectCallBack itself
 * is used. Every call returns a fresh instance of the cached class.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.callback.SuperObjectCallBack;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Finds the callback of a repository class. The callback of a client bean
 * a.b.client.beans.XClientBean is a.b.callback.CustomXCallBack, else a.b.callback.XCallBack; a
 * class without one takes its superclass's callback, the last resort is SuperObjectCallBack.
 */
public class CallBackUtils {

    /** Callback class by class id. */
    private static Hashtable callBackClasses = new Hashtable();

    /**
     * Walks the hierarchy in the order getClassHierarchy returns it and stops at the first entry
     * that yields a usable class. Entries with a blank or missing CLIENTBEAN are skipped.
     */
    public SuperObjectCallBack getCallBackFromClassId(SessionController sessionController, Long classId) throws Exception {
        Class callBackClass = (Class) callBackClasses.get(classId);
        if (callBackClass == null) {
            Vector hierarchy = sessionController.getClassObject(classId).getClassHierarchy(sessionController);
            for (int i = 0; i < hierarchy.size() && callBackClass == null; i++) {
                String clientBean = ((ClassObjectClientBean) hierarchy.elementAt(i)).getAttribute("CLIENTBEAN").getString();
                if (clientBean == null || clientBean.trim().length() == 0) {
                    continue;
                }
                clientBean = clientBean.trim();
                int dot = clientBean.lastIndexOf('.');
                // Example: "a.b.client.beans.FolderClientBean" gives pkg "a.b.callback" and name
                // "FolderCallBack". A package not ending in ".client.beans" is kept unchanged.
                String pkg = clientBean.substring(0, dot).replaceAll("\\.client\\.beans$", ".callback");
                String name = clientBean.substring(dot + 1).replaceAll("ClientBean$", "CallBack");
                // The Custom variant is tried first, so it takes precedence over the plain
                // callback in the same package.
                callBackClass = findClass(pkg + ".Custom" + name);
                if (callBackClass == null) {
                    callBackClass = findClass(pkg + "." + name);
                }
            }
            if (callBackClass == null) {
                callBackClass = SuperObjectCallBack.class;
            }
            // The fallback is cached as well, so later calls for this class id skip the hierarchy
            // walk. The cache is static and shared by all instances.
            callBackClasses.put(classId, callBackClass);
        }
        // newInstance needs a public no-argument constructor on the callback class.
        return (SuperObjectCallBack) callBackClass.newInstance();
    }

    /**
     * Ends the use of the callback got from this instance; callbacks keep no state, so there is
     * nothing to release.
     */
    public void finishCallBack(SessionController sessionController) throws Exception {
    }

    private static Class findClass(String name) {
        try {
            Class c = Class.forName(name);
            // A class that exists but does not extend SuperObjectCallBack counts as not found, so
            // the search goes on with the next candidate.
            return SuperObjectCallBack.class.isAssignableFrom(c) ? c : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
