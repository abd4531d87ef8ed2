/*
 * Builds the HTML of the folder tree for one request. execute checks the login, answers a
 * checkUpdates poll or clears the collected updates, resolves the start folder, and applies the
 * open/close and selection requests to the session's TreeSessionBean. It then calls renderNode,
 * which recurses depth-first through the open folders. Each node's chain id comes from the
 * session's PathHolder, so a folder path keeps its id across requests and the stored open state
 * stays valid. One RoiTreeRenderer appends every row to one StringBuffer.
 */
package valdator.roiwebui.tree.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.ejb.messageing.listener.FolderTreeUpdateListener;
import valdator.roiwebui.tree.actionforms.FolderTreeActionForm;
import valdator.roiwebui.tree.treenode.RoiTreeNode;
import valdator.roiwebui.tree.treerenderer.RoiTreeRenderer;
import valdator.webcomponents.common.PathHolder;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeSessionBean;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action of the folder tree: renders the start folder (startFolderId, else path) and, below
 * every open node, its sub folders sorted by name, one RoiTreeRenderer row each, into the form's
 * treeHtml; forwards to "showFolderTree". openClose toggles a node (chain id), selectedChainId
 * marks one. The open nodes are kept in the session's TreeSessionBean. With checkUpdates=true it
 * only answers whether FolderTreeUpdateListener collected changed paths since the last load.
 */
public class FolderTreeLoadAction extends Action
{
    public static final String TREE_SESSION_BEAN = "TreeSessionBean";

    private static final int OFFSET = 4;

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        try {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // A non-null forward from the login check is returned at once, before any tree or
            // session change.
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            if (actionForward != null) {
                return actionForward;
            }
            SessionController sessionController = login.getSessionController();
            FolderTreeActionForm treeForm = (FolderTreeActionForm) form;
            // ids of changed paths (FolderTreeUpdateListener): the page asks with checkUpdates=true
            // whether it must load the tree again; loading renders every node anew and empties them
            Vector updates = (Vector) WebHelper.getSession(request).getAttribute(FolderTreeUpdateListener.UPDATES_KEY);
            // A poll writes only "true" or "false" and returns null, so Struts forwards nowhere.
            // It leaves the updates in place, so polling keeps answering true until a real load
            // clears them.
            if ("true".equals(request.getParameter("checkUpdates"))) {
                response.setContentType("text/plain");
                response.getWriter().print(updates != null && !updates.isEmpty());
                return null;
            }
            if (updates != null) {
                updates.clear();
            }

            GlobalObjectClientBean start = null;
            if (treeForm.getStartFolderId() != null && treeForm.getStartFolderId().length() > 0) {
                // The id must be numeric; otherwise new Long throws NumberFormatException, which
                // the catch below turns into a null forward.
                start = sessionController.getGlobalObjectById(new Long(treeForm.getStartFolderId()));
            } else if (treeForm.getPath() != null && treeForm.getPath().length() > 0) {
                start = sessionController.findGlobalObjectByPath(treeForm.getPath());
            }
            // This covers a null start as well as a non-folder object; the page is then shown
            // without a new treeHtml.
            if (!(start instanceof FolderObjectClientBean)) {
                return mapping.findForward("showFolderTree");
            }
            treeForm.setStartFolderId(String.valueOf(start.getId()));

            HttpSession session = WebHelper.getSession(request);
            TreeSessionBean treeSessionBean = (TreeSessionBean) session.getAttribute(TREE_SESSION_BEAN);
            if (treeSessionBean == null) {
                treeSessionBean = new TreeSessionBean();
                session.setAttribute(TREE_SESSION_BEAN, treeSessionBean);
            }
            if (treeForm.getOpenClose() != null && treeForm.getOpenClose().length() > 0) {
                // Applied before rendering, so this response already shows the new open state and
                // selection.
                treeSessionBean.toggle(treeForm.getOpenClose());
            }
            if (treeForm.getSelectedChainId() != null && treeForm.getSelectedChainId().length() > 0) {
                treeSessionBean.setSelectedChainId(treeForm.getSelectedChainId());
            }

            // One renderer serves every row; renderNode points it at each node before rendering
            // that node's row.
            RoiTreeRenderer renderer = new RoiTreeRenderer(WebContext.getInstance(request));
            StringBuffer html = new StringBuffer();
            Vector chain = new Vector();
            // The chain begins with the start folder's id, and each level appends its own id:
            // start 7 with child 9 gives [7, 9].
            chain.addElement(String.valueOf(start.getId()));
            renderNode((FolderObjectClientBean) start, null, chain, 0, String.valueOf(start.getId()), html, renderer,
                    treeSessionBean, PathHolder.getInstance(request), request);
            treeForm.setTreeHtml(html.toString());
            return mapping.findForward("showFolderTree");
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return null;
        }
    }

    /** Renders the node of the folder and, if it is the start node or open, its sub folders. */
    private void renderNode(FolderObjectClientBean folder, String parentId, Vector chain, int depth, String pathStartId,
            StringBuffer html, RoiTreeRenderer renderer, TreeSessionBean treeSessionBean, PathHolder pathHolder,
            HttpServletRequest request) throws Exception
    {
        // Equal vector contents give the same chain id, so state stored under that id survives
        // between requests.
        String chainId = pathHolder.getPathChainId(chain);
        RoiTreeNode node = new RoiTreeNode(folder, chainId);
        node.setTreeRenderer(renderer);
        renderer.setTreeNode(node);
        // The start node at depth 0 is always open, so its sub folders always show.
        boolean isOpen = depth == 0 || treeSessionBean.isOpen(chainId);
        renderer.renderTreeEntry(chainId.equals(treeSessionBean.getSelectedChainId()), parentId, depth, OFFSET, pathStartId,
                html, isOpen, treeSessionBean, request);
        if (!isOpen) {
            return;
        }
        // Only folder items are fetched; a null array ends this branch.
        GlobalObjectClientBean[] subFolders = folder.getItemsOnlyFolder();
        if (subFolders == null) {
            return;
        }
        final String[] names = new String[subFolders.length];
        // Sorting an index array leaves subFolders untouched, and caching the names calls getName
        // once per item. A null name becomes the text "null" and sorts as that.
        Integer[] order = new Integer[subFolders.length];
        for (int i = 0; i < subFolders.length; i++) {
            names[i] = String.valueOf(subFolders[i].getName());
            order[i] = new Integer(i);
        }
        // The order ignores case, e.g. "archive", "Budget", "contracts"; Arrays.sort on objects is
        // stable, so equal names keep the backend order.
        Arrays.sort(order, new Comparator() {
            public int compare(Object o1, Object o2) {
                return names[((Integer) o1).intValue()].compareToIgnoreCase(names[((Integer) o2).intValue()]);
            }
        });
        for (int i = 0; i < order.length; i++) {
            GlobalObjectClientBean subFolder = subFolders[order[i].intValue()];
            if (!(subFolder instanceof FolderObjectClientBean)) {
                continue;
            }
            // Each child gets its own copy of the chain, so siblings never see each other's ids.
            Vector subChain = new Vector(chain);
            subChain.addElement(String.valueOf(subFolder.getId()));
            // The current folder's id becomes the child's parentId, while pathStartId stays the
            // start id at every depth.
            renderNode((FolderObjectClientBean) subFolder, String.valueOf(folder.getId()), subChain, depth + 1, pathStartId,
                    html, renderer, treeSessionBean, pathHolder, request);
        }
    }
}
