/*
 * Maps SMB tree paths onto a local directory given by the share's start path. init must run first,
 * because every path operation resolves client paths against that root through getRealPath.
 * getRealPath converts backslashes to the platform separator, trims a trailing wildcard segment
 * and rejects any path whose canonical form lies outside the root. Lookups return FileSmbFile
 * objects, listings return raw File entries that getItem wraps later, and creating and renaming
 * act on the disk directly.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.commons.string.StringUtils;
import valdator.roiprotocols.smb.service.ShareInfo;
import valdator.roiprotocols.smb.service.SmbFile;
import valdator.roiprotocols.smb.service.SmbInfo;
import valdator.roiprotocols.smb.service.SmbLog;
import valdator.roiprotocols.smb.service.SmbTree;
import valdator.roiprotocols.smb.service.UserConnection;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class FileSmbTree extends SmbTree {

    private UserConnection userConnection = null;
	private String treePath = null;
	/**
	 * Root directory of the share; it is null until init runs.
	 */
	private File reprFile = null; 
    
    public FileSmbTree() {
    }
    
    public SmbFile getItemByPath(UserConnection userConnection, String treePath) {
        System.err.println("FileSmbTree.getItemByPath: " + treePath);
        FileSmbFile smbFile = new FileSmbFile("", this);
        String path = getRealPath(treePath, userConnection);
        // Returns null both for paths outside the share and for paths that don't exist.
        if(path == null) {
        	return null;
        }
        File file = new File(path);
        if(file.exists()) {
	        smbFile.init(userConnection, file);
	        return smbFile;
        }
        return null;
    }

    public Vector getItemsOfPath(UserConnection userConnection, String path) {
        System.err.println("FileSmbTree.getItemsOfPath: " + path);
        String realPath = getRealPath(path, userConnection);
        if(realPath == null) {
        	return new Vector();
        }
        File file = new File(realPath);
        File subItems[] = null;
        Vector subItemVec = new Vector();        
        
        // The wildcard test uses the client path; only a trailing star counts, and any text before
        // it in the last segment is dropped, e.g. docs\a* lists all of docs. Without a star the
        // result holds just that entry, if it exists.
        if(path.endsWith("*")) {
        	subItems = file.listFiles();
	        // listFiles returns null for a non-directory or on an I/O error, which gives an empty
	        // result.
	        if(subItems != null){
	            int len = subItems.length;
	            for(int i = 0; i < len; i++){
	                subItemVec.addElement(subItems[i]);
	            }
	        }
      	} else if(file.exists()) {
        	subItemVec.addElement(file);
        }
        
        return subItemVec;
    }
    
    public SmbFile getItem(UserConnection userConnection, Object object) {
        // The object must be a File, as produced by getItemsOfPath, or the cast throws.
        System.err.println("FileSmbTree.getItem: " + ((File) object).getAbsolutePath());
        FileSmbFile smbFile = new FileSmbFile("", this);
        smbFile.init(userConnection, (File) object);
        return(smbFile);
    }
    
    private String getRealPath(String relPath, UserConnection userConnection) {
    	// Example: root /srv/share and relPath a\b.txt give /srv/share/a\b.txt, which becomes
    	// /srv/share/a/b.txt after the separator replacement on a Unix-like system.
    	String path = reprFile.getAbsolutePath() + File.separator + relPath;
		StringUtils stringUtils = new StringUtils(); 

		path = stringUtils.strReplace(path, "\\", File.separator);
		
		// Wildcard-Suche: auf den übergeordneten Ordner kürzen
		if(path.endsWith("*")) {
			path = path.substring(0, path.lastIndexOf(File.separator));
		}

		SmbLog.log(3, "---==== Path: " + path, userConnection);
		
		// The check runs after trimming, so paths whose .. segments would leave the root resolve
		// to null.
		if(!isInsideShare(path)) {
			return null;
		}
		
		return path;
    }

    private boolean isInsideShare(String path) {
    	try {
    		// Canonical paths resolve .. segments and links before the comparison.
    		String base = reprFile.getCanonicalPath();
    		String target = new File(path).getCanonicalPath();
    		if(target.equals(base)) {
    			return true;
    		}
    		// Appending the separator keeps a sibling such as /srv/share2 from matching the prefix
    		// /srv/share.
    		if(!base.endsWith(File.separator)) {
    			base = base + File.separator;
    		}
    		return target.startsWith(base);
    	} catch (IOException e) {
    		return false;
    	}
    }

    public void init(UserConnection userConnection, ShareInfo shareInfo) {
    	FileShareInfo fileShareInfo = (FileShareInfo)shareInfo;
    	
    	treePath = fileShareInfo.getStartPath();
    	reprFile = new File(treePath);
    }
    
    public SmbInfo getSmbInfo(UserConnection userConnection) {
    	FileSmbInfo smbInfo = new FileSmbInfo();
    	smbInfo.init(userConnection);
    	return smbInfo;
    }
    
    public SmbFile createItem(UserConnection userConnection, SmbTree smbTree, String pathName, boolean fileShouldBeDirectory, int extFileAttributes) throws Exception{
        System.err.println("FileSmbTree.createItem: " + pathName);
    	SmbFile smbFile = null;
    	
    	String realPathName = getRealPath(pathName, userConnection);
    	if(realPathName == null) {
    		return smbFile;
    	}
    	// mkdirs also creates missing parent folders, and the result is looked up again through
    	// getItemByPath, which returns null if nothing exists.
    	if(fileShouldBeDirectory) {
    		File file = new File(realPathName);
    		file.mkdirs();
    		smbFile = getItemByPath(userConnection, pathName);
    	} else {
    		File file = new File(realPathName);
    		// createNewFile leaves an existing file as it is and throws if the parent folder is
    		// missing; the exception propagates out of createItem.
    		file.createNewFile();
    		smbFile = getItemByPath(userConnection, pathName);
    	}
    	return smbFile;
    }
    
    /**
     * Failures are logged rather than thrown, and in each failure case the source stays where it
     * was.
     */
    public void moveItem(UserConnection userConnection, int sattr, String pathName, String pathName2) {
        System.err.println("FileSmbTree.moveItem: " + pathName + ", " + pathName2);
    	String realPathName1 = getRealPath(pathName, userConnection);
    	String realPathName2 = getRealPath(pathName2, userConnection);
    	if(realPathName1 == null || realPathName2 == null) {
    		return;
    	}
    	File file1 = new File(realPathName1);
    	File file2 = new File(realPathName2);
    	if(!file1.exists()) {
    		SmbLog.log(1, "rename failed, source does not exist: " + pathName, userConnection);
    		return;
    	}
    	// An existing target is moved aside first so that the source takes its place. If the rename
    	// then fails, the old target is put back.
    	File backup = null;
    	if(file2.exists()) {
    		// The timestamp suffix gives a fresh name; if that name already exists the move is
    		// abandoned.
    		backup = new File(realPathName2 + ".bak" + System.currentTimeMillis());
    		if(backup.exists() || !file2.renameTo(backup)) {
    			SmbLog.log(1, "rename failed, target could not be replaced: " + pathName2, userConnection);
    			return;
    		}
    	}
    	if(!file1.renameTo(file2)) {
    		if(backup != null) {
    			backup.renameTo(file2);
    		}
    		SmbLog.log(1, "rename failed: " + pathName + ", " + pathName2, userConnection);
    		return;
    	}
    	if(backup != null) {
    		// The old target is removed only after the source is in place.
    		backup.delete();
    	}
    	SmbLog.log(5, "renamed...", userConnection);
    }



    public void disconnect() {
    }

}
