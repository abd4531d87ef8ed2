/*
 * Presents a hidden, read-only virtual file whose XML describes a repository object: its lock
 * state, whether the current user may write it, its id, description and last modifier. When the
 * object can't be found, the XML holds an error element instead. init resolves the object from the
 * path and builds both the XML and the file attributes, and read then serves byte ranges of it, so
 * init must come first. Writes return -1 and the other mutating calls do nothing.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.LockUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.smb.service.FileAccessBean;
import valdator.roiprotocols.smb.service.LockInfoBean;
import valdator.roiprotocols.smb.service.SmbFile;
import valdator.roiprotocols.smb.service.SmbTree;
import valdator.roiprotocols.smb.service.UserConnection;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Hashtable;

public class ObjectInfoSmbFile extends SmbFile {

	private UserConnection userConnection = null;

	public static int sequenceId = 0;
	public static Hashtable uniqueKeyHash = new Hashtable();
	
	private String fullPath = null;
	private String startFolder = null;
	private StringBuffer xml = null;
	private long seekPos = 0L;

	public ObjectInfoSmbFile(String myPath, SmbTree tree) {
		super(myPath, tree);
		fullPath = myPath;
	}
	
    public void init(UserConnection userConnection, String path) {
        this.userConnection = userConnection;
        this.startFolder = startFolder;

        xml = new StringBuffer();
        
		SessionController sessionController = ((RoiSmbSession) userConnection.getSession()).getSessionController();
		GlobalObjectClientBean gocb = null;
		try {
			// The object path is the part before the .$$go$$ marker, e.g. a/b.doc.$$go$$ gives
			// a/b.doc; without the marker substring throws, which is swallowed and leads to the
			// not-found XML.
			path = path.substring(0, path.indexOf(".$$go$$"));
			gocb = sessionController.findGlobalObjectByPath(path);
		} catch (Exception e) {
		}
		if (gocb != null) {
			try {
				xml.append("<ObjectInfo>\n");
				xml.append("  <GlobalObject>\n");
				
				int lockState = gocb.getLockState();
				xml.append("    <LockState>"+lockState+"</LockState>\n");
				
				boolean hasWrite = true;
				// Admin sessions always report write access; for others checkEffectiveAccess(2L)
				// must pass and LockUtils must find the object unlocked.
				if(!sessionController.isAdminEnabled()){
					hasWrite = gocb.checkEffectiveAccess(2L);
					if(hasWrite){
						LockUtils lockUtils = new LockUtils();
						hasWrite = hasWrite && !lockUtils.checkIsLocked(gocb);
					}
				}				
				xml.append("    <HasWriteAccess>"+hasWrite+"</HasWriteAccess>\n");				
				xml.append("    <ObjectId>"+gocb.getId()+"</ObjectId>\n");
				
				String descr = gocb.getDescription();
				if(descr != null) {
					xml.append("    <Description><![CDATA["+gocb.getDescription()+"]]></Description>\n");
				}
				
				// A failure anywhere along the modifier chain just leaves out the LastModifier
				// element.
				String fullName = null;
				try {
					fullName = gocb.getLastModifier().getInfoUserProfile().getFullName();
				} catch (Exception e) {
				}
				if(fullName != null) {
					xml.append("    <LastModifier><![CDATA["+fullName+"]]></LastModifier>\n");
				}
				
				xml.append("  </GlobalObject>\n");
				
				xml.append("</ObjectInfo>");
			} catch (Exception e) {
				// A failure part way leaves the XML unclosed, and the size and read below use
				// whatever was appended.
				e.printStackTrace(System.err);
			}
		} else {
			xml.append("<ObjectInfo>\n");
			xml.append("  <Error>Object not found</Error>\n");
			xml.append("</ObjectInfo>");
		}
		

		String xmlS = xml.toString();
		allocSize = 0L;
		fileSize = xmlS.length();
		// The name is the path without the marker when trimming succeeded, otherwise the path as
		// passed in.
		setFileName(path);
		accessTime = new Date();
		changeTime = new Date();
		createTime = new Date();
		writeTime = new Date();
		linkCount = 0;
		isDirectory = false;
		fileOffset = 0L;
		accessMode = 0;
		readOnlyFile = true;
		// Unlike the connection-info file, this one is also flagged hidden, system and temporary.
		hiddenFile = true;
		systemFile = true;
		volumeFile = false;
		archiveFile = true;
		tempFile = true;
		
    }
    
    public String getAnyFolderPath() {
        return fullPath;
    }

    public void delete(UserConnection userConnection, boolean isDirectory) throws Exception {
    }

    public void setFileAttributes(UserConnection userConnection, int attributes) throws Exception {
    }
    
    public void setModDate(UserConnection userConnection, Date date) throws Exception {
    }

    public void setCreateDate(UserConnection userConnection, Date date) throws Exception {
    }
    
	/**
	 * Each call rebuilds the ISO-8859-1 bytes of the whole XML, skips to offset and copies up to
	 * len bytes; it returns -1 at or past the end, or when reading fails.
	 */
	public int read(UserConnection userConnection, long offset, byte[] buffer, int bufOffset, int len) throws Exception {
    	ByteArrayInputStream bais = new ByteArrayInputStream(xml.toString().getBytes("ISO-8859-1"));
    	long fp = 0;
		bais.skip(seekPos);
		int read = -1;
		try {
			bais.skip(offset);
			read = bais.read(buffer, bufOffset, len);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		bais.close();
    	return read;
    }

	public int write(UserConnection userConnection, long offset, byte[] buffer, int bufOffset, int len) throws Exception {
        return -1;
    }
    
    public void openFile(int myHandle) throws Exception {
    }

    public void openFile(UserConnection userConnection, int extFileAttr, FileAccessBean accessBean, int oplockLevel, int myHandle) throws Exception {
    }
    
    public void closeFile(UserConnection userConnection, int myHandle) throws Exception {
    }

    public void flush(UserConnection userConnection) throws Exception {
    }
    
    public void empty(UserConnection userConnection) throws Exception {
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
