/*
 * Renders one tree node as an HTML fragment appended to the caller's StringBuffer: an indent
 * spacer, an expand/collapse button, a node image, an optional description info icon, and a link
 * around the label. renderTreeEntry drives the output and calls generatePlusMinusButton and
 * generateNodeImage. The overridable getUrl, getIcon and getStyleSheet supply the click target,
 * the node image and the CSS class prefix. Strings placed inside JavaScript calls pass through
 * jsString, and the anchor name passes through attributeValue. treeNode and webContext come from
 * BaseTreeRenderer.
 */
package valdator.roiwebui.tree.treerenderer;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.AclWatchHelper;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.tree.treenode.RoiTreeNode;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeIcon;
import valdator.webcomponents.tree.common.TreeSessionBean;
import valdator.webcomponents.tree.common.TreeUrl;
import valdator.webcomponents.tree.treenode.TreeNode;
import valdator.webcomponents.tree.treerenderer.BaseTreeRenderer;

import javax.servlet.http.HttpServletRequest;

public class RoiTreeRenderer extends BaseTreeRenderer
{
  public RoiTreeRenderer(WebContext webContext)
  {
    super(webContext);
  }
  
  /**
   * Each call returns a new TreeUrl with an empty url and target, so the label link passes empty
   * strings to treeClickFromTree unless an override supplies real values.
   */
  @Override
  public TreeUrl getUrl() throws Exception 
  {
    TreeUrl tUrl = new TreeUrl();
    tUrl.setUrl("");
    tUrl.setTarget("");    
    
    return tUrl;
  }
  /**
   * A null icon makes generateNodeImage fall back to folder.gif.
   */
  @Override
  public TreeIcon getIcon()
  {
    return null;        
  }
  /**
   * renderTreeEntry appends suffixes to this prefix, for example "node" + "_selected" + "_gray"
   * gives the class "node_selected_gray".
   */
  @Override
  public String getStyleSheet()
  {
    return "node";
  }
  @Override
  public void renderTreeEntry(boolean isSelected,String parentId, int depth, int offset, String pathStartId, StringBuffer html,boolean isOpen, TreeSessionBean treeSessionBean, HttpServletRequest request)
  {
    try
    {
      RoiWebUILogin roiWebUILogin = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
      SessionController roiControl = roiWebUILogin.getSessionController();

      AclWatchHelper aclWatcherHelper = new AclWatchHelper(roiControl);
      // The node id is parsed as a Long for the ACL lookup, so a non-numeric id throws and the
      // outer catch ends the entry at that point.
      String cssAclSuffix = aclWatcherHelper.getCssSuffix(new Long(treeNode.getId()));

      String cssSuffix = isSelected ? "_selected" : "";

      // An ACL suffix takes precedence over graying, so only a node with no ACL suffix and no
      // sub-items gets "_gray". Example: a selected leaf with an empty ACL suffix ends as
      // "_selected_gray".
      if (cssAclSuffix.length() > 0)
        cssSuffix = cssSuffix + cssAclSuffix;
      else if (!treeNode.hasSubItems())
        cssSuffix = cssSuffix + "_gray";

      html.append("<nobr>");      
      
      // The indent widens by 18 px per depth level plus the offset; depth 2 with offset 4 gives 40
      // px.
      html.append("<img align=\"top\" src=\"/roiwebui/imageservlet/empty.gif\" height=1 width=\"" + (depth * 18 + offset) + "\">");
      // Every node except the path start node gets the button, so the start node is never
      // collapsible from here.
      if (!treeNode.getId().equals(pathStartId))
      {
        generatePlusMinusButton(treeNode, html, isOpen);
      }
      else
      {
        // the start node gets a spacer instead of the plus/minus button
        html.append("&nbsp;<img class=\"imgClass\" align=\"middle\" src=\"/roiwebui/imageservlet/empty.gif\" height=1 width=1>");
      }
      
      // getUrl is called once for each value; with the default implementation both are empty
      // strings, and they would be null only if an override returned null.
      String url = getUrl()==null ? null : getUrl().getUrl();
      String target = getUrl()==null ? null : getUrl().getTarget();
      String nodeStyle = getStyleSheet();

      generateNodeImage(treeNode, html);
      
      try
      {
        String icon = null;
        ParameterAccessIdentifierHelper helper = ParameterAccessIdentifierHelper.getInstance(request);
        // The info icon appears only for RoiTreeNode instances and only when the ShowTreeInfoIcon
        // identifier is present. A nonblank description gives the active icon with mouse-over
        // handlers, and any other description gives the gray icon that still reacts to clicks.
        // Exceptions here are caught locally, so the label link is still written.
        if (treeNode instanceof RoiTreeNode)
        {
          if (helper.getHasIdentifier("ShowTreeInfoIcon"))
          {
            RoiTreeNode rtn = (RoiTreeNode) treeNode;
            GlobalObjectClientBean obj = rtn.getObject();
            if (obj.getDescription() != null && obj.getDescription().trim().length() > 0)
            {
              icon = "tinfo.gif";
              String imgUrl = "/roiwebui/imageservlet/" + icon;
              html.append(
                  "<a href=\"JavaScript:showDescriptionCL('" + obj.getId() + "')\"><img " 
                  + "border=\"0\" align=\"top\" class=\"imgClass\" width=18 "
                  + "onmouseover=\"showDescriptionMO('" + obj.getId() + "')\" " 
                  + "onmouseout=\"showDescriptionMOut('" + obj.getId() + "')\" " 
                  + "height=18 src=\"" + imgUrl + "\"></a>");
            }
            else
            {
              icon = "tinfogray.gif";
              String imgUrl = "/roiwebui/imageservlet/" + icon;
              html.append(
                  "<a href=\"JavaScript:showDescriptionCL('" + obj.getId() + "')\"><img " 
                  + "border=\"0\" align=\"top\" class=\"imgClass\" width=18 "
                  + "height=18 src=\"" + imgUrl + "\"></a>");
            }
          }
        }
      }
      catch (Exception ex)
      {
      }
      
      String nid = treeNode.getId();
      // The anchor name is the chain id, HTML-escaped. The click handler receives the url, the
      // target, the node id, the path start id and the chain id, each escaped by jsString, plus a
      // literal false.
      html.append( 
          "<a name=\"" + attributeValue(treeNode.getChainId()) + "\"" + 
          "href=\"JavaScript:treeClickFromTree('" + jsString(url) + "','" + jsString(target) + "',escape('" + jsString(nid) + "'),'" + jsString(pathStartId) + "','" +
          jsString(treeNode.getChainId()) + "', " + false + ")\" " +
          "class=\"" + nodeStyle + cssSuffix + "\">");
      
      // The label is appended exactly as getLabel returns it for this path start and request.
      String nodeLabel = treeNode.getLabel(pathStartId, request);
      html.append(nodeLabel + "</a></nobr><br>\n\n");      
    }
    catch (Exception ex)
    {
    }
  }
  
