package valdator.roiwebui.tree.treenode;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.webcomponents.tree.treenode.TreeNode;

import javax.servlet.http.HttpServletRequest;

/**
 * Tree node of a repository folder.
 */
public class RoiTreeNode extends TreeNode
{
  private GlobalObjectClientBean object = null;
  private String chainId = null;

  public RoiTreeNode(GlobalObjectClientBean object, String chainId)
  {
    this.object = object;
    this.chainId = chainId;
  }

  public GlobalObjectClientBean getObject()
  {
    return object;
  }

  public String getId() throws Exception
  {
    return String.valueOf(object.getId());
  }

  public String getChainId()
  {
    return chainId;
  }

  public String getLabel(String pathStartId, HttpServletRequest request) throws Exception
  {
    throw new UnsupportedOperationException("not yet implemented");
  }

  public boolean hasSubItems() throws Exception
  {
    throw new UnsupportedOperationException("not yet implemented");
  }

  public boolean hasSubFolders() throws Exception
  {
    throw new UnsupportedOperationException("not yet implemented");
  }
}
