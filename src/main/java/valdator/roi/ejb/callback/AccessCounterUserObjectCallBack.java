/*
 * Fills in the starting state of a per-user access counter before it is created. The count
 * defaults to 1 and the access date to now, each only when the definition leaves it absent or
 * valueless. After that the inherited internal-object create rules run.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

/**
 * Callback of the per-user access counter: a new counter is made by the user's first access
 * (AccessCounterUtils.setAccessCounter), so it starts at 1 with the access date now unless the
 * definition gives them.
 */
public class AccessCounterUserObjectCallBack extends CustomInternalObjectCallBack {

    public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
        if (isEmpty(def.getAttribute(AccessCounterUserObjectClientBean.ACCESSCOUNTER_ATTRIBUTE))) {
            def.setAttribute(AccessCounterUserObjectClientBean.ACCESSCOUNTER_ATTRIBUTE, AttributeValue.newAttributeValueObject(1L));
        }
        if (isEmpty(def.getAttribute(AccessCounterUserObjectClientBean.LASTACCESSDATE_ATTRIBUTE))) {
            def.setAttribute(AccessCounterUserObjectClientBean.LASTACCESSDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Date()));
        }
        super.executeBeforeCreate(sessionController, def);
    }

    /**
     * Treats both a missing attribute and one whose value is null as empty. An explicitly given
     * count of 0 is therefore kept, while a null-valued count is replaced by 1.
     */
    private static boolean isEmpty(AttributeValue value) {
        return value == null || value.getAttributeValue() == null;
    }
}
