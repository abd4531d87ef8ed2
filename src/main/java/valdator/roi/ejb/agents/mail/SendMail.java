/*
 * Turns a mail object's attributes, bodies and attachments into a MIME message and stores the
 * serialized RFC 822 form back as the object's content. generateRFC822 drives the work: getString
 * and getStrings read attributes, parse builds address lists, setHeader adds optional headers and
 * getDataHandler wraps each document's content stream. Address list attributes are read through
 * the session controller held by the instance.
 */
package valdator.roi.ejb.agents.mail;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SendableContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.mail.internet.MsgMimeMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Builds and sends mails of mail objects. The mail session takes the System properties, so the
 * settings file names the SMTP host of outgoing mail (mail.smtp.host, mail.smtp.port).
 */
public class SendMail {

    private SessionController sessionController = null;

    public SendMail(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /**
     * Generates the RFC 822 content of the mail object from its attributes and attachments and
     * stores it as the mail's content: the headers from the address, subject, date and id
     * attributes; the bodies (as alternatives if there are several) and the attachments as parts.
     */
    public void generateRFC822(MailObjectClientBean mailObject) throws Exception {
        // The session takes its settings from the System properties; this method only builds and
        // serializes the message.
        MsgMimeMessage message = new MsgMimeMessage(Session.getInstance(System.getProperties()));
        InternetAddress[] addresses = parse(getStrings(mailObject, MailObjectClientBean.FROMADDRESS_ATTRIBUTE));
        if (addresses != null) {
            message.addFrom(addresses);
        }
        addresses = parse(getStrings(mailObject, MailObjectClientBean.SENDER_ATTRIBUTE));
        if (addresses != null) {
            // Only the first parsed sender address is used.
            message.setSender(addresses[0]);
        }
        // A null result from parse removes the header, so empty TO, CC, BCC or reply-to lists
        // leave no header.
        message.setRecipients(Message.RecipientType.TO, parse(getStrings(mailObject, MailObjectClientBean.TOADDRESS_ATTRIBUTE)));
        message.setRecipients(Message.RecipientType.CC, parse(getStrings(mailObject, MailObjectClientBean.CCADDRESS_ATTRIBUTE)));
        message.setRecipients(Message.RecipientType.BCC, parse(getStrings(mailObject, MailObjectClientBean.BCCADDRESS_ATTRIBUTE)));
        message.setReplyTo(parse(getStrings(mailObject, MailObjectClientBean.REPLAYTO_ATTRIBUTE)));
        String subject = getString(mailObject, MailObjectClientBean.SUBJECT_ATTRIBUTE);
        // A missing subject becomes an empty one, and the subject is encoded as UTF-8 where it is
        // not plain ASCII.
        message.setSubject(subject == null ? "" : subject, "UTF-8");
        AttributeValue date = mailObject.getAttribute(MailObjectClientBean.RFC822DATE_ATTRIBUTE);
        // Without a stored date the current time is used as the sent date.
        message.setSentDate(date == null || date.getAttributeValue() == null ? new Date() : date.getDate());
        setHeader(message, "In-Reply-To", getString(mailObject, MailObjectClientBean.INREPLAYTO_ATTRIBUTE));
        setHeader(message, "X-Priority", getString(mailObject, MailObjectClientBean.PRIORITY_ATTRIBUTE));
        setHeader(message, "Sensitivity", getString(mailObject, MailObjectClientBean.SENSITIVITY_ATTRIBUTE));
        setHeader(message, "Disposition-Notification-To", getString(mailObject, MailObjectClientBean.DISPOSITIONNOTIFICATIONTO_ATTRIBUTE));
        String messageId = getString(mailObject, MailObjectClientBean.RFC822MESSAGEID_ATTRIBUTE);
        if (messageId != null && messageId.length() > 0) {
            message.setMessageID(messageId);
        }

        GlobalObjectClientBean[] bodies = mailObject.getMailBodies();
        GlobalObjectClientBean[] attachments = mailObject.getMailAttachments();
        int bodyCount = bodies == null ? 0 : bodies.length;
        int attachmentCount = attachments == null ? 0 : attachments.length;
        // The layout depends on the counts. No attachments and at most one body give a single-part
        // message, with empty text when there is no body. Otherwise a mixed multipart holds the
        // body, or a nested alternative of all bodies, followed by the attachments. For example,
        // two bodies and one file give mixed[alternative[body1, body2], file].
        if (attachmentCount == 0 && bodyCount <= 1) {
            if (bodyCount == 0) {
                message.setText("", "UTF-8");
            } else {
                message.setDataHandler(getDataHandler(bodies[0]));
            }
        } else {
            MimeMultipart mixed = new MimeMultipart("mixed");
            if (bodyCount == 1) {
                MimeBodyPart part = new MimeBodyPart();
                part.setDataHandler(getDataHandler(bodies[0]));
                mixed.addBodyPart(part);
            } else if (bodyCount > 1) {
                MimeMultipart alternative = new MimeMultipart("alternative");
                for (int i = 0; i < bodyCount; i++) {
                    MimeBodyPart part = new MimeBodyPart();
                    part.setDataHandler(getDataHandler(bodies[i]));
                    alternative.addBodyPart(part);
                }
                MimeBodyPart part = new MimeBodyPart();
                part.setContent(alternative);
                mixed.addBodyPart(part);
            }
            // This is the next insertion index for attachments flagged to go before the body. They
            // are inserted at 0, 1, ... in their own order, so two such parts and one body end up
            // as [first, second, body], while the others are appended at the end.
            int before = 0;
            for (int i = 0; i < attachmentCount; i++) {
                MimeBodyPart part = new MimeBodyPart();
                InputStream sendable = attachments[i] instanceof SendableContentInterface
                    ? ((SendableContentInterface) attachments[i]).getSendableContentStream(mailObject) : null;
                // Attachments that do not implement SendableContentInterface, or that return no
                // sendable stream, take the generic attachment path below.
                if (sendable != null) {
                    // content that builds its own part (e.g. an appointment as text/calendar)
                    SendableContentInterface content = (SendableContentInterface) attachments[i];
                    // ByteArrayDataSource reads the whole stream in its constructor, so the stream
                    // can be closed right after; the finally closes it even if reading fails.
                    try {
                        part.setDataHandler(new DataHandler(new ByteArrayDataSource(sendable, content.getSendableContentType())));
                    } finally {
                        sendable.close();
                    }
                    part.setFileName(content.getSendableName());
                    setHeader(part, "Content-Class", content.getSendableContentClass());
                    setHeader(part, "Content-Transfer-Encoding", content.getSendableContentTransferEncoding());
                    if (content.getSendableContentDisposition() != null) {
                        part.setDisposition(content.getSendableContentDisposition());
                    }
                    // continue keeps the part from also taking the generic attachment path below.
                    mixed.addBodyPart(part, content.isBeforeBodyPart() ? before++ : mixed.getCount());
                    continue;
                }
                part.setDataHandler(getDataHandler(attachments[i]));
                part.setFileName(attachments[i].getName());
                part.setDisposition(MimeBodyPart.ATTACHMENT);
                mixed.addBodyPart(part);
            }
            message.setContent(mixed);
        }
        // saveChanges updates the derived headers, such as Content-Type and MIME-Version, before
        // the message is serialized.
        message.saveChanges();

        // The message is serialized fully into memory and handed over as a stream, which is closed
        // after setContent returns or throws.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        message.writeTo(baos);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        try {
            mailObject.setContent(is);
        } finally {
            is.close();
        }
    }

