/*
 * Connects a SessionController with fixed test credentials, opens an ImapSession for the same user
 * on it, and builds an ImapMailboxBean and a MailBoxUpdateListener from that session. main runs
 * this once and prints any exception to standard error.
 */
package valdator.roiprotocols.imap.test;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.imap.server.ImapSession;
import valdator.roiprotocols.imap.server.beans.ImapMailboxBean;
import valdator.roiprotocols.imap.server.roi.messageing.MailBoxUpdateListener;

public class TestMailFolderListener
{

	private MailBoxUpdateListener mailfolderUpdateListener = null;

	public void test() throws Exception
	{
		CredentialObject co = new CredentialObject();
		co.setUserName("testuser");
		co.setPassWord("PASSWORD");
		co.setModulInfo("TestImapRoiInterface");
		// Both the session and the mailbox bean depend on the controller this connect returns.
		SessionController sessionController = SessionController.connect(co);
		ImapSession imapSession = new ImapSession(sessionController, "testuser");
		new ImapMailboxBean(sessionController.getLoginUserId());
		mailfolderUpdateListener = new MailBoxUpdateListener(imapSession);
	}

	public static void main(String[] args)
	{
		TestMailFolderListener tmfl = new TestMailFolderListener();
		try
		{
			tmfl.test();
		} catch (Exception e)
		{
			e.printStackTrace(System.err);
		}
	}

}
