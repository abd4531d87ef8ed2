/*
 * Client-side bean for a stored object that carries binary content. Its getters and setters keep
 * content size, block size, format and last content modification date as attributes through the
 * inherited attribute methods. Reading, writing, block transfer, truncation and copying are handed
 * to a ContentUtils helper built from this bean and its session controller. Most content methods
 * call initContentUtils first, so a single helper is created on first use and reused afterwards.
 * This lets an open, transfer and close sequence share one helper's state. Access-counter queries
 * build a fresh AccessCounterUtils on every call.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

public class FileObjectClientBean extends GlobalObjectClientBean implements Serializable, ContentInterface {
    public static String CLASS_NAME = "FILEOBJECT";
    public static String CONTENT_ATTRIBUTE = "CONTENT"; // Long
    public static String CONTENTSIZE_ATTRIBUTE = "CONTENTSIZE"; // Long
    public static String FORMATOBJECT_ATTRIBUTE = "FORMATOBJECT";
    public static String BLOCKSIZE_ATTRIBUTE = "BLOCKSIZE"; // Long
    public static String LASTCONTENTMODIFYDATE_ATTRIBUTE = "LASTCONTENTMODIFYDATE"; // Date
    private long contentsize = -1;
    /**
     * Helper shared by the content methods. It is null until initContentUtils first runs and is
     * not reset by any method here, so successive openTransfer, transferContent and closeTransfer
     * calls reach the same instance.
     */
    protected ContentUtils contentUtils = null;
    /**
     * Optional system options copied into the definition that setContentSize builds. While null
     * they are skipped.
     */
    private Hashtable systemOptions = null;

    /**
     * Supplies the definition type used for updates. setContentSize and restoreHistoryObject cast
     * the result to GlobalObjectClientBeanDefinition, so the returned class must stay compatible
     * with that cast.
     */
    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new FileObjectClientBeanDefinition(sessionController);
    }

    /*
     * die von außen nutzbar Methoden...
     */

    @Override
    public void closeForRead() throws Exception {
        initContentUtils();
        contentUtils.closeForRead();
    }

    public void clearCache() throws Exception {
        initContentUtils();
        contentUtils.clearCache();
    }

    public void closeTransfer() throws Exception {
        initContentUtils();
        contentUtils.closeTransfer();
    }

    /**
     * Unbuffered form: the same as the three-argument overload with bufferd set to false.
     */
    public ContentTransferBean getBuffer(long blockNumber, long contentSize) throws Exception {
        return getBuffer(blockNumber, contentSize, false);
    }

    public ContentTransferBean getBuffer(long blockNumber, long contentSize, boolean bufferd) throws Exception {
        initContentUtils();
        return contentUtils.getBuffer(blockNumber, contentSize, bufferd);
    }

    @Override
    public void openForRead() throws Exception {
        initContentUtils();
        contentUtils.openForRead();
    }

    public void openTransfer() throws Exception {
        initContentUtils();
        contentUtils.openTransfer();
    }

    /**
     * Passes null as the helper's first argument and forwards makeHistory. The no-argument
     * overload calls the helper's no-argument openTransfer instead.
     */
    public void openTransfer(boolean makeHistory) throws Exception {
        initContentUtils();
        contentUtils.openTransfer(null, makeHistory);
    }

    public void transferContent(ContentTransferBean ctb, long blockNumber) throws Exception {
        initContentUtils();
        contentUtils.transferContent(ctb, blockNumber);
    }

    /**
     * Like the two-argument form, but passes null as the extra helper argument together with the
     * history flag.
     */
    public void transferContent(ContentTransferBean ctb, long blockNumber, boolean makeHistory) throws Exception {
        initContentUtils();
        contentUtils.transferContent(ctb, blockNumber, null, makeHistory);
    }

    public void transferContentUpdate(ContentTransferBean ctb, long blockNumber, boolean makeHistory) throws Exception {
        initContentUtils();
        contentUtils.transferContentUpdate(ctb, blockNumber, makeHistory);
    }

    /**
     * Builds the helper from the session controller and this bean only when none exists yet, so
     * calling it before each delegation costs nothing after the first time.
     */
    public void initContentUtils() throws Exception {
        if (contentUtils == null) {
            contentUtils = new ContentUtils(sessionController, this);
        }
    }

    public Long getContent() throws Exception {
        return new Long(getAttribute(CONTENT_ATTRIBUTE).getLong());
    }

    public void setContentSize(long value) throws Exception {
        // The other setters go through setAttribute, but this one builds a fresh definition that
        // holds only CONTENTSIZE plus any stored system options. It then persists that definition
        // at once through update.
        GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);

        if (systemOptions != null) {
            def.setAllSystemOption(systemOptions);
        }

        def.setAttribute(CONTENTSIZE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
        update(def);
    }

    public void setFormatObject(FormatObjectClientBean value) throws Exception {
        setAttribute(FORMATOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public valdator.roi.ejb.client.beans.FormatObjectClientBean getFormatObject() throws Exception {
        return (FormatObjectClientBean) getAttribute(FORMATOBJECT_ATTRIBUTE).getInternalObjectClientBean(sessionController);
    }

    /**
     * Delegates with doNotGenerateContent set to false. Both forms return the long stored in the
     * CONTENTSIZE attribute.
     */
    public long getContentSize() throws Exception {
        return getContentSize(false);
    }

    public long getContentSize(boolean doNotGenerateContent) throws Exception {
        return getAttribute(CONTENTSIZE_ATTRIBUTE).getLong();
    }

    public Date getLastContentModifyDate() throws Exception {
        return getAttribute(LASTCONTENTMODIFYDATE_ATTRIBUTE).getDate();
    }

    public void setLastContentModifyDate(Date date) throws Exception {
        setAttribute(LASTCONTENTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
    }

    /**
     * Pulls the stream out of the given definition and passes it to the helper's one-argument
     * setContent, not the two-argument form that setContent(InputStream) uses.
     */
    public void setContent(FileObjectClientBeanDefinition def) throws Exception {
        initContentUtils();
        contentUtils.setContent(def.getContentStream());
    }

    /**
     * Builds a separate ContentUtils for this call, so the returned stream does not go through the
     * cached helper that the open and transfer methods use.
     */
    public InputStream getContentStream() throws Exception {
        return new ContentUtils(sessionController, this).getContentStream();
    }

    public InputStream getContentStreamNoRead() throws Exception {

        return new ContentUtils(sessionController, this).getContentStreamNoRead();

    }

    public void setContent(InputStream is) throws Exception {
        setContent(is, null);
    }

    /**
     * Forwards both the stream and the definition, which may be null, to the shared helper.
     */
    public void setContent(InputStream is, GlobalObjectClientBeanDefinition def) throws Exception {
        initContentUtils();
        contentUtils.setContent(is, def);
    }

    /**
     * Reads the same FORMATOBJECT attribute as getFormatObject. streamContent takes the source and
     * target table names from this value.
     */
    public valdator.roi.ejb.client.beans.FormatObjectClientBean getFormat() throws Exception {
        return (FormatObjectClientBean) getAttribute(FORMATOBJECT_ATTRIBUTE).getInternalObjectClientBean(sessionController);
    }

    public void setFormat(FormatObjectClientBean formatObject) throws Exception {
        setAttribute(FORMATOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(formatObject));
    }

    public DbRandomAccessFile getRandomAccessFile() throws Exception {
        initContentUtils();
        return contentUtils.getRandomAccessFile();
    }

    public OutputStream getContentOutputStream() throws Exception {
        initContentUtils();
        return contentUtils.getContentOutputStream();
    }

    /**
     * Hands makeHistory to the helper. The no-argument overload calls the helper's no-argument
     * getContentOutputStream.
     */
    public OutputStream getContentOutputStream(boolean makeHistory) throws Exception {
        initContentUtils();
        return contentUtils.getContentOutputStream(makeHistory);
    }

    public void setBlockSize(long blockSize) throws Exception {
        setAttribute(BLOCKSIZE_ATTRIBUTE, AttributeValue.newAttributeValueObject(blockSize));
    }

    public long getBlockSize() throws Exception {
        return getAttribute(BLOCKSIZE_ATTRIBUTE).getLong();
    }

    /*
     * AccessCounter-Methoden ...
     */

    public AccessCounterObjectClientBean getAccessCounterObject() throws Exception {
        AccessCounterUtils acu = new AccessCounterUtils(sessionController);
        return acu.getAccessCounterObject(this);
    }

    public AccessCounterUserObjectClientBean getAccessCounterUserObject(DirectoryUserObjectClientBean user) throws Exception {
        AccessCounterUtils acu = new AccessCounterUtils(sessionController);
        return acu.getAccessCounterUserObject(this, user);
    }

    public AccessCounterUserObjectClientBean[] getAllAccessCounterUserObjects() throws Exception {
        AccessCounterUtils acu = new AccessCounterUtils(sessionController);
        return acu.getAllAccessCounterUserObject(this);
    }

    /**
     * Checks read status for the user currently logged in on the session controller, not for an
     * arbitrary user.
     */
    public boolean hasUserRead() throws Exception {
        AccessCounterUtils acu = new AccessCounterUtils(sessionController);
        return acu.hasUserContentRead(this, sessionController.getLoginUser());
    }

    /**
     * Fixed to true for this class.
     */
    public boolean getUserReadWatchLastModifier() throws Exception {
        return true;
    }

    /*
     * Ende der AccessCounter-Methoden
     */

    // ACCESSCOUNTER Verknüpfung
    public ContentInterface getAccessCounterContentObject() throws Exception {
        return this;
    }

    public void truncate(long newFileLength, boolean setContentSize, boolean makeHistory) throws Exception {
        initContentUtils();
        contentUtils.truncate(newFileLength, setContentSize, makeHistory);
    }

    /**
     * No-op for this class.
     */
    @Override
    public void open() throws Exception {
    }

    @Override
    public ContentTransferBean read(int len, long filePos) throws Exception {
        // Reports NotImplemented through ExceptionUtils with argument 3. If handleException
        // returns without throwing, the caller receives null.
        ExceptionUtils.handleException("'read' not implemented in FileObject",
                "valdator.roi.remote.exception.NotImplemented", 3);
        return null;
    }

    @Override
    public void write(ContentTransferBean ctb, int bufferPos, int len, long filePos) throws Exception {
        ExceptionUtils.handleException("'write' not implemented in FileObject",
                "valdator.roi.remote.exception.NotImplemented", 3);

    }

    public boolean supportsServerSideStreaming(GlobalObjectClientBean destObject) throws Exception {
        // Compares class ids as long values rather than as Long references, so two distinct Long
        // objects that both hold 42 still match.
        if (this.getClassId().longValue() == destObject.getClassId().longValue()) {
            return true;
        }

        // Es werden nur Objekte der gleichen Klasse unterstützt
        return false;
    }

    /**
     * Asks the helper to copy content between the two ids and their format tables, then sets the
     * target's content size to this object's stored CONTENTSIZE. Both objects need a format for
     * the table names. This method does not call supportsServerSideStreaming itself.
     */
    public void streamContent(ContentInterface contentInterface) throws Exception {
        initContentUtils();
        contentUtils.copyContent(getId(), contentInterface.getId(), getFormat().getTableName(), contentInterface.getFormat().getTableName());
        // Setzt die Inhaltsgröße des Zielobjekts auf die des Quellobjekts
        contentInterface.setContentSize(getContentSize());
    }

    /**
     * Stores the table as given. Each later setContentSize call reads it.
     */
    public void setSystemOptions(Hashtable sysOptions) {
        systemOptions = sysOptions;
    }

    @Override
    public void restoreHistoryObject(GlobalObjectClientBean historyBean, GlobalObjectClientBeanDefinition def) throws Exception {
        System.err.println("HistoryObjectID (FileObject): " + historyBean.getId());
        System.err.println("OriginalObjectg (FileObject): " + getId());

        historyBean.setHistoryObjectRestoreFlag();

        if (def == null) {
            def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
        }
        setContent(((ContentInterface) historyBean).getContentStream());
        super.restoreHistoryObject(historyBean, def);
    }

    @Override
    public boolean supportsPreview() {
        return true;
    }
    
    /**
     * Single-bit flag values that combine with bitwise OR; for example, READ_ONLY | HIDDEN gives
     * 0x0003.
     */
    public static int FLAG_READ_ONLY = 0x0001;
    public static int FLAG_HIDDEN = 0x0002;
    public static int FLAG_SYSTEM = 0x0004;
    public static int FLAG_VOLUME = 0x0008;
    public static int FLAG_ARCHIVE = 0x0020;

}
