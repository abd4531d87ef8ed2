/*
 * Sends events to message topics and, for create and update object events, first records which
 * users should see the change. sendEvent hands a transacted message to
 * RoiTransactionHandler.publishAtCommit and sends directly only when that declines or the message
 * is not transacted. The user list comes from one SQL query over the object's ACL tables; it is
 * filtered by the object's own makeEventAssistance and stored as a bit hash through
 * EventAssistanceUtils. The database work runs under a single static system-user session that
 * every bean instance shares, opened and revived by connect under connectLock.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.EventAssistanceUtils;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.sql.Connection;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean behind ejb/EventAgent: publishes a message to a topic of the JMS provider
 * (MessageUtils.sendThroughEJB). A transacted message goes out when the caller's transaction
 * (RoiTransactionHandler) commits and not at all when it is rolled back; without an open
 * transaction, and when not transacted, it goes out at once. An object create or update event first gives the users who may read the
 * object an event assistance entry (EVENTASSISTANCE, in the caller's transaction).
 */
public class EventAgentEJB implements SessionBean {

    /** The read right of an ACL entry. */
    private static final long READ_RIGHTS = 1;

    /**
     * The users with the rights on the object through its own and scope ACLs, counted as
     * GlobalObjectEJB.checkEffectiveAccess counts them: the owner by the owner rows (USERID 0),
     * any other user by the everybody rows (USERID 999) unless revoked, and by the rows of its id.
     */
    private static final String USERS_WITH_ACCESS =
        "select distinct u.ID from DIRECTORYUSEROBJECT u, GLOBALOBJECT go, ACLOBJECTTABLE aot, ACLUSERTABLE au"
        + " where go.ID = ? and aot.OBJECTID = go.ID and au.ACLID = aot.ACLID and (au.RIGHTS & ?) <> 0"
        + " and ((u.ID = go.OWNER and au.USERID = 0) or (u.ID <> go.OWNER and (au.USERID = u.ID or (au.USERID = 999"
        + " and not exists (select r.ACLID from ACLUSERREVOKE r where r.ACLID = au.ACLID and r.USERID = u.ID)))))";

    /** The system user's session the entries are made with. */
    private static SessionController sessionController = null;
    /**
     * Guards the shared static session, so concurrent calls never open two sessions or read it
     * while it is being replaced.
     */
    private static final Object connectLock = new Object();

    /**
     * The bean keeps no per-instance state, so the lifecycle callbacks have nothing to do.
     */
    public void ejbCreate() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext sc) {
    }

    public void sendEvent(String topicId, MessageBean messageBean, boolean transacted) throws Exception {
        makeEventAssistance(topicId, messageBean);
        // The event assistance entry is written before the publish decision, so it is made in both
        // cases. publishAtCommit returning false, such as with no open transaction, falls through
        // to an immediate send.
        if (!transacted || !RoiTransactionHandler.publishAtCommit(topicId, messageBean)) {
            new MessageUtils().sendThroughEJB(topicId, messageBean, false);
        }
    }

    public void sendEventNotTransacted(String topicId, MessageBean messageBean, boolean transacted) throws Exception {
        makeEventAssistance(topicId, messageBean);
        // Sends at once whatever the transacted argument says.
        new MessageUtils().sendThroughEJB(topicId, messageBean, false);
    }

    /**
     * The event assistance entry of a createObjectListener or updateObjectListener event: unless
     * the event says NoEventAssistanceObject or the object noEventAssistance() (both give way to
     * ForceEventAssistanceObject), every user with read access whom the object's
     * makeEventAssistance(userId) accepts (every such user with ShowAlwaysEA) gets the entry of
     * the object's getEventAssistanceObject(), typed with the topic. A failure only loses the
     * entry, never the event.
     */
    private static void makeEventAssistance(String topicId, MessageBean messageBean) {
        if (!"createObjectListener".equals(topicId) && !"updateObjectListener".equals(topicId)) {
            return;
        }
        // The Force flag overrides both opt-outs: the event's NoEventAssistanceObject flag here
        // and the object's noEventAssistance() below. Only a Long in "value" is taken as an object
        // id. Any other value, or a missing one, ends the method without an entry.
        boolean force = messageBean.getObjectProperty("ForceEventAssistanceObject") != null;
        Object value = messageBean.getObjectProperty("value");
        if ((messageBean.getObjectProperty("NoEventAssistanceObject") != null && !force) || !(value instanceof Long)) {
            return;
        }
        try {
            SessionController sc = connect();
            if (sc == null) {
                return;
            }
            GlobalObjectClientBean object = sc.getGlobalObjectById((Long) value);
            // The entry belongs to whatever object getEventAssistanceObject returns, which may be
            // a different object than the one the event named. Its id, not the event's, is used
            // below.
            object = object == null ? null : object.getEventAssistanceObject();
            if (object == null || (object.noEventAssistance() && !force)) {
                return;
            }
            boolean showAlways = messageBean.getObjectProperty("ShowAlwaysEA") != null;
            ConnectionUtils cu = new ConnectionUtils(sc);
            try {
                Connection conn = cu.getConnection();
                // The two values fill the object id and the rights mask placeholders of
                // USERS_WITH_ACCESS, in that order.
                long[] userIds = GlobalObjectEJB.queryIds(conn, USERS_WITH_ACCESS, new Object[] { object.getId(), new Long(READ_RIGHTS) });
                EventAssistanceUtils eau = new EventAssistanceUtils(conn);
                eau.initBitHash();
                for (int i = 0; i < userIds.length; i++) {
                    if (showAlways || object.makeEventAssistance(new Long(userIds[i]))) {
                        // The user id is narrowed to int for the bit hash.
                        eau.setBitHash((int) userIds[i]);
                    }
                }
                // If no user qualifies, no row is written.
                if (eau.getHashCount() > 0) {
                    EventAssistanceBean eab = new EventAssistanceBean();
                    eab.setId(object.getId());
                    eab.setType(topicId);
                    eab.setClassName(object.getClassName());
                    eau.insertBitHashToDB(eab);
                }
            } finally {
                cu.closeConnection();
            }
        } catch (Exception e) {
            // Errors are only logged here, so a failed lookup or insert never stops the event
            // being sent by the caller.
            System.err.println("EventAgentEJB: no event assistance for " + value + ": " + e);
        }
    }

    /**
     * The system user's session, connected at first use and again when it ended; null while the
     * system user cannot log in (e.g. during the install).
     */
    private static SessionController connect() {
        synchronized (connectLock) {
            try {
                // The first call logs in with the system credentials from RoiProperties. Later
                // calls reuse the session and let it reconnect itself.
                if (sessionController == null) {
                    RoiProperties rp = new RoiProperties();
                    CredentialObject credential = new CredentialObject();
                    credential.setUserName(rp.getRoiSystemUser());
                    credential.setPassWord(rp.getRoiSystemPassword());
                    credential.setModulInfo("EventAgent");
                    sessionController = SessionController.connect(credential, false);
                } else {
                    sessionController.reconnectIfNeeded();
                }
            } catch (Exception e) {
                // Any failure drops the shared session. The next call then tries a fresh login
                // instead of reusing a broken one.
                sessionController = null;
            }
            return sessionController;
        }
    }
}
