package valdator.roi.parser.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;

/**
 * Parses an RFC 822 mail into a mail object in a folder, and offers the mail-filter helpers.
 */
public class EmlParser {

    private SessionController sessionController = null;
    private File inputFile = null;
    private InputStream inputStream = null;
    private FolderObjectClientBean destinationFolder = null;
    private ContentInterface originalMSG = null;
    private String mailStatus = null;
    private Date createDate = null;

    public EmlParser(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public void setInputFile(File inputFile) {
        this.inputFile = inputFile;
    }

    public void setInputStream(InputStream inputStream) {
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
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** Removes the temporary files of doParse. */
    public void cleanUp() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** Whether the mail matches the filter's search attributes and values. */
    public boolean checkMailFilter(File mailFile, String[] searchAttributes, String[] searchValues) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** Whether an automatic answer from that address may be sent to the mail. */
    public boolean checkAutoResponseFilter(File mailFile, String fromAddress) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void forwardMailTo(File mailFile, String toAddresses) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void sendSimpleMail(String body, String subject, String toAddress, String fromAddress, Hashtable headers) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** The values of the header of that name in the mail file, or null if it has none. */
    public String[] getMessageAttribute(File mailFile, String headerName) throws Exception {
        InputStream is = new FileInputStream(mailFile);
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), is);
            return message.getHeader(headerName);
        } finally {
            is.close();
        }
    }
}
