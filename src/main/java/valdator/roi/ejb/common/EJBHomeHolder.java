/*
 * Looks up a JNDI name once through a new InitialContext and keeps the result in a static table.
 * Later calls for the same name return the same object.
 */
package valdator.roi.ejb.common;

import java.util.Hashtable;

import javax.naming.InitialContext;

/**
 * Cached JNDI lookup of EJB homes and JMS objects by name.
 */
public class EJBHomeHolder {

    private static Hashtable homes = new Hashtable();

    public static Object getHome(String jndiName) throws Exception {
        Object home = homes.get(jndiName);
        if (home == null) {
            home = new InitialContext().lookup(jndiName);
            homes.put(jndiName, home);
        }
        return home;
    }
}
