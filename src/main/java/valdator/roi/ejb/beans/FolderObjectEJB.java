package valdator.roi.ejb.beans;

/**
 * This is the bean class for the FolderObject enterprise bean.
 */
public class FolderObjectEJB extends GlobalObjectEJB {
}
