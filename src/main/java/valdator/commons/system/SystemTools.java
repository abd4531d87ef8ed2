/*
 * Reads process environment variables through System.getenv, with no caching or defaults.
 */
package valdator.commons.system;

/**
 * Access to the process environment.
 */
public class SystemTools {

    /**
     * The value of the environment variable, or null if it is not set.
     */
    public String getEnv(String name) {
        return System.getenv(name);
    }
}
