/*
 * A contract only: implementations supply the item and the names, and nothing here says which of
 * them may be null.
 */
package valdator.webcomponents.filelist.common;

/**
 * One source item of a list with the names that select its list-controller configuration.
 */
public interface ListItemContainer {

    public Object getObject();

    public String getObjectName();

    public String getParentObjectName();

    public String getAreaName();

    public String getDisplayIdentifier();
}
