package valdator.roi.ejb.callback;

/**
 * Customer hook for internal objects; empty.
 */
public class CustomInternalObjectCallBack extends InternalObjectCallBack {
}
