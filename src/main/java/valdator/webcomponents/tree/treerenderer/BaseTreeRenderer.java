/*
 * Draws one node at a time. The node is a field set by setTreeNode, so getUrl, getIcon,
 * getStyleSheet and renderTreeEntry all refer to whichever node was set last. Call setTreeNode for
 * each node before rendering it.
 */
package valdator.webcomponents.tree.treerenderer;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeIcon;
import valdator.webcomponents.tree.common.TreeSessionBean;
import valdator.webcomponents.tree.common.TreeUrl;
import valdator.webcomponents.tree.treenode.TreeNode;

import javax.servlet.http.HttpServletRequest;

/**
 * Renders the entries of a folder tree as HTML, one node at a time.
 */
public abstract class BaseTreeRenderer {

    protected WebContext webContext = null;
    /**
     * Null until setTreeNode is called.
     */
    protected TreeNode treeNode = null;

    public BaseTreeRenderer(WebContext webContext) {
        this.webContext = webContext;
    }

    public TreeNode getTreeNode() {
        return treeNode;
    }

    /**
     * Sets the node that the next renderTreeEntry call draws.
     */
    public void setTreeNode(TreeNode treeNode) {
        this.treeNode = treeNode;
    }

    /**
     * Only getUrl declares Exception. renderTreeEntry declares none, so an implementation that
     * calls the throwing TreeNode methods must catch their exceptions itself.
     */
    public abstract TreeUrl getUrl() throws Exception;

    public abstract TreeIcon getIcon();

    public abstract String getStyleSheet();

    /**
     * Appends the HTML row of the current tree node to html.
     */
    public abstract void renderTreeEntry(boolean isSelected, String parentId, int depth, int offset, String pathStartId,
            StringBuffer html, boolean isOpen, TreeSessionBean treeSessionBean, HttpServletRequest request);
}
