/*
 * Reads and maintains access counters for content objects: one AccessCounterObjectClientBean per
 * content holds the overall count, and AccessCounterUserObjectClientBeans hold one count per
 * content and user. Every lookup runs a SearchClass join of the internal-object class with a
 * counter class, filters on REFERENCEOBJECT and/or ACCESSUSER, and converts the
 * InternalObjectClientBean results to the typed bean with JavaUtil.convertArray. The delete, reset
 * and increment methods are built on these lookups, and setAccessCounter creates a missing
 * per-user record. Read and unread events are not applied here but published as messages to the
 * updateAccessCounterListener topic. The SessionController given to the constructor serves every
 * search, definition and create.
 */
package valdator.roi.ejb.common;

import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBean;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBean;
import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.search.SearchClass;

import java.io.Serializable;
import java.util.Date;

public class AccessCounterUtils implements Serializable {

    /**
     * Set once in the constructor and passed to every SearchClass, new definition and create call
     * below.
     */
    private SessionController sessionController = null;

    /**
     * Constructor
     *
     * @param sessionController
     */
    public AccessCounterUtils(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /**
     * Get an AccessCounterObjectClientBean of a given ContentObjectClientBean (binded connection).
     *
     * @param contentInterface
     * @return AccessCounterObjectClientBean
     * @throws Exception
     */
    public AccessCounterObjectClientBean getAccessCounterObject(ContentInterface contentInterface) throws Exception {
        return getAccessCounterObject(contentInterface.getId());
    }

    /**
     * Looks up the overall counter whose REFERENCEOBJECT equals id. Only element 0 of the
     * converted result is returned, so if several records match, the first one wins. Returns null
     * when nothing matches, and also when handleException returns instead of rethrowing.
     */
    public AccessCounterObjectClientBean getAccessCounterObject(Long id) throws Exception {

        try {
            InternalObjectClientBean[] accb = null;

            SearchClass sc = new SearchClass(this.sessionController);
            sc.setBindOn();

            sc.setClassname(new String[]{InternalObjectClientBean.CLASS_NAME, AccessCounterObjectClientBean.CLASS_NAME});
            // openSearch below names the internal-object class as the result type, so items come
            // back as InternalObjectClientBean and must be converted afterwards.
            sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterObjectClientBean.CLASS_NAME, null);

            sc.setAttributeEQUAL(AccessCounterObjectClientBean.CLASS_NAME, "REFERENCEOBJECT", id, false);
            // Each attribute condition is followed by setSearchClauseAND, and every search in this
            // class uses that same pattern.
            sc.setSearchClauseAND();

            sc.openSearch(InternalObjectClientBean.CLASS_NAME);
            accb = sc.getItemsInternalObject();
            // The search is closed before the null check, so it is released on both the found and
            // the not-found path.
            sc.closeSearch();

            if (accb == null) {
                return null;
            }
            JavaUtil ju = new JavaUtil();

            // convertArray takes the target class by name; the returned array is cast to the typed
            // array before element 0 is taken.
            return ((AccessCounterObjectClientBean[]) ju.convertArray(accb, AccessCounterObjectClientBean.class.getName()))[0];
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
        return null;
    }

    /**
     * Get all AccessCounterUserObjectClientBeans of a given ContentObjectClientBean (binded connection).
     *
     * @param clientBean
     * @return array from AccessCounterUserObjectClientBean
     * @throws Exception
     */
    public AccessCounterUserObjectClientBean[] getAllAccessCounterUserObject(ContentInterface clientBean) throws Exception {

        // Same join over the per-user counters, filtered only on REFERENCEOBJECT, so the result
        // has one record per user who has accessed the content. The whole array is returned, or
        // null if there is none.
        try {
            InternalObjectClientBean[] accb = null;

            SearchClass sc = new SearchClass(this.sessionController);
            sc.setBindOn();
            sc.setClassname(new String[]{InternalObjectClientBean.CLASS_NAME, AccessCounterUserObjectClientBean.CLASS_NAME});
            sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterUserObjectClientBean.CLASS_NAME, null);
            sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "REFERENCEOBJECT", clientBean.getId(), false);
            sc.setSearchClauseAND();
            sc.openSearch(InternalObjectClientBean.CLASS_NAME);
            accb = sc.getItemsInternalObject();
            sc.closeSearch();

            if (accb == null) {
                return null;
            }
            JavaUtil ju = new JavaUtil();

            return (AccessCounterUserObjectClientBean[]) ju.convertArray(accb, AccessCounterUserObjectClientBean.class.getName());
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
        return null;
    }

