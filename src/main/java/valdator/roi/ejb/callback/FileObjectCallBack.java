/*
 * Ties the life cycle of a file object to its stored content and its access counters. On create,
 * content defaults go in before the global defaults, and the object's own access counter is added
 * after the global after-create work. On copy, the content is duplicated and, for history copies,
 * the global step is stopped from copying relation objects. On delete, the global before-delete
 * step runs and then content and counters are removed. The two static counter helpers are shared
 * with FolderDocumentObjectCallBack.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.beans.ContentEJB;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBean;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.AttributeValueGlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

/**
 * Callback of the file object class: a new file gets its content attributes (content id, block
 * size, format by name) and its access counter, a copy gets a copy of the content, a deleted file
 * loses its content and its access counters.
 */
public class FileObjectCallBack extends CustomGlobalObjectCallBack {

    public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
        // Content defaults go in first; the global defaults that super sets afterwards only fill
        // attributes that are still absent.
        ContentEJB.setContentDefaults(sessionController, def);
        super.executeBeforeCreate(sessionController, def);
    }

    public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean currentBean) throws Exception {
        // super runs first, so the object's ACL is recorded and its create event published before
        // its counter is created.
        super.executeAfterCreate(sessionController, def, currentBean);
        createAccessCounterObject(sessionController, currentBean);
    }

    public void executeAfterCopy(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean sourceCopy, SuperObjectClientBean createCopy) throws Exception {
        ContentEJB.copyObjectContent(sessionController, sourceCopy, createCopy);
        // a history copy takes no objects from relations, as in FolderObjectCallBack
        if (def.getSystemOption("ChangeHistoryCopy") != null) {
            def.setSystemOption("NoCopyObjectsFromRelations", "");
        }
        super.executeAfterCopy(sessionController, def, sourceCopy, createCopy);
    }

    public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean currentBean) throws Exception {
        // The global step publishes the delete event before content and counters are removed.
        super.executeBeforeDelete(sessionController, def, currentBean);
        ContentEJB.deleteObjectContent(sessionController, currentBean);
        deleteAccessCounterObjects(sessionController, currentBean);
    }

    /**
     * The access counter of a new content object (ACCESSCOUNTER 0, LASTACCESSDATE Date(0)), which
     * AccessCounterUtils.setAccessCounter counts up; none when the object counts its accesses on
     * another object (getAccessCounterContentObject).
     */
    static void createAccessCounterObject(SessionController sessionController, SuperObjectClientBean bean) throws Exception {
        if (!(bean instanceof ContentInterface)) {
            return;
        }
        ContentInterface counted = ((ContentInterface) bean).getAccessCounterContentObject();
        // Only an object that is its own counted object gets a counter. For example, bean 42 whose
        // counted object is 42 gets one, while bean 42 counting on object 17, or on nothing, gets
        // none.
        if (counted == null || !bean.getId().equals(counted.getId())) {
            return;
        }
        AccessCounterObjectClientBeanDefinition acocbDef = new AccessCounterObjectClientBeanDefinition(sessionController);
        acocbDef.setAttribute(AccessCounterObjectClientBean.REFERENCEOBJECT_ATTRIBUTE, new AttributeValueGlobalObjectClientBean(bean.getId()));
        acocbDef.setAccessCounter(0);
        acocbDef.setLastAccessDate(new Date(0));
        sessionController.createInternalObject(acocbDef);
    }

    /**
     * Removes the access counter of the content object and the counters of its readers.
     */
    static void deleteAccessCounterObjects(SessionController sessionController, SuperObjectClientBean bean) throws Exception {
        // Non-content beans are ignored; the per-user counters are removed before the object's own
        // counter.
        if (bean instanceof ContentInterface) {
            AccessCounterUtils acu = new AccessCounterUtils(sessionController);
            acu.deleteAllAccessCounterUserObjects((ContentInterface) bean);
            acu.deleteAccessCounterObject((ContentInterface) bean);
        }
    }
}
