package valdator.roi.ejb.agents.mail;

import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Builds and sends mails of mail objects.
 */
public class SendMail {

    private SessionController sessionController = null;

    public SendMail(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /** Generates the RFC 822 content of the mail object from its attributes and attachments. */
    public void generateRFC822(MailObjectClientBean mailObject) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