  /**
   * Only nodes with sub-folders get a plus or minus image wrapped in an openCloseTree link keyed
   * by the chain id. Other nodes get an unlinked empty image of the same 18x18 size, which keeps
   * the columns aligned. The 1x13 spacer is written in both cases.
   */
  private void generatePlusMinusButton(TreeNode treeNode, StringBuffer html,boolean isOpen) throws Exception
  {
    String btn = "/roiwebui/imageservlet/empty.gif";
    String lnkST = "";
    String lnkET = "";
    
    if (treeNode.hasSubFolders())
    {
      if (isOpen)
        btn = "/roiwebui/imageservlet/btnMinus.gif";
      else
        btn = "/roiwebui/imageservlet/btnPlus.gif";

      String nid = treeNode.getChainId();
      lnkST = "<a href=\"JavaScript:openCloseTree(escape('" + jsString(nid) + "'));\">";
      lnkET = "</a>";
    }
    html.append(lnkST);
    html.append("<img align=\"top\" border=0 width=18 height=18 src=\"" + btn + "\">");
    html.append("<img align=\"bottom\" src=\"/roiwebui/imageservlet/empty.gif\" border=\"0\" width=\"1\" height=\"13\">");
    html.append(lnkET);
  }
  
  private static String jsString(String value)
  {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.')
        sb.append(c);
      else
        sb.append(String.format("\\u%04x", (int) c));
    }
    return sb.toString();
  }

  /**
   * The method replaces the five HTML-special characters with entities; for example, a"b becomes
   * a&quot;b, and null becomes "null".
   */
  private static String attributeValue(String value)
  {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  
  /**
   * If getIcon is null, the method uses folder.gif. Otherwise it uses the icon's image url, which
   * it resolves under the image servlet path.
   */
  private void generateNodeImage(TreeNode treeNode, StringBuffer html) throws Exception 
  {
    /****************** Symbol im Baum ********************/
    treeNode.getTreeRenderer();
    String imgUrl = null;
    if (getIcon() == null)
    {
      imgUrl = "/roiwebui/imageservlet/folder.gif";
    }
    else
    {
      imgUrl = "/roiwebui/imageservlet/" + getIcon().getImageUrl();
    }
    html.append("<img align=\"top\" class=\"imgClass\" width=18 height=18 src=\"" + imgUrl + "\">");
  }
}
