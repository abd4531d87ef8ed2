package valdator.roi.ejb.callback;

/**
 * Customer hook for folder documents; empty.
 */
public class CustomFolderDocumentObjectCallBack extends FolderDocumentObjectCallBack {
}
