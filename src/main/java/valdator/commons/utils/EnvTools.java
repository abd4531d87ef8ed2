/*
 * Returns the running user's home directory from the user.home system property.
 */
package valdator.commons.utils;

/**
 * Environment of the running program.
 */
public class EnvTools {

    /**
     * The home directory of the user running the program (system property user.home).
     */
    public String getHomeDir() {
        return System.getProperty("user.home");
    }
}
