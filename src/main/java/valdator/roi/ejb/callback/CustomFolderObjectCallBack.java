package valdator.roi.ejb.callback;

/**
 * Customer hook for folders; empty.
 */
public class CustomFolderObjectCallBack extends FolderObjectCallBack {
}
