/*
 * Wraps a local java.io.File as an SMB file. init copies size, name, modification time, directory
 * flag and writability into the inherited attributes. read, write and empty lazily open one shared
 * RandomAccessFile, and closeFile closes it again, so the handle stays open across the calls in
 * between. Deleting and setting the modification date act on the file directly, while attribute,
 * creation-date, length, lock and oplock calls do nothing.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.roiprotocols.smb.service.FileAccessBean;
import valdator.roiprotocols.smb.service.LockInfoBean;
import valdator.roiprotocols.smb.service.SmbFile;
import valdator.roiprotocols.smb.service.SmbLog;
import valdator.roiprotocols.smb.service.SmbTree;
import valdator.roiprotocols.smb.service.UserConnection;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Hashtable;

public class FileSmbFile extends SmbFile {

	private UserConnection userConnection = null;
	private File fileObject = null;

	public static int sequenceId = 0;
	public static Hashtable uniqueKeyHash = new Hashtable();
	
	/**
	 * Opened lazily by read, write or empty and reset to null by closeFile; whichever of them
	 * opens it first fixes its mode.
	 */
	public RandomAccessFile randomFile = null;
	
	public FileSmbFile(String myPath, SmbTree tree) {
		super(myPath, tree);
	}
	
    public void init(UserConnection userConnection, File fileObject) {
        SmbLog.log(3, "FileSmbFile.init: " + fileObject.getAbsolutePath(), userConnection);
        this.fileObject = fileObject;
        this.userConnection = userConnection;

        allocSize = 0L;
        fileSize = fileObject.length();
        setFileName(fileObject.getName());
        // java.io.File exposes only the modification time, so all four timestamps use it.
        accessTime = new Date(fileObject.lastModified());
        changeTime = new Date(fileObject.lastModified());
        createTime = new Date(fileObject.lastModified());
        writeTime = new Date(fileObject.lastModified());
        linkCount = 0;
        isDirectory = fileObject.isDirectory();
        fileOffset = 0L;
        accessMode = 2;
        // Writability is sampled once here and is not refreshed by the other methods.
        readOnlyFile = !fileObject.canWrite();
        hiddenFile = false;
        systemFile = false;
        volumeFile = false;
        archiveFile = true;

    }
    
    public String getAnyFolderPath() {
        return fileObject.getAbsolutePath().substring(10);
    }
    
    public void delete(UserConnection userConnection, boolean isDirectory) throws Exception {
        SmbLog.log(3, "FileSmbFile.delete: " + fileObject.getAbsolutePath(), userConnection);
        // File.delete removes a directory only when it is empty.
        fileObject.delete();
    }
    
    public void setFileAttributes(UserConnection userConnection, int attributes) throws Exception {
    }
    
    public void setModDate(UserConnection userConnection, Date date) throws Exception {
        SmbLog.log(3, "FileSmbFile.setModDate: " + fileObject.getAbsolutePath(), userConnection);
		fileObject.setLastModified(date.getTime());
    }

    public void setCreateDate(UserConnection userConnection, Date date) throws Exception {
    }

    public int read(UserConnection userConnection, long offset, byte buffer[], int bufOffset, int len) throws Exception {
    	long fp = 0;
    	

		// The file is opened in "rw" mode when it is writable, so later writes share the handle,
		// and in "r" mode otherwise. Directories never get a handle, so read on them returns -1.
		if(randomFile == null && !isDirectory) {
			randomFile = new RandomAccessFile(fileObject, fileObject.canWrite() ? "rw" : "r");
		}
		
    	int read = -1;
		try {
			if (randomFile != null) {
		    	// Seeks to offset on every call, so reads at different offsets don't depend on
		    	// each other; at or past the end of the file read returns -1.
		    	randomFile.seek(offset);
				read = randomFile.read(buffer, bufOffset, len);
			}
		} catch (Exception e) {
			// An I/O failure is printed and the method returns -1 instead of throwing.
			e.printStackTrace(System.err);
		}
		
		return read;
    }
    
    public int write(UserConnection userConnection, long offset, byte buffer[], int bufOffset, int len) throws Exception {

		if(randomFile == null && !isDirectory) {
			randomFile = new RandomAccessFile(fileObject, "rw");
		}
    	
		if (randomFile != null) {
	        // In append-only mode the offset is replaced by the current length, so data goes to
	        // the end; an empty file keeps the requested offset.
	        if(appendOnly == true) {
	        	long fileLength = randomFile.length();
	        	if(fileLength > 0L) {
	        		offset = fileLength;
	        	}
	        }
	        
	    	randomFile.seek(offset);
	    	// A null buffer still moves the pointer and refreshes fileSize but writes nothing.
	    	if(buffer != null) {
	    		randomFile.write(buffer, bufOffset, len);
	    	}
	    	            
            fileSize = randomFile.length();
		}		
		
		// len is returned whether or not bytes were written, e.g. also for a directory, where
		// randomFile stays null.
		return len;
    }
    
    public void openFile(int myHandle) throws Exception {
    	
    }

    public void openFile(UserConnection userConnection, int extFileAttr, FileAccessBean accessBean, int oplockLevel, int myHandle) throws Exception {
    }
    
    public void closeFile(UserConnection userConnection, int myHandle) throws Exception {
        SmbLog.log(3, "FileSmbFile.close: " + fileObject.getAbsolutePath(), userConnection);
        
		// Resetting the field lets the next read, write or empty open the file again.
		if (randomFile != null) {
			randomFile.close();
			randomFile = null;
		}
    }

    public void flush(UserConnection userConnection) throws Exception {
		if (randomFile != null) {
		}
    }
    
    public void empty(UserConnection userConnection) throws Exception {
        SmbLog.log(3, "FileSmbFile.empty: " + fileObject.getAbsolutePath(), userConnection);

		// Truncates through the shared handle, opening it in rw mode first if needed; directories
		// have no handle and are left alone.
		if(randomFile == null && !isDirectory) {
			randomFile = new RandomAccessFile(fileObject, "rw");
		}
		
		if (randomFile != null) {
			randomFile.setLength(0L);
		}
		
    }
    
    public void setLength(UserConnection userConnection, long newFileLength) throws Exception {
    }
    
    public int accuireOpLock(int oplockLevel, int treeId, int myHandle) throws Exception {
        return 0;
    }
    
    public void lockAnUnLock(LockInfoBean lockInfoBeans[], LockInfoBean unLockInfoBeans[], boolean releaseOpLock) throws Exception {
    }
    
    public void deleteRemember(UserConnection userConnection, boolean isDirectory) throws Exception {
    }
    
    public void unDeleteRemember(UserConnection userConnection, boolean isDirectory) throws Exception {
    }

    public void flushForOplock() throws Exception {
    	
    }

}
