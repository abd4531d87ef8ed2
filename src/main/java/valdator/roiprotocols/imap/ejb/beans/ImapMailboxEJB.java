/*
 * Loads one mailbox's message list from the database for the logged-in user and returns it as an
 * ImapMailboxBean. getMailbox asks the database interface for SQL shaped by the number of mail
 * class ids, the optional from-date and the admin flag, binds parameters in that same shape, and
 * turns each row into an ImapMessageBean keyed by UID. It then copies the read-only flag, id and
 * name from the folder object fetched through the SessionController. The statement and connection
 * are closed in a finally block, and the timing counters only grow when debug logging is on.
 */
package valdator.roiprotocols.imap.ejb.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roiprotocols.imap.server.ImapSettings;
import valdator.roiprotocols.imap.server.beans.ImapMailboxBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageBean;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

public class ImapMailboxEJB implements SessionBean {

  protected SessionContext	context = null;

  public ImapMailboxEJB() {}
  public void ejbActivate() {}
  public void ejbPassivate() {}
  public void ejbRemove() {}
  public void ejbCreate() {}
  public void setSessionContext(SessionContext sessionContext) {
    context = sessionContext;
  }
  
  private static Logger logger = Logger.getLogger(ImapMailboxEJB.class);
  

  /**
   * mailboxId must not be null because longValue is called on it, and getMailClassIds must return
   * a list holding only Long values or the cast while binding fails.
   */
  public ImapMailboxBean getMailbox(Long mailboxId, ImapSettings imapSettings, SessionController sessionController)
      throws RemoteException, Exception
  {
    // t_start is the reference point for both the select time and the total time in the debug log.
    long t_start = System.currentTimeMillis();
    long t_mailboxSelect4 = 0;
    long t_loadValues     = 0;
    long t_fillBean       = 0;
    long t_beanSize       = 0;
    long t_rest           = 0;
    long s_objects        = 0;

    ImapMailboxBean mailboxBean = null;
    ConnectionUtils cu = null;
    PreparedStatement ps = null;
    int i = 0;
    
    try {
      final long userId                 = sessionController.getLoginUserId();
      final boolean isAdmin             = sessionController.isAdminEnabled();
      final long     mailboxIdL         = mailboxId.longValue();
      final Long     selectFromDate     = imapSettings.getMailboxSelectFromDate();
      final ArrayList classIds          = imapSettings.getMailClassIds();
      final int      classIdsLen        = classIds.size();
      
      FolderObjectClientBean mailboxObject = (FolderObjectClientBean)sessionController.getGlobalObjectById(mailboxId);
  
      mailboxBean = new ImapMailboxBean(userId);
      
  
      cu = new ConnectionUtils(sessionController);
      Connection conn = cu.getConnection();
      DatabaseUtils dbu = new DatabaseUtils();
      DatabaseInterface dbi = dbu.getDatabaseInterfaceImpl();
    
      // The placeholders in this SQL depend on classIdsLen, on whether selectFromDate is null and
      // on isAdmin, so the binding below must follow exactly the same conditions and order.
      String SQL = dbi.getImapMailboxAllMails(classIdsLen, selectFromDate, isAdmin);
  
      ps = conn.prepareStatement(SQL);
      
      // JDBC parameter indexes start at 1, and i is the running index shared by both blocks of
      // bindings.
      i = 1;
      
      // First block: mailbox id, optional from-date, user id, one value per class id, five extra
      // user ids for non-admins, then a final user id. For example, with two class ids, a
      // from-date and a non-admin user, this block binds 1+1+1+2+5+1 = 11 values.
      ps.setLong(i++, mailboxIdL);
      if (selectFromDate != null)
        ps.setLong(i++, selectFromDate.longValue());
      
      ps.setLong(i++, userId);
      for (int ai=0; ai < classIdsLen; ai++)
        ps.setLong(i++, ((Long)classIds.get(ai)).longValue());
      
      if (!isAdmin) {
        ps.setLong(i++, userId);
        ps.setLong(i++, userId);
        ps.setLong(i++, userId);
        ps.setLong(i++, userId);
        ps.setLong(i++, userId);
      }
      ps.setLong(i++, userId);

      // Second block repeats the first block's sequence, so the SQL holds the same placeholder set
      // twice; the example above then needs 22 parameters in total.
      ps.setLong(i++, mailboxIdL);
      if (selectFromDate != null)
        ps.setLong(i++, selectFromDate.longValue());
      
      ps.setLong(i++, userId);
      for (int ai=0; ai < classIdsLen; ai++)
        ps.setLong(i++, ((Long)classIds.get(ai)).longValue());
      
      if (!isAdmin) {
        ps.setLong(i++, userId);
        ps.setLong(i++, userId);
        ps.setLong(i++, userId);
        ps.setLong(i++, userId);
        ps.setLong(i++, userId);
      }
      ps.setLong(i++, userId);
  
      ResultSet rs = ps.executeQuery();
  
      // When debug is on, t_mailboxSelect4 covers everything from the start through query
      // execution, including loading the folder object and opening the connection.
      long t_stop = System.currentTimeMillis();
  
      if (logger.isDebugEnabled()) {
        t_mailboxSelect4 += (t_stop - t_start);
      }    
  
      Hashtable  messageBeans = new Hashtable();
      Long       uid;
      Long       id;
      long       createDate;
      long       rfc822Date;
      boolean    deleted;
      boolean    answered;
      boolean    flagged;
      boolean    seen;
      boolean    draft;
      boolean    recent;
      int        mc = 0;

      // Expected columns: 1 UID, 2 object id, 3 create date, 4 RFC 822 date, and 5 to 10 the
      // deleted, answered, flagged, seen, draft and recent flags, where any nonzero value means
      // set.
      while (rs.next()) {
        long t_set1 = System.currentTimeMillis();
        uid = new Long(rs.getLong(1));
        id  = new Long(rs.getLong(2));
        createDate = rs.getLong(3);
        rfc822Date = rs.getLong(4);
        
        deleted = (rs.getInt(5) != 0);
        answered = (rs.getInt(6) != 0);
        flagged = (rs.getInt(7) != 0);
        seen = (rs.getInt(8) != 0);
        draft = (rs.getInt(9) != 0);
        recent = (rs.getInt(10) != 0);
        
        long t_set2 = System.currentTimeMillis();
        if (logger.isDebugEnabled())
          t_loadValues += (t_set2 - t_set1);
  
        // The constructor takes answered and flagged before deleted, which differs from the column
        // order, so keep the argument order in step with the constructor when editing.
        ImapMessageBean messageBean = new ImapMessageBean(uid, id, createDate, rfc822Date, answered, flagged, deleted, seen, draft, recent);
        long t_set3 = System.currentTimeMillis();
        if (logger.isDebugEnabled()) {
          t_fillBean += (t_set3 - t_set2);
        }
        long t_set4 = System.currentTimeMillis();
        if (logger.isDebugEnabled()) {
          t_beanSize += (t_set4 - t_set3);
        }
        // Messages are keyed by UID, so a repeated UID in the result replaces the earlier bean.
        messageBeans.put(uid, messageBean);
        if (logger.isDebugEnabled()) {
          long t_set5 = System.currentTimeMillis();
          t_rest += (t_set5 - t_set4);
        }
      }
      long t_stop2 = System.currentTimeMillis();

      if (logger.isDebugEnabled()) {
        logger.debug(new StringBuffer()
            .append("\n=================================================")
            .append("\n    time mb select4:      ").append(t_mailboxSelect4)
            .append("\n").append("")
            .append("\n    time load values:     ").append(t_loadValues)
            .append("\n    time fill bean:       ").append(t_fillBean)
            .append("\n    time bean size:       ").append(t_beanSize)
            .append("\n    time rest:            ").append(t_rest)
            .append("\n").append("")
            .append("\n    time ges:             ").append(t_stop2 - t_start)
            .append("\n    size ges:             ").append(s_objects).append(" Bytes")
            .append("\n=================================================")
            .toString());
      }
      
      mailboxBean.setMessageBeans(messageBeans);
      // The mailbox is read-only whenever checkEffectiveAccess returns false for this access mask.
      mailboxBean.setIsReadOnly(!mailboxObject.checkEffectiveAccess(12583034L));
      mailboxBean.setId(mailboxId);
      mailboxBean.setName(mailboxObject.getName());
    } finally {
      // ps or cu can still be null if the failure happened before they were assigned; the empty
      // catch blocks swallow that, so the original exception still propagates.
      try { ps.close(); } catch (Exception e) { } finally { ps = null; }
      try { cu.closeConnection(); } catch (Exception e) { }
    }
    return mailboxBean;
  }
}