    /** The content of the document with its format's MIME type (text in UTF-8). */
    private DataHandler getDataHandler(GlobalObjectClientBean document) throws Exception {
        // Every body and attachment must implement ContentInterface, otherwise this cast throws
        // ClassCastException.
        ContentInterface content = (ContentInterface) document;
        String mimeType = null;
        // Any failure while reading the format is treated like a missing MIME type and yields
        // application/octet-stream.
        try {
            mimeType = content.getFormat().getMimeType();
        } catch (Exception e) {
        }
        if (mimeType == null || mimeType.length() == 0) {
            mimeType = "application/octet-stream";
        } else if (mimeType.toLowerCase().startsWith("text/") && mimeType.indexOf(';') < 0) {
            mimeType = mimeType + "; charset=UTF-8";
        }
        InputStream is = content.getContentStream();
        try {
            return new DataHandler(new ByteArrayDataSource(is, mimeType));
        } finally {
            is.close();
        }
    }

    private String getString(MailObjectClientBean mailObject, String attribute) throws Exception {
        AttributeValue value = mailObject.getAttribute(attribute);
        // Returns null both when the attribute is absent and when it holds no value, so callers
        // treat the two cases alike.
        return value == null || value.getAttributeValue() == null ? null : value.getString();
    }

    private String[] getStrings(MailObjectClientBean mailObject, String attribute) throws Exception {
        AttributeValue value = mailObject.getAttribute(attribute);
        return value == null || value.getAttributeValue() == null ? null : value.getStringArrayObject(sessionController);
    }

    private void setHeader(Part message, String name, String value) throws Exception {
        // Null or empty values add no header, so unset attributes leave the message without that
        // header.
        if (value != null && value.length() > 0) {
            message.setHeader(name, value);
        }
    }

    /** The addresses (display names encoded), null if there are none. */
    private InternetAddress[] parse(String[] addresses) throws Exception {
        StringBuffer sb = new StringBuffer();
        // Non-blank entries are trimmed and joined with commas, so one entry may itself hold
        // several addresses; for example ["a@x", " ", "Bob <b@y>"] becomes "a@x, Bob <b@y>".
        for (int i = 0; addresses != null && i < addresses.length; i++) {
            if (addresses[i] != null && addresses[i].trim().length() > 0) {
                sb.append(sb.length() > 0 ? ", " : "").append(addresses[i].trim());
            }
        }
        if (sb.length() == 0) {
            return null;
        }
        InternetAddress[] parsed = InternetAddress.parse(sb.toString(), false);
        for (int i = 0; i < parsed.length; i++) {
            if (parsed[i].getPersonal() != null) {
                // Rebuilding the address with its display name and the UTF-8 charset encodes
                // non-ASCII display names for the header.
                parsed[i] = new InternetAddress(parsed[i].getAddress(), parsed[i].getPersonal(), "UTF-8");
            }
        }
        return parsed;
    }
}
