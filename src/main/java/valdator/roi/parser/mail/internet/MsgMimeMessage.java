/*
 * setMessageID writes the Message-ID header directly, and the overridden updateMessageID, which
 * MimeMessage.saveChanges reaches through updateHeaders, lets the superclass generate an ID only
 * while that header is absent.
 */
package valdator.roi.parser.mail.internet;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * A MimeMessage whose Message-ID can be set and is kept by saveChanges().
 */
public class MsgMimeMessage extends MimeMessage {

    public MsgMimeMessage(Session session) {
        super(session);
    }

    public void setMessageID(String messageID) throws MessagingException {
        setHeader("Message-ID", messageID);
    }

    /** Creates a new Message-ID only if the message has none. */
    protected void updateMessageID() throws MessagingException {
        if (getHeader("Message-ID") == null)
            super.updateMessageID();
    }
}
