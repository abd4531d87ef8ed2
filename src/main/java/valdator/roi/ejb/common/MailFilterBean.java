/*
 * Serializable carrier of what one mail filter does: target folder, whether and where to link
 * back, a new owner, and a workflow name and description.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;

import java.io.Serializable;

/**
 * A mail filter action to perform (move, link back, new owner, workflow).
 */
public class MailFilterBean implements Serializable {

    public FolderObjectClientBean destFolder = null;
    public boolean linkBack = false;
    public FolderObjectClientBean linkBackFolder = null;
    public DirectoryUserObjectClientBean newOwner = null;
    public String wfName = null;
    public String wfDescription = null;
}
