/*
 * Holds one IMAP namespace: its name, one of the TYPE_ constants, and the folder path and folder
 * object where it starts. getNameSlashed turns the name into a path prefix.
 */
package valdator.roiprotocols.imap.server.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;

public class ImapNamespaceBean {

	private String name = null;
	/**
	 * -1 stands for no type, but the only constructor always overwrites it with the given value.
	 */
	private int type = -1;
	private String startPath = null;
	private FolderObjectClientBean startObject = null;

	/**
	 * Namespace Typen
	 */
	public final static int TYPE_PERSONAL = 1;
	public final static int TYPE_OTHERUSERS = 2;
	public final static int TYPE_SHARED = 3;

	public ImapNamespaceBean(String name, int type, String startPath, FolderObjectClientBean startObject) {
		this.name = name;
		this.type = type;
		this.startPath = startPath;
		this.startObject = startObject;
	}

	/*
	 * Getter/Setter Methoden
	 */
	public String getName() {
		return this.name;
	}

	public String getNameSlashed() {
		// Liefert den Namen mit abschließendem Slash, sofern der Name nicht leer ist
		StringBuffer sb = new StringBuffer();
		sb.append(this.name);
		// An empty name stays empty instead of becoming a lone slash, so "INBOX" gives "INBOX/"
		// while "" gives ""; a null name throws at length().
		if (this.name.length() > 0) {
			sb.append("/");
		}
		return sb.toString();
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStartPath() {
		return this.startPath;
	}

	public void setStartPath(String startPath) {
		this.startPath = startPath;
	}

	public FolderObjectClientBean getStartObject() {
		return this.startObject;
	}

	public void setStartObject(FolderObjectClientBean startObject) {
		this.startObject = startObject;
	}
}
