/*
 * Wraps one repository object and its PathHolder chain id for the tree renderer. getLabel yields
 * escaped HTML text and prefers the configured area text for the tree's start node. hasSubItems
 * and hasSubFolders ask the wrapped folder for its children on every call and answer false for any
 * object that is not a folder.
 */
package valdator.roiwebui.tree.treenode;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.pagecontrol.beans.AreaNameControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.treenode.TreeNode;

import org.apache.commons.lang.StringEscapeUtils;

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

  /**
   * HTML text of the node: the start node of the tree shows the text of its area (AreaNameController)
   * when one is configured, every other node the object's display name.
   */
  public String getLabel(String pathStartId, HttpServletRequest request) throws Exception
  {
    WebContext webContext = WebContext.getInstance(request);
    String label = null;
    // The start node is recognised only by comparing its id with pathStartId.
    if (getId().equals(pathStartId))
    {
      AreaNameControlBean areaBean = new AreaNameControllerConfigurator(request).getAreaNameControlBeanById(getId());
      // A missing area, or an area without a text key, falls through to the object's display name.
      if (areaBean != null && areaBean.getTextKey() != null)
      {
        label = WebResourcesProperties.getInstance().getText(webContext.getLocale(), areaBean.getTextKey());
      }
    }
    if (label == null)
    {
      label = new WebHelper().getObjectDisplayName(webContext, object);
    }
    // Escaping comes last, so it covers both sources; a null label becomes empty text rather than
    // "null".
    return StringEscapeUtils.escapeHtml(label == null ? "" : label);
  }

  /** True when the node is a folder with at least one item. */
  public boolean hasSubItems() throws Exception
  {
    if (!(object instanceof FolderObjectClientBean))
    {
      return false;
    }
    // Items of any kind count, so a folder holding only documents has sub items but no sub
    // folders.
    GlobalObjectClientBean[] items = ((FolderObjectClientBean) object).getItems();
    return items != null && items.length > 0;
  }

  /** True when the node is a folder holding at least one folder. */
  public boolean hasSubFolders() throws Exception
  {
    if (!(object instanceof FolderObjectClientBean))
    {
      return false;
    }
    GlobalObjectClientBean[] folders = ((FolderObjectClientBean) object).getItemsOnlyFolder();
    return folders != null && folders.length > 0;
  }
}
