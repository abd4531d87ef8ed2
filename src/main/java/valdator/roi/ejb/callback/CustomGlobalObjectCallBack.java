package valdator.roi.ejb.callback;

/**
 * Customer hook for global objects; empty.
 */
public class CustomGlobalObjectCallBack extends GlobalObjectCallBack {
}
