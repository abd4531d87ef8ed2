package valdator.roi.ejb.common;

/**
 * Cached JNDI lookup of EJB homes and JMS objects by name.
 */
public class EJBHomeHolder {

    public static Object getHome(String jndiName) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
