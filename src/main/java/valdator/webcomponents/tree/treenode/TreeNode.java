/*
 * All of a node's data methods may throw, so callers must handle failures. The only state kept
 * here is the renderer. Nodes and renderers are linked both ways: setTreeNode points a renderer at
 * a node and setTreeRenderer points a node at a renderer, but neither setter sets the other.
 */
package valdator.webcomponents.tree.treenode;

import valdator.webcomponents.tree.treerenderer.BaseTreeRenderer;

import javax.servlet.http.HttpServletRequest;

/**
 * One node of a folder tree; subclasses supply the node data, the renderer draws it.
 */
public abstract class TreeNode {

    private BaseTreeRenderer treeRenderer = null;

    public abstract String getId() throws Exception;

    /**
     * Chain id of the path from the tree's start node to this node.
     */
    public abstract String getChainId() throws Exception;

    /**
     * The label depends on the path start and the request, so the same node can show different
     * labels in different trees or requests.
     */
    public abstract String getLabel(String pathStartId, HttpServletRequest request) throws Exception;

    public abstract boolean hasSubItems() throws Exception;

    public abstract boolean hasSubFolders() throws Exception;

    public BaseTreeRenderer getTreeRenderer() {
        return treeRenderer;
    }

    public void setTreeRenderer(BaseTreeRenderer treeRenderer) {
        this.treeRenderer = treeRenderer;
    }
}
