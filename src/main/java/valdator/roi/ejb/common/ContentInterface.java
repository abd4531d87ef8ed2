/*
 * Declares the serializable contract for describing, reading and writing the stored content of an
 * object. In the shown code, the output-stream wrapper sizes its buffer from getBlockSize, calls
 * openTransfer in its constructors, sends each block with transferContent and ends with
 * closeTransfer. The converter tasks read the content through getContentStream and take getName
 * and getId to rename the object. They also cast the implementation to GlobalObjectClientBean, so
 * implementations used by those tasks must be that type as well.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.AccessCounterObjectClientBean;
import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

/**
 * Because it extends Serializable, every implementation is serializable and must keep its fields
 * serializable or transient.
 */
public interface ContentInterface extends Serializable {
	
	public void setContentSize(long left)
		throws java.lang.Exception;

	public long getContentSize()
		throws java.lang.Exception;

	public long getContentSize(boolean atomic)
    	throws java.lang.Exception;  

	/**
	 * The converter tasks append this id after an underscore to rename the original object, so a
	 * null here would produce a name ending in "_null".
	 */
	public Long getId()
		throws java.lang.Exception;

	public FormatObjectClientBean getFormat()
		throws java.lang.Exception;
	
	/**
	 * check current permissions of calling user for specific right
	 * @param right bit at position
	 * @return true if user has access to specified right
	 * @exception Exception
	 */
	public boolean checkEffectiveAccess(long right) throws Exception;
	
	public Long getContent() throws java.lang.Exception;

	public void setFormatObject(FormatObjectClientBean fmto) throws java.lang.Exception;

	public FormatObjectClientBean getFormatObject() throws java.lang.Exception;

	public void openForRead() throws java.lang.Exception;

    /**
     * Ensures the release of resources for reading from content.
	 *
     * @throws java.lang.Exception
     */
    public void closeForRead() throws java.lang.Exception;

	public ContentTransferBean getBuffer(long position, long length) throws java.lang.Exception;

    public ContentTransferBean getBuffer(long position, long length, boolean restart) throws java.lang.Exception;

	/**
	 * The output-stream wrapper calls the three-argument variant below, not this one.
	 */
	public void transferContentUpdate(ContentTransferBean buffer, long lastByteNr, boolean flushBuffer) throws Exception;
	
	public void transferContent(ContentTransferBean buffer, long lastByteNr) throws Exception;
	
	/**
	 * The output-stream wrapper passes a zero-based block counter as lastByteNr, not a byte
	 * position, and always passes forceVersion false.
	 */
	public void transferContent(ContentTransferBean buffer, long lastByteNr, boolean forceVersion) throws Exception;
	
	/**
	 * The wrapper's two-argument constructor calls this before any write.
	 */
	public void openTransfer() throws java.lang.Exception;

	/**
	 * The wrapper's three-argument constructor passes its newFile flag straight through to this
	 * method.
	 */
	public void openTransfer(boolean isNewFile) throws java.lang.Exception;

	/**
	 * The wrapper calls this from close, only after its final flush succeeds.
	 */
	public void closeTransfer() throws java.lang.Exception;

	public DbRandomAccessFile getRandomAccessFile() throws java.lang.Exception;

	public OutputStream getContentOutputStream() throws java.lang.Exception;

    public OutputStream getContentOutputStream(boolean withHistory) throws java.lang.Exception;

	public void setContent(InputStream content) throws java.lang.Exception;

	/**
	 * The converter tasks hand this stream directly to their parsers.
	 */
	public InputStream getContentStream() throws java.lang.Exception;

	
	/**
	 * The wrapper casts this value to int and allocates one buffer of that size, so each block it
	 * sends holds at most this many bytes.
	 */
	public long getBlockSize() throws Exception;
	
	public AccessCounterObjectClientBean getAccessCounterObject() throws java.lang.Exception;
	
	public AccessCounterUserObjectClientBean getAccessCounterUserObject(
				DirectoryUserObjectClientBean linkToDirectoryUser) throws java.lang.Exception;
	
	public AccessCounterUserObjectClientBean[] getAllAccessCounterUserObjects() throws Exception;
	
	public boolean hasUserRead() throws java.lang.Exception;
	
    public boolean getUserReadWatchLastModifier() throws java.lang.Exception;

	public ContentInterface getAccessCounterContentObject() throws java.lang.Exception;
    
    public Date getLastContentModifyDate() throws Exception;

    public void setLastContentModifyDate(Date lastModifyDate) throws Exception;
    
    /**
     * The XML converter prefixes this name with a dot to build the name of its error file.
     */
    public String getName() throws Exception;

    public void truncate(long newLength, boolean doCreateVersion, boolean copyOldContent) throws Exception;
    
    public void open() throws Exception;
    
    public ContentTransferBean read(int bufLength, long startingPos) throws Exception;
    
    public void write(ContentTransferBean buffer, int bufLength, int fillStartPos, long startingPos) throws Exception;
 
    public boolean supportsServerSideStreaming(GlobalObjectClientBean globObj) throws Exception;
    
    public void streamContent(ContentInterface contIf) throws Exception;

    public void setSystemOptions(Hashtable systemOptions);
}
