package valdator.roi.metadb.beans;

/**
 * A MetaDb property bundle (folder).
 */
public class MetaDbPropertyBundleBean extends MetaDbPropertyBean {
}
