package valdator.webcomponents.tree.common;

/**
 * Per-session state of a folder tree, handed to the renderer with each entry.
 */
public class TreeSessionBean {
}
