/*
 * Presents a read-only virtual file whose content is a small XML document describing the current
 * connection: the web-service session id, the start folder, a server base URL and the login user
 * name with its aliases. The server URL comes from the first readable group setting of the user,
 * or else from a module default. init builds the XML into a buffer and fills the inherited file
 * attributes from it, and read then serves byte ranges of that buffer, so init must run before
 * read. Writes return -1 and every other mutating call does nothing.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roiprotocols.smb.service.FileAccessBean;
import valdator.roiprotocols.smb.service.LockInfoBean;
import valdator.roiprotocols.smb.service.SmbFile;
import valdator.roiprotocols.smb.service.SmbTree;
import valdator.roiprotocols.smb.service.UserConnection;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class ConnInfoSmbFile extends SmbFile {

	private UserConnection userConnection = null;

	public static int sequenceId = 0;
	public static Hashtable uniqueKeyHash = new Hashtable();
	
	private String fullPath = null;
	private String startFolder = null;
	/**
	 * Holds the generated XML; it is null until init runs, and read depends on it.
	 */
	private StringBuffer xml = null;
	private long seekPos = 0L;

	public ConnInfoSmbFile(String myPath, SmbTree tree) {
		super(myPath, tree);
		fullPath = myPath;
	}
	
    public void init(UserConnection userConnection, String startFolder) {
        this.userConnection = userConnection;
        this.startFolder = startFolder;

        xml = new StringBuffer();
        
		// The session is cast to RoiSmbSession, so init works only for connections whose session
		// has that type; any other type makes the cast throw out of init.
		SessionController sessionController = ((RoiSmbSession) userConnection.getSession()).getSessionController();
		String serverSession = sessionController.getWebServiceSessionId();
		String server = null;
		MetaDb metaDb = null;
		
		// Web-Service-URL aus den Gruppeneinstellungen des Benutzers lesen
		try {
			metaDb = sessionController.getMetaDbInstance();
			
			Vector allGroups = metaDb.getAllGroupsOfUser();
			int len = allGroups.size();			
			// Groups are tried in the order getAllGroupsOfUser returns them, and the first group
			// whose WebServiceUrl property yields a non-null value wins; a lookup that throws,
			// including on an empty result array, just moves on to the next group.
			for (int i = 0; i < len; i++) {
				String groupName = (String) allGroups.get(i);
				
				try {						
					server = metaDb.getSimplePropertyValue("MAIN_GROUP_MANAGEMENT/" + groupName + "/roiprotocols/smb/control/WebServiceUrl")[0];
				} catch (Throwable e) {
				}
				
				if(server != null)
					break;
			}
		} catch (Throwable e1) {
		}
		// Fallback auf die Standard-URL
		if (server == null) {
			// If getMetaDbInstance failed, metaDb is still null here, so this call throws and is
			// swallowed; server then stays null and no Server element is written.
			try {
				server = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/dynawebservices/common/DefaultUrl/url")[0];				
			} catch (Throwable e) {
			}
		}
		// Keeps only the part before the call endpoint, e.g. x/app/dynawebservices/call becomes
		// x/app.
		if (server != null && server.indexOf("/dynawebservices/call") != -1) {
			server = server.substring(0, server.indexOf("/dynawebservices/call"));
		}
        
		try {
			xml.append("<ConnInfo>\n");
			xml.append("  <WSSessionId>" + serverSession + "</WSSessionId>\n");
			// escapeXml returns null for a null start folder, and string concatenation then writes
			// the text null.
			xml.append("  <StartFolder>" + escapeXml(startFolder) + "</StartFolder>\n");
			if (server != null) {
				xml.append("  <Server>" + escapeXml(server) + "</Server>\n");
			}
			// User name and aliases go into CDATA sections instead of being escaped.
			xml.append("  <UserName><![CDATA[" + sessionController.getLoginUser().getName() + "]]></UserName>\n");
			
			// Benutzeralias lesen
			UserManager um = new UserManager(sessionController);
			String[] aliases = um.getAliases(sessionController.getLoginUser().getName());			
			if(aliases != null) {
				// Aliases are joined with semicolons, e.g. a and b give a;b, and an empty array
				// gives an empty Aliases element.
				String ali = "";
				String colon = "";
				
				for (int i = 0; i < aliases.length; i++) {
					ali += colon + aliases[i];
					colon = ";";
				}
				
				xml.append("  <Aliases><![CDATA[" + ali + "]]></Aliases>\n");
			}
			
			xml.append("</ConnInfo>");
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		String xmlS = xml.toString();
		allocSize = 0L;
		// read serves the ISO-8859-1 bytes of this same text, and that encoding has one byte per
		// character for the characters it covers, so this character count matches the byte count
		// read sees.
		fileSize = xmlS.length();
		setFileName(fullPath);
		accessTime = new Date();
		changeTime = new Date();
		createTime = new Date();
		writeTime = new Date();
		linkCount = 0;
		isDirectory = false;
		fileOffset = 0L;
		accessMode = 0;
		// Marked read-only, matching write returning -1 and the empty mutators below.
		readOnlyFile = true;
		hiddenFile = false;
		systemFile = false;
		volumeFile = false;
		archiveFile = true;
    }
    
    /**
     * Escapes only &, < and >, which is enough for element text; quotes are kept as they are, and
     * null stays null.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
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
     * Each call rebuilds a byte stream from the whole XML, skips to offset and copies at most len
     * bytes, so calls share no stream state; it returns -1 when offset is at or past the end, or
     * when reading fails.
     */
    public int read(UserConnection userConnection, long offset, byte buffer[], int bufOffset, int len) throws Exception {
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
    
    public int write(UserConnection userConnection, long offset, byte buffer[], int bufOffset, int len) throws Exception {
        return -1;
    }
    
    public void openFile(int myHandle) throws Exception {
    }

    public void openFile(UserConnection userConnection, int extFileAttr, FileAccessBean accessBean, int oplockLevel, int myHandle) throws Exception {
    }
    
    public void closeFile(UserConnection userConnection, int handle) throws Exception {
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
