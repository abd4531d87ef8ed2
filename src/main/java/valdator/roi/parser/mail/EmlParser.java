/*
 * Stores one mail message as a mail object and offers header checks and sending. doParse copies a
 * stream input into a temp file, kept in tempFile until cleanUp, and parses it with javax.mail.
 * Inside one transaction it creates the mail object from the headers, stores the raw bytes as its
 * content, and walks the MIME tree with addParts to create body and attachment documents. It then
 * rewrites cid references in HTML bodies and optionally attaches the original converted document.
 * The setters must be called before doParse; the filter, forward and send methods read their own
 * file or arguments and share no state with it.
 */
package valdator.roi.parser.mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import valdator.commons.utils.TempFile;
import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailAttachmentsRelationObjectClientBean;
import valdator.roi.ejb.client.beans.MailBodyRelationObjectClientBean;
import valdator.roi.ejb.client.beans.MailMsgRelationObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBeanDefinition;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MailDocumentObjectSessionFacade;

/**
 * Parses an RFC 822 mail into a mail object in a folder, and offers the mail-filter helpers.
 * The mail object keeps the whole message as its content; its text parts become body documents
 * (MAILBODYRELATIONOBJECT), the other parts attachment documents (MAILATTACHMENTSRELATIONOBJECT).
 * Mails are sent through javax.mail with the System properties (mail.smtp.host, ...).
 */
public class EmlParser {

    /** Lifetime of the temp file of a mail given as a stream. */
    private static final long TEMP_FILE_LIFETIME = 600000L;

    /**
     * Session for all object creation; javax.mail sessions are built separately from System
     * properties.
     */
    private SessionController sessionController = null;
    private File inputFile = null;
    private InputStream inputStream = null;
    /**
     * Folder in which doParse creates the mail object; its documents get no folder of their own
     * here.
     */
    private FolderObjectClientBean destinationFolder = null;
    /**
     * Cast to GlobalObjectClientBean for its name in doParse, so it must also be a global object.
     */
    private ContentInterface originalMSG = null;
    /**
     * Stored on the mail object when set; the inbox value also sets the system option in doParse.
     */
    private String mailStatus = null;
    /**
     * Used as create date and as sent date when the message has no Date header.
     */
    private Date createDate = null;
    /**
     * Created at most once by getMailFile and reused by later doParse calls until cleanUp removes
     * it.
     */
    private File tempFile = null;

