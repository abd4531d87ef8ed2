package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageUtils;

/**
 * Callback of the global object class; the rules every global object follows.
 */
public class GlobalObjectCallBack extends SuperObjectCallBack {

    /**
     * Applies the scope ACL options of the definition (setScopeAcls, deleteScopeAcls,
     * deleteAllScopeAcls) to the object.
     */
    public static void scopeAcls(SessionController sessionController, GlobalObjectClientBean globalObject, GlobalObjectClientBeanDefinition def) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * Gives the object the ACL of its folder or the one named in the definition.
     */
    public void leaveAclToThisObject(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void sendUpdateEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
        new MessageUtils().sendUpdateEvent(clientBean, def);
    }
}
