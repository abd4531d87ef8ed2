package valdator.roi.ejb.callback;

/**
 * Customer hook for relations; empty.
 */
public class CustomRelationObjectCallBack extends RelationObjectCallBack {
}
