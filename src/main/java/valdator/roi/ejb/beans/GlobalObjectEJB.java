package valdator.roi.ejb.beans;

/**
 * This is the bean class for the GlobalObject enterprise bean.
 */
public class GlobalObjectEJB extends SuperObjectEJB {
}
