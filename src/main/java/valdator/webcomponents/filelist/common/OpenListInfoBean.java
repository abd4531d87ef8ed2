package valdator.webcomponents.filelist.common;

/**
 * Base of the information an OpenListArrayList needs to build its entries; subclasses add what
 * their lists need.
 */
public class OpenListInfoBean {
}
