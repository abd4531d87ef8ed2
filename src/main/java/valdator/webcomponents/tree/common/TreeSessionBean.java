/*
 * Keeps the open nodes as keys of a Hashtable used as a set, with Boolean.TRUE as a placeholder
 * value, plus one selected chain id. toggle flips a node's membership through isOpen and setOpen.
 */
package valdator.webcomponents.tree.common;

import java.util.Hashtable;

/**
 * Per-session state of a folder tree, handed to the renderer with each entry: the chain ids of the
 * opened nodes and the selected node.
 */
public class TreeSessionBean {

    private Hashtable openNodes = new Hashtable();
    private String selectedChainId = null;

    public boolean isOpen(String chainId) {
        // A null chain id reports closed without touching the table, because Hashtable.containsKey
        // would throw on null.
        return chainId != null && openNodes.containsKey(chainId);
    }

    public void setOpen(String chainId, boolean open) {
        // A null chainId makes Hashtable throw NullPointerException on both branches. Example:
        // toggle("A") on a closed node stores "A", and a second toggle removes it.
        if (open) {
            openNodes.put(chainId, Boolean.TRUE);
        } else {
            openNodes.remove(chainId);
        }
    }

    /** Opens a closed node and closes an open one. */
    public void toggle(String chainId) {
        setOpen(chainId, !isOpen(chainId));
    }

    public String getSelectedChainId() {
        return selectedChainId;
    }

    public void setSelectedChainId(String selectedChainId) {
        this.selectedChainId = selectedChainId;
    }
}
