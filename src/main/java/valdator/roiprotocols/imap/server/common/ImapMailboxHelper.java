/*
 * Connects IMAP sessions to the backend store. It maps IMAP mailbox paths to folder objects
 * through the configured namespaces, and it fetches mailbox beans through a remote ImapMailbox
 * bean that is created on first use and then reused. It also clears the RECENT attribute of cached
 * recent messages in batched transactions.
 */
package valdator.roiprotocols.imap.server.common;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.imap.ejb.interfaces.home.ImapMailboxHome;
import valdator.roiprotocols.imap.ejb.interfaces.remote.ImapMailboxRemote;
import valdator.roiprotocols.imap.server.ImapSettings;
import valdator.roiprotocols.imap.server.beans.ImapMailboxBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageBean;
import valdator.roiprotocols.imap.server.beans.ImapNamespaceBean;
import valdator.roiprotocols.imap.server.beans.ImapSelectedMailboxBean;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ImapMailboxHelper {

    private ImapMailboxRemote imapMailboxRemote = null;

    private SessionController sessionController = null;

    /**
     * Guards the lazy creation, so concurrent callers end up sharing one remote.
     */
    private Object syncVar = new Object();

    private static Logger logger = Logger.getLogger(ImapMailboxHelper.class);

    public ImapMailboxHelper(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public ImapMailboxBean getMailbox(Long mailboxId, ImapSettings imapSettings) throws Exception {
        return getImapMailboxRemote().getMailbox(mailboxId, imapSettings, sessionController);
    }

    /**
     * On failure the exception is passed to ExceptionUtils.handleException, and null is returned
     * if that does not throw. The field stays null, so the next call tries again.
     */
    private ImapMailboxRemote getImapMailboxRemote() throws Exception {
        synchronized (syncVar) {
            try {
                if (imapMailboxRemote == null) {
                    ImapMailboxHome home = (ImapMailboxHome) EJBHomeHolder.getHome("ejb/ImapMailbox");
                    imapMailboxRemote = home.create();
                }
                return imapMailboxRemote;
            } catch (Exception e) {
                e.printStackTrace(System.err);
                ExceptionUtils.handleException(e);
                return null;
            }
        }
    }

	/**
	 * The path is decoded with utf7Decode before the namespace lookup. For example, namespace
	 * "Shared" with path "Shared/Team" looks up "Team" under the namespace's start object, and the
	 * bare "Shared" returns the start object itself. A null path or no matching namespace returns
	 * null.
	 */
	public FolderObjectClientBean getMailboxObject(String mailboxPath, ImapSettings imapSettings) throws Exception {
        FolderObjectClientBean folder = null;
		if (mailboxPath != null) {
			mailboxPath = ImapUtils.utf7Decode(mailboxPath);
			ImapNamespaceBean namespace = imapSettings.getNamespaceByPath(mailboxPath);
			if (namespace != null) {
				String tempPath = mailboxPath.substring(namespace.getName().length());
				if (tempPath.startsWith("/")) {
					tempPath = tempPath.substring(1);
				}
				if (tempPath.length() > 0) {
			        folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(namespace.getStartObject(), tempPath);
				} else {
					folder = namespace.getStartObject();
				}
			}
		}
		return folder;
	}

    public Long getMailboxId(String mailboxPath, ImapSettings imapSettings) throws Exception {
    	FolderObjectClientBean mailbox = getMailboxObject(mailboxPath, imapSettings);
        Long id = null;
        if (mailbox != null) {
        	id = mailbox.getId();
        }
        return id;
    }

    public void removeRecentFlags(ImapSelectedMailboxBean selectedMailboxBean) {
		ImapMailboxBean mailboxBean = selectedMailboxBean.getMailboxBean();
    	// Iterates over a snapshot of the cached ids. The cached list itself is not cleared here.
    	ArrayList recentIds = (ArrayList) selectedMailboxBean.getCachedRecentIds().clone();
    	RoiTransactionHandler rth = new RoiTransactionHandler();
    	try {
    		rth.begin();
    		int len = recentIds.size();
    		for (int i=0; i<len; i++) {
    			ImapMessageBean messageBean = mailboxBean.getMessageBean((Long) recentIds.get(i));
    			MailObjectClientBean messageObject = messageBean.getMailObject(sessionController);
    			SuperObjectClientBeanDefinition def = messageObject.getNewDefinition(sessionController);
    			def.setSystemOption("doNotEA", "true");
    			def.setAttribute("RECENT", AttributeValue.newAttributeValueObject(false));
    			messageObject.update(def);
    			messageBean.setIsRecent(false);
    			// commit in batches of 1000 messages
    			if ((i+1)%1000 == 0) {
    				rth.end();
        			rth.begin();
    			}
    		}
    		rth.end();
    		// Setting rth to null after a successful commit stops the finally block from aborting.
    		// After an exception only the open batch is aborted, and batches already committed
    		// stay.
    		rth = null;
    	} catch (Exception e) {
    		logger.error("IMAP #?? Something went wrong while deleting the \\Recent flag", e);
    	} finally {
    		if (rth != null) {
	    		try {
	    			rth.abort();
	    		} catch (Exception e2) {
	    		}
    		}
    	}
    }
}