    public EmlParser(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public void setInputFile(File inputFile) {
        // A set input file takes precedence over an input stream in getMailFile.
        this.inputFile = inputFile;
    }

    public void setInputStream(InputStream inputStream) {
        // Read once into a temp file and closed by getMailFile.
        this.inputStream = inputStream;
    }

    public void setDestinationFolder(FolderObjectClientBean destinationFolder) {
        this.destinationFolder = destinationFolder;
    }

    /** The folder the mail was to be stored in, as set by setDestinationFolder. */
    public FolderObjectClientBean getDestinationFolderOrg() {
        return destinationFolder;
    }

    /** The Outlook .msg content the mail was converted from. */
    public void setOriginalMSG(ContentInterface originalMSG) {
        this.originalMSG = originalMSG;
    }

    public void setMailStatus(String mailStatus) {
        this.mailStatus = mailStatus;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /** Creates the mail object with its body and attachments in the destination folder. */
    public MailObjectClientBean doParse() throws Exception {
        // The message is written to disk and parsed before the transaction begins, so an
        // unreadable input throws without opening one.
        File mailFile = getMailFile();
        // The MimeMessage constructor reads the whole message, so it stays usable after
        // readMessage closes the file.
        MimeMessage message = readMessage(mailFile);
        MailObjectClientBean mailObject = null;
        RoiTransactionHandler rth = new RoiTransactionHandler();
        try {
            rth.begin();
            GlobalObjectSessionFacade facade = new GlobalObjectSessionFacade(sessionController);
            facade.setGlobalObjectClientBeanDefinition(new MailObjectClientBeanDefinition(sessionController));
            facade.setDestinationFolder(destinationFolder);
            // The name pattern below is used together with setNameWithId(true).
            facade.setNameWithId(true);
            facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "$$ID$$.eml");
            setMailAttributes(facade, message, mailFile);
            if (MailObjectClientBean.MAILSTATUS_INBOX.equals(mailStatus)) {
                // a received mail is news for its recipient, who stores it in his own session
                facade.setSystemOption("ShowAlwaysEA", "true");
            }
            // The content can only be stored once the object exists.
            mailObject = (MailObjectClientBean) facade.create();

            // The raw file, not a re-encoded message, becomes the mail object's content.
            InputStream is = new FileInputStream(mailFile);
            try {
                mailObject.setContent(is);
            } finally {
                is.close();
            }
            try {
                // Filled by addParts and used only afterwards, since an HTML body can come before
                // the inline parts it names.
                Hashtable contentIds = new Hashtable();
                Vector htmlBodies = new Vector();
                // The one-element array is a counter shared across the recursion, numbering leaf
                // parts 1, 2, 3 in MIME order.
                addParts(mailObject, message, new int[] {0}, contentIds, htmlBodies);
                linkInlineParts(contentIds, htmlBodies);
            } catch (Exception e) {
                // a broken MIME structure leaves the mail without bodies; its content is stored
                e.printStackTrace(System.err);
            }
            if (originalMSG != null) {
                // Stored as a separate mail document under the original's name and linked with the
                // message relation class.
                GlobalObjectClientBean msgDocument = createDocument(mailObject, ((GlobalObjectClientBean) originalMSG).getName(), originalMSG.getContentStream());
                mailObject.addRelationship(msgDocument, new AllocationRelationObjectClientBeanDefinition(sessionController, MailMsgRelationObjectClientBean.CLASS_NAME));
            }
            // Clearing rth after end keeps the finally block from aborting a committed
            // transaction; any earlier exception aborts it.
            rth.end();
            rth = null;
        } finally {
            if (rth != null) {
                rth.abort();
            }
        }
        return mailObject;
    }

    /** Removes the temporary files of doParse. */
    public void cleanUp() throws Exception {
        // Only the temp file of a stream input is deleted; an input file given by the caller is
        // left alone.
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }

    /**
     * Whether the mail matches the filter: each search attribute names a header (e.g. "From",
     * "Subject"), and every header must contain its search value, case ignored. A filter without
     * search attributes matches no mail.
     */
    public boolean checkMailFilter(File mailFile, String[] searchAttributes, String[] searchValues) throws Exception {
        // A null or empty attribute list, or null values, matches nothing.
        if (searchAttributes == null || searchAttributes.length == 0 || searchValues == null) {
            return false;
        }
        MimeMessage message = readMessage(mailFile);
        for (int i = 0; i < searchAttributes.length; i++) {
            // A missing or null search value becomes "", which indexOf finds in any header, so
            // that header only has to exist; e.g. attributes {"From","Subject"} with values
            // {"bob"} need "bob" in From and any Subject header.
            String value = i < searchValues.length && searchValues[i] != null ? searchValues[i].toLowerCase() : "";
            // javax.mail looks up header names case-insensitively; all values of a repeated header
            // are tried.
            String[] headers = message.getHeader(searchAttributes[i]);
            boolean found = false;
            for (int j = 0; headers != null && j < headers.length && !found; j++) {
                // Decoding first lets encoded-word headers match their plain text.
                found = decode(headers[j]).toLowerCase().indexOf(value) >= 0;
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether an automatic answer from that address may be sent to the mail: not to mails without
     * sender, from that address itself, from a mailer daemon, to automatic, bulk or list mails, and
     * not to mails that passed that address already (X-Loop).
     */
    public boolean checkAutoResponseFilter(File mailFile, String fromAddress) throws Exception {
        MimeMessage message = readMessage(mailFile);
        // Only the first From address is checked.
        Address[] from = message.getFrom();
        if (from == null || from.length == 0) {
            return false;
        }
        String sender = from[0] instanceof InternetAddress ? ((InternetAddress) from[0]).getAddress() : from[0].toString();
        // A null fromAddress never equals the sender, so then only an empty sender or a mailer
        // daemon is refused here.
        if (sender == null || sender.length() == 0 || sender.equalsIgnoreCase(fromAddress) || sender.toLowerCase().startsWith("mailer-daemon")) {
            return false;
        }
        String[] loops = message.getHeader("X-Loop");
        for (int i = 0; loops != null && i < loops.length; i++) {
            // Each X-Loop value is compared trimmed and case-insensitively with the answering
            // address.
            if (fromAddress != null && loops[i].trim().equalsIgnoreCase(fromAddress)) {
                return false;
            }
        }
        // With a null delimiter getHeader returns only the first value of the header.
        String precedence = message.getHeader("Precedence", null);
        if (precedence != null) {
            precedence = precedence.trim().toLowerCase();
            if (precedence.equals("bulk") || precedence.equals("junk") || precedence.equals("list")) {
                return false;
            }
        }
        String autoSubmitted = message.getHeader("Auto-Submitted", null);
        // Any Auto-Submitted value other than "no", e.g. "auto-replied", refuses the answer.
        if (autoSubmitted != null && !autoSubmitted.trim().equalsIgnoreCase("no")) {
            return false;
        }
        // A List-Id header marks a list mail; its absence is the last condition.
        return message.getHeader("List-Id") == null;
    }

    /** Sends the mail unchanged to the addresses (comma separated). */
    public void forwardMailTo(File mailFile, String toAddresses) throws Exception {
        MimeMessage message = readMessage(mailFile);
        // The given addresses are the only recipients; the To and Cc headers of the message are
        // ignored for delivery.
        Transport.send(message, InternetAddress.parse(toAddresses));
    }

    /** Sends a plain text mail with the extra headers (name to value). */
    public void sendSimpleMail(String body, String subject, String toAddress, String fromAddress, Hashtable headers) throws Exception {
        // The SMTP settings come from the System properties.
        MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
        message.setFrom(new InternetAddress(fromAddress));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddress));
        // Subject and body are encoded as UTF-8; a null body is sent empty.
        message.setSubject(subject, "UTF-8");
        message.setText(body == null ? "" : body, "UTF-8");
        message.setSentDate(new Date());
        if (headers != null) {
            for (Enumeration e = headers.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                // setHeader replaces any header of that name already set, e.g. those set just
                // above.
                message.setHeader(name, (String) headers.get(name));
            }
        }
        Transport.send(message);
    }

    /** The values of the header of that name in the mail file, or null if it has none. */
    public String[] getMessageAttribute(File mailFile, String headerName) throws Exception {
        InputStream is = new FileInputStream(mailFile);
        try {
            // A session without properties is enough here, since only headers are read.
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), is);
            return message.getHeader(headerName);
        } finally {
            is.close();
        }
    }

