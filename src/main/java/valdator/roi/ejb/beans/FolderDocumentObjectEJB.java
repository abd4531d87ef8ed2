package valdator.roi.ejb.beans;

/**
 * This is the bean class for the FolderDocumentObject enterprise bean.
 */
public class FolderDocumentObjectEJB extends FolderObjectEJB {
}
