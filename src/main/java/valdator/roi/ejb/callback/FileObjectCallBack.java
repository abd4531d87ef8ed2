package valdator.roi.ejb.callback;

/**
 * Callback of the file object class.
 */
public class FileObjectCallBack extends CustomGlobalObjectCallBack {
}
