package valdator.roi.ejb.callback;

/**
 * Callback of the folder document class.
 */
public class FolderDocumentObjectCallBack extends CustomFolderObjectCallBack {
}