    /**
     * Moves all AccessCounterUserObjectClientBeans from one content object to another.
     *
     * @param from
     * @param to
     * @throws Exception
     */
    public void moveAccessCounterUserObjects(ContentInterface from, ContentInterface to) throws Exception {

        // Every per-user record of from has its reference set to to. to gets from's last content
        // modify date, once per record and not at all when from has none; to must be a
        // GlobalObjectClientBean or the cast throws.
        AccessCounterUserObjectClientBean[] userAccessCouter = getAllAccessCounterUserObject(from);

        if (userAccessCouter != null) {
            int len = userAccessCouter.length;
            for (int i = 0; i < len; i++) {
                userAccessCouter[i].setReferenceObject((GlobalObjectClientBean) to);
                to.setLastContentModifyDate(from.getLastContentModifyDate());
            }
        }
    }

    /**
     * Get an AccessCounterUserObjectClientBean of a given content and user (binded connection).
     *
     * @param contentInterface
     * @param user
     * @return AccessCounterUserObjectClientBean
     * @throws Exception
     */
    public AccessCounterUserObjectClientBean getAccessCounterUserObject(ContentInterface contentInterface, DirectoryUserObjectClientBean user) throws Exception {
        return this.getAccessCounterUserObject(contentInterface.getId(), user.getId());
    }

    /**
     * Get an AccessCounterUserObjectClientBean of a given contentid and userid (binded connection).
     *
     * @param id
     * @param userId
     * @return AccessCounterUserObjectClientBean
     * @throws Exception
     */
    public AccessCounterUserObjectClientBean getAccessCounterUserObject(Long id, Long userId) throws Exception {

        // Filters on both the content id and the user id and returns the first match, or null when
        // the user has no record for that content.
        try {
            InternalObjectClientBean[] accb = null;

            SearchClass sc = new SearchClass(this.sessionController);
            sc.setBindOn();

            sc.setClassname(new String[]{InternalObjectClientBean.CLASS_NAME, AccessCounterUserObjectClientBean.CLASS_NAME});
            sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterUserObjectClientBean.CLASS_NAME, null);

            sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "REFERENCEOBJECT", id, false);
            sc.setSearchClauseAND();

            sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "ACCESSUSER", userId, false);
            sc.setSearchClauseAND();

            sc.openSearch(InternalObjectClientBean.CLASS_NAME);
            accb = sc.getItemsInternalObject();
            sc.closeSearch();

            if (accb == null) {
                return null;
            }
            JavaUtil ju = new JavaUtil();

            return ((AccessCounterUserObjectClientBean[]) ju.convertArray(accb, AccessCounterUserObjectClientBean.class.getName()))[0];
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
        return null;
    }

    /**
     * Get all AccessCounterUserObjectClientBeans of a given user (binded connection).
     *
     * @param user
     * @return array from AccessCounterUserObjectClientBean
     * @throws Exception
     */
    public AccessCounterUserObjectClientBean[] getAllAccessCounterUserObject(DirectoryUserObjectClientBean user) throws Exception {

        try {
            InternalObjectClientBean[] accb = null;

            SearchClass sc = new SearchClass(this.sessionController);
            sc.setBindOn();
            sc.setClassname(new String[]{InternalObjectClientBean.CLASS_NAME, AccessCounterUserObjectClientBean.CLASS_NAME});
            sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterUserObjectClientBean.CLASS_NAME, null);
            // Here the user bean itself, not its id, is given as the ACCESSUSER value.
            sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "ACCESSUSER", user, false);
            sc.setSearchClauseAND();
            sc.openSearch(InternalObjectClientBean.CLASS_NAME);
            accb = sc.getItemsInternalObject();
            sc.closeSearch();

            if (accb == null) {
                return null;
            }

            JavaUtil ju = new JavaUtil();
            return (AccessCounterUserObjectClientBean[]) ju.convertArray(accb, AccessCounterUserObjectClientBean.class.getName());
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
        return null;
    }

    /**
     * Prueft, ob Benutzer ein Content gelesen hat. (binded connection)
     *
     * @param contentInterface
     * @param user
     * @return true wenn der Benutzer den Inhalt gelesen hat, sonst false
     * @throws Exception
     */
    public boolean hasUserContentRead(ContentInterface contentInterface, DirectoryUserObjectClientBean user) throws Exception {
        // The content counts as read when a per-user record exists whose LASTACCESSDATE is later
        // than the content's last modify date. Example: content modified at time t and last
        // accessed by the user at t-1 gives no match; after an access at t+1 the search matches
        // and the result is true.
        boolean bRet = false;

        try {
            InternalObjectClientBean[] accb = null;

            SearchClass sc = new SearchClass(this.sessionController);
            sc.setBindOn();
            sc.setClassname(new String[]{InternalObjectClientBean.CLASS_NAME, AccessCounterUserObjectClientBean.CLASS_NAME});
            sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterUserObjectClientBean.CLASS_NAME, null);
            sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "ACCESSUSER", user, false);
            sc.setSearchClauseAND();
            sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "REFERENCEOBJECT", contentInterface.getId(), false);
            sc.setSearchClauseAND();
            sc.setAttributeGREATER_THAN(AccessCounterUserObjectClientBean.CLASS_NAME, "LASTACCESSDATE", contentInterface.getLastContentModifyDate(), false);
            sc.setSearchClauseAND();
            sc.openSearch(InternalObjectClientBean.CLASS_NAME);
            accb = sc.getItemsInternalObject();
            sc.closeSearch();

            if (accb == null) {
                // Fallback when nothing matches: if the content watches its last modifier and that
                // modifier's id equals the user's id, the content is treated as read even without
                // a later access.
                if (contentInterface.getUserReadWatchLastModifier() && ((GlobalObjectClientBean) contentInterface).getLastModifier().getId().longValue() == user.getId().longValue()) {
                    bRet = true;
                } else {
                    bRet = false;
                }
            } else {
                bRet = true;
            }

        } catch (Exception e) {
            // When an error is handled and does not propagate, bRet keeps the value it had, which
            // is false unless the true branch had already been reached.
            ExceptionUtils.handleException(e);
        }
        return bRet;
    }

    /**
     * Delete a AccessCounterObjectClientBean of a given ContentObjectClientBean (binded connection).
     *
     * @param clientBean
     * @throws Exception
     */
    public void deleteAccessCounterObject(ContentInterface clientBean) throws Exception {
        AccessCounterObjectClientBean acocb = null;

        // Does nothing when the content has no overall counter record.
        acocb = this.getAccessCounterObject(clientBean.getId());
        if (acocb != null) {
            acocb.delete();
        }
    }

    /**
     * Delete all AccessCounterUserObjectClientBeans of a given ContentObjectClientBean (binded connection).
     *
     * @param clientBean
     * @throws Exception
     */
    public void deleteAllAccessCounterUserObjects(ContentInterface clientBean) throws Exception {
        AccessCounterUserObjectClientBean[] acuocb = null;

        acuocb = this.getAllAccessCounterUserObject(clientBean);
        if (acuocb != null) {
            int len = acuocb.length;
            for (int i = 0; i < len; i++) {
                // Null entries in the converted array are skipped rather than deleted.
                if (acuocb[i] != null) {
                    acuocb[i].delete();
                }
            }
        }
    }

    /**
     * Delete all AccessCounterUserObjectClientBeans of a given DirectoryUserObjectClientBean (binded connection).
     *
     * @param user
     * @throws Exception
     */
    public void deleteAllAccessCounterUserObjects(DirectoryUserObjectClientBean user) throws Exception {
        AccessCounterUserObjectClientBean[] acuocb = null;

        acuocb = this.getAllAccessCounterUserObject(user);
        if (acuocb != null) {
            int len = acuocb.length;
            for (int i = 0; i < len; i++) {
                if (acuocb[i] != null) {
                    acuocb[i].delete();
                }
            }
        }
    }

    /**
     * Updates the AccessCounterObjectClientBean of a given ContentObjectClientBean and, if it exists, updates or creates the AccessCounterUserObjectClientBean of the given AccessUser. (binded connection).
     *
     * @param clientBean
     * @param userId
     * @throws Exception
     */
    public void setAccessCounter(ContentInterface clientBean, Long userId) throws Exception {
        // AccessCounterObjectClientBean
        AccessCounterObjectClientBean acocb = this.getAccessCounterObject(clientBean.getId());
        // Without an overall counter for the content nothing happens, not even for the per-user
        // record. Example: a stored count of 41 becomes 42, with LASTACCESSDATE set to now and
        // LASTACCESSOR set to the user.
        if (acocb != null) {
            // Any exception in the steps below is caught and discarded, so the caller learns
            // nothing of it, and the overall update may already be stored when a later step fails.
            try {
                long lastCounter = acocb.getAccessCounter();
                lastCounter++;

                // Changes are written by taking a new definition from the bean, setting the fields
                // on it and passing it to update.
                AccessCounterObjectClientBeanDefinition acocbDef = (AccessCounterObjectClientBeanDefinition) acocb.getNewDefinition(this.sessionController);
                acocbDef.setLastAccessDate(new Date()); // current date
                acocbDef.setAttribute("LASTACCESSOR", new AttributeValueDirectoryObjectClientBean(userId));
                acocbDef.setAccessCounter(lastCounter);

                acocb.update(acocbDef);

                // AccessCounterUserObjectClientBean
                AccessCounterUserObjectClientBean acuocb = this.getAccessCounterUserObject(clientBean.getId(), userId);
                // An existing per-user record gets the same increment and a new date. Otherwise
                // createAccessCounterUserObject makes one, setting only its reference and its
                // user.
                if (acuocb != null) {
                    lastCounter = acuocb.getAccessCounter();
                    lastCounter++;

                    AccessCounterUserObjectClientBeanDefinition acuocbDef = (AccessCounterUserObjectClientBeanDefinition) acuocb.getNewDefinition(this.sessionController);
                    acuocbDef.setLastAccessDate(new Date()); // current date
                    acuocbDef.setAccessCounter(lastCounter);

                    acuocb.update(acuocbDef);
                } else {
                    this.createAccessCounterUserObject(clientBean.getId(), userId);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reset an AccessCounterUserObjectClientBean of a given ContentObjectClientBean and user (binded connection).
     *
     * @param id
     * @param userId
     * @throws Exception
     */
    public void resetUserAccessCounter(Long id, Long userId) throws Exception {
        // Sets LASTACCESSDATE to the epoch, which is earlier than any later content modify date,
        // so the GREATER_THAN test in hasUserContentRead fails and the content counts as unread
        // again. The counter is still incremented by one.
        AccessCounterUserObjectClientBean acuocb = this.getAccessCounterUserObject(id, userId);
        if (acuocb != null) {
            try {
                long lastCounter = acuocb.getAccessCounter();
                lastCounter++;

                AccessCounterUserObjectClientBeanDefinition acuocbDef = (AccessCounterUserObjectClientBeanDefinition) acuocb.getNewDefinition(this.sessionController);
                acuocbDef.setLastAccessDate(new Date(0)); // wichtig fuer hasUserContentRead-Funktion  
                acuocbDef.setAccessCounter(lastCounter);

                acuocb.update(acuocbDef);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Delete a AccessCounterUserObjectClientBean of a given ContentObjectClientBean and user (binded connection).
     *
     * @param id
     * @param userId
     * @throws Exception
     */
    public void deleteAccessCounterForUser(Long id, Long userId) throws Exception {
        // Does nothing when the user has no record for that content.
        AccessCounterUserObjectClientBean acuocb = this.getAccessCounterUserObject(id, userId);
        if (acuocb != null) {
            acuocb.delete();
        }
    }

    /**
     * Create a new AccessCounterUserObjectClientBean.
     *
     * @param id
     * @param userId
     * @throws Exception
     */
    private void createAccessCounterUserObject(Long id, Long userId) throws Exception {

        try {
            // The record is only created when a global object with that id exists; any failure is
            // printed to standard error and not rethrown.
            GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(id);
            if (gocb != null) {
                AccessCounterUserObjectClientBeanDefinition acuocbDef = new AccessCounterUserObjectClientBeanDefinition(sessionController);
                acuocbDef.setAttribute("REFERENCEOBJECT", new AttributeValueGlobalObjectClientBean(id));
                acuocbDef.setAttribute("ACCESSUSER", new AttributeValueDirectoryObjectClientBean(userId));
                sessionController.createInternalObject(acuocbDef);
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * sendet Lese-EventNachricht an den Topic updateAccessCounterListener
     *
     * @param contentInterface
     * @throws Exception
     */
    public void sendReadEvent(ContentInterface contentInterface) throws Exception {
        // Uses false for ignoreAccessCounterService.
        sendReadEvent(contentInterface, false);
    }

    public void sendReadEvent(ContentInterface contentInterface, boolean ignoreAccessCounterService) throws Exception {
        // The event is built from the object returned by getAccessCounterContentObject, not the
        // one passed in; its id and class name go into the message.
        ContentInterface realContentInterface = contentInterface.getAccessCounterContentObject();

        // The message is only sent when getContentSize(true) returns zero or more; a negative size
        // sends nothing.
        if (realContentInterface.getContentSize(true) >= 0) {

            MessageUtils mu = new MessageUtils();
            MessageBean mb = new MessageBean();
            mb.setObjectProperty("eventType", "updateAccessCounterListener");
            mb.setObjectProperty("value", realContentInterface.getId());
            // Carries the id of the logged-in user of this session, not a user passed by the
            // caller.
            mb.setObjectProperty("user", sessionController.getLoginUserId());
            mb.setObjectProperty("className", ((GlobalObjectClientBean) realContentInterface).getClassName());
            mb.setObjectProperty("ignoreAccessCounterService", new Boolean(ignoreAccessCounterService));
            // Nothing is counted here; the change is carried out by whatever handles messages on
            // this topic.
            mu.publishToTopic("updateAccessCounterListener", mb, true);
        }
    }

    /**
     * sendet Reset-EventNachricht an den Topic updateAccessCounterListener
     *
     * @param contentInterface
     * @throws Exception
     */
    public void sendUnreadEvent(ContentInterface contentInterface) throws Exception {
        sendUnreadEvent(contentInterface, false);
    }

    /**
     * Differs from sendReadEvent only in the eventType resetAccessCounterListener; it is published
     * to the same topic.
     */
    public void sendUnreadEvent(ContentInterface contentInterface, boolean ignoreAccessCounterService) throws Exception {
        ContentInterface realContentInterface = contentInterface.getAccessCounterContentObject();

        if (realContentInterface.getContentSize(true) >= 0) {

            MessageUtils mu = new MessageUtils();
            MessageBean mb = new MessageBean();
            mb.setObjectProperty("eventType", "resetAccessCounterListener");
            mb.setObjectProperty("value", realContentInterface.getId());
            mb.setObjectProperty("user", sessionController.getLoginUserId());
            mb.setObjectProperty("className", ((GlobalObjectClientBean) realContentInterface).getClassName());
            mb.setObjectProperty("ignoreAccessCounterService", new Boolean(ignoreAccessCounterService));
            // Both event kinds share the updateAccessCounterListener topic, so a consumer has to
            // tell them apart by the eventType property.
            mu.publishToTopic("updateAccessCounterListener", mb, true);
        }
    }
}