    /** The input file, or a temp file holding the input stream. */
    private File getMailFile() throws Exception {
        if (inputFile != null) {
            return inputFile;
        }
        // The stream is copied once; later calls return the same file until cleanUp.
        if (tempFile == null) {
            tempFile = TempFile.createTempFile(TEMP_FILE_LIFETIME);
            OutputStream os = new FileOutputStream(tempFile);
            try {
                copy(inputStream, os);
            } finally {
                os.close();
                inputStream.close();
            }
        }
        return tempFile;
    }

    private MimeMessage readMessage(File mailFile) throws Exception {
        InputStream is = new FileInputStream(mailFile);
        try {
            return new MimeMessage(Session.getInstance(System.getProperties()), is);
        } finally {
            is.close();
        }
    }

    /** The mail object's attributes from the headers of the message. */
    private void setMailAttributes(GlobalObjectSessionFacade facade, MimeMessage message, File mailFile) throws Exception {
        String subject = message.getSubject();
        // A missing subject is stored as "", a long one cut to 1000 characters.
        facade.setAttribute(MailObjectClientBean.SUBJECT_ATTRIBUTE, subject == null ? "" : limit(subject, 1000));
        setAddresses(facade, MailObjectClientBean.FROMADDRESS_ATTRIBUTE, message.getFrom());
        setAddresses(facade, MailObjectClientBean.TOADDRESS_ATTRIBUTE, message.getRecipients(Message.RecipientType.TO));
        setAddresses(facade, MailObjectClientBean.CCADDRESS_ATTRIBUTE, message.getRecipients(Message.RecipientType.CC));
        setAddresses(facade, MailObjectClientBean.BCCADDRESS_ATTRIBUTE, message.getRecipients(Message.RecipientType.BCC));
        if (message.getSender() != null) {
            setAddresses(facade, MailObjectClientBean.SENDER_ATTRIBUTE, new Address[] {message.getSender()});
        }
        // Only when a Reply-To header exists, since getReplyTo falls back to the From addresses.
        if (message.getHeader("Reply-To") != null) {
            setAddresses(facade, MailObjectClientBean.REPLAYTO_ATTRIBUTE, message.getReplyTo());
        }
        setHeader(facade, MailObjectClientBean.INREPLAYTO_ATTRIBUTE, message, "In-Reply-To", 1000);
        setHeader(facade, MailObjectClientBean.RFC822MESSAGEID_ATTRIBUTE, message, "Message-ID", 1000);
        setHeader(facade, MailObjectClientBean.PRIORITY_ATTRIBUTE, message, "X-Priority", 1); // the number of e.g. "1 (Highest)"
        setHeader(facade, MailObjectClientBean.SENSITIVITY_ATTRIBUTE, message, "Sensitivity", 50);
        setHeader(facade, MailObjectClientBean.DISPOSITIONNOTIFICATIONTO_ATTRIBUTE, message, "Disposition-Notification-To", 1000);
        setHeader(facade, MailObjectClientBean.CONTENTTRANSFERENCODING_ATTRIBUTE, message, "Content-Transfer-Encoding", 255);
        String contentType = "text/plain";
        try {
            // Keeps only the lower-case base type, e.g. "Multipart/Mixed; boundary=x" gives
            // "multipart/mixed"; an unparsable value leaves "text/plain".
            contentType = new ContentType(message.getContentType()).getBaseType().toLowerCase();
        } catch (Exception e) {
        }
        facade.setAttribute(MailObjectClientBean.CONTENTTYPE_ATTRIBUTE, limit(contentType, 255));
        Date sentDate = message.getSentDate();
        if (sentDate == null) {
            // Fallback order: Date header, then createDate, then the current time.
            sentDate = createDate != null ? createDate : new Date();
        }
        facade.setAttribute(MailObjectClientBean.RFC822DATE_ATTRIBUTE, sentDate);
        // The size of the raw file in bytes, cast to int.
        facade.setAttribute(MailObjectClientBean.RFC822SIZE_ATTRIBUTE, new Integer((int) mailFile.length()));
        Vector headerLines = new Vector();
        // All raw header lines are kept in their order as one array attribute.
        for (Enumeration e = message.getAllHeaderLines(); e.hasMoreElements();) {
            headerLines.addElement(e.nextElement());
        }
        facade.setAttribute(MailObjectClientBean.RFC822HEADER_ATTRIBUTE, (String[]) headerLines.toArray(new String[headerLines.size()]));
        if (mailStatus != null) {
            facade.setAttribute(MailObjectClientBean.MAILSTATUS_ATTRIBUTE, mailStatus);
        }
        if (createDate != null) {
            facade.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, createDate);
        }
    }

    private void setAddresses(GlobalObjectSessionFacade facade, String attribute, Address[] addresses) {
        if (addresses != null && addresses.length > 0) {
            String[] values = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                // toUnicodeString decodes encoded personal names into readable text.
                values[i] = addresses[i] instanceof InternetAddress ? ((InternetAddress) addresses[i]).toUnicodeString() : addresses[i].toString();
            }
            facade.setAttribute(attribute, values);
        }
    }

    /** The decoded header, cut to the length of the attribute's column. */
    private void setHeader(GlobalObjectSessionFacade facade, String attribute, MimeMessage message, String header, int maxLength) throws Exception {
        // Only the first value of a repeated header is stored.
        String value = message.getHeader(header, null);
        if (value != null) {
            facade.setAttribute(attribute, limit(decode(value).trim(), maxLength));
        }
    }

    private static String limit(String text, int maxLength) {
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /**
     * Adds the text parts that are no attachments as bodies and the other parts as attachments,
     * descending into multiparts; a mail inside the mail becomes an .eml attachment.
     */
    private void addParts(MailObjectClientBean mailObject, Part part, int[] counter, Hashtable contentIds, Vector htmlBodies) throws Exception {
        // Multiparts are only containers: each part is visited in order, and only leaf parts
        // create documents.
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                addParts(mailObject, multipart.getBodyPart(i), counter, contentIds, htmlBodies);
            }
            return;
        }
        String fileName = part.getFileName() == null ? null : decode(part.getFileName());
        // A part counts as attachment if its disposition says so or it has a file name, so a named
        // text file never becomes a body.
        boolean attachment = Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || fileName != null;
        // Bodies and attachments share one numbering; e.g. a text, an HTML and an unnamed image
        // part give Body_1.txt, Body_2.html and Attachment_3.
        counter[0]++;
        if (!attachment && (part.isMimeType("text/plain") || part.isMimeType("text/html"))) {
            String name = "Body_" + counter[0] + (part.isMimeType("text/html") ? ".html" : ".txt");
            GlobalObjectClientBean body = createDocument(mailObject, name, part.getInputStream());
            mailObject.addRelationship(body, new AllocationRelationObjectClientBeanDefinition(sessionController, MailBodyRelationObjectClientBean.CLASS_NAME));
            if (part.isMimeType("text/html")) {
                htmlBodies.addElement(body);
            }
            return;
        }
        InputStream is;
        // An embedded message is written back to bytes and stored whole as an .eml document.
        Object content = part.isMimeType("message/rfc822") ? part.getContent() : null;
        if (content instanceof Message) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ((Message) content).writeTo(baos);
            is = new ByteArrayInputStream(baos.toByteArray());
            if (fileName == null) {
                String subject = ((Message) content).getSubject();
                // e.g. an embedded mail with subject "Hello" gives "Hello.eml"; an empty subject
                // gives "Attachment_" plus the counter.
                fileName = (subject == null || subject.length() == 0 ? "Attachment_" + counter[0] : subject) + ".eml";
            }
        } else {
            is = part.getInputStream();
        }
        if (fileName == null) {
            fileName = "Attachment_" + counter[0];
        }
        // File names are cut to 255 characters, including names taken from a subject.
        GlobalObjectClientBean document = createDocument(mailObject, limit(fileName, 255), is);
        mailObject.addRelationship(document, new AllocationRelationObjectClientBeanDefinition(sessionController, MailAttachmentsRelationObjectClientBean.CLASS_NAME));
        String[] contentId = part.getHeader("Content-ID");
        if (contentId != null && contentId.length > 0) {
            // Angle brackets are stripped, so Content-ID "<img1@x>" maps "img1@x" to the new
            // document's id for linkInlineParts.
            contentIds.put(contentId[0].trim().replaceAll("^<|>$", ""), document.getId());
        }
    }

    /**
     * An HTML body names its inline parts "cid:Content-ID"; the stored body names them by the id of
     * their attachment document instead, which the file servlet serves (/files/id/image). A mail's
     * copy names its own attachments the same way (MailObjectCallBack).
     */
    public static void linkInlineParts(Hashtable contentIds, Vector htmlBodies) throws Exception {
        // Skips all HTML bodies when the mail has no parts with a Content-ID.
        for (int i = 0; contentIds.size() > 0 && i < htmlBodies.size(); i++) {
            FileObjectClientBean body = (FileObjectClientBean) htmlBodies.elementAt(i);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream in = body.getContentStreamNoRead();
            try {
                copy(in, baos);
            } finally {
                in.close();
            }
            // ISO-8859-1 maps every byte to one character and back, so the body's bytes in any
            // charset survive the round trip while only the ASCII "cid:" references change.
            String html = baos.toString("ISO-8859-1");
            String linked = html;
            for (Enumeration e = contentIds.keys(); e.hasMoreElements();) {
                String contentId = (String) e.nextElement();
                linked = linked.replace("cid:" + contentId, "cid:" + contentIds.get(contentId));
            }
            // The body is rewritten only if a reference was replaced.
            if (!linked.equals(html)) {
                body.setContent(new ByteArrayInputStream(linked.getBytes("ISO-8859-1")));
            }
        }
    }

    /** A mail document with the mail's ACL holding the content. */
    private GlobalObjectClientBean createDocument(MailObjectClientBean mailObject, String name, InputStream content) throws Exception {
        // Mail documents share the mail object's ACL, so access to bodies and attachments follows
        // the mail.
        MailDocumentObjectSessionFacade facade = new MailDocumentObjectSessionFacade(sessionController);
        facade.setAccessControlList(mailObject.getAcl());
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        facade.setContentStream(content);
        return facade.create();
    }

    private static String decode(String text) {
        try {
            // Unfolding joins continuation lines before encoded words are decoded; any failure
            // returns the raw text.
            return MimeUtility.decodeText(MimeUtility.unfold(text));
        } catch (Exception e) {
            return text;
        }
    }

    private static void copy(InputStream is, OutputStream os) throws Exception {
        // Copies in 8 KB blocks until read returns no more bytes; neither stream is closed here.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = is.read(buffer)) > 0) {
            os.write(buffer, 0, read);
        }
    }
}
