package valdator.roi.ejb.callback;

/**
 * Customer hook for files; empty.
 */
public class CustomFileObjectCallBack extends FileObjectCallBack {
}
