/*
 * Lets services ask, through JVM system properties, whether the server start and the auto update
 * have finished, and gives them one shared lock object. Both checks need exactly "true": "TRUE"
 * counts as false.
 */
package valdator.roi.ejb.common;

/**
 * Start state of the server as the services see it.
 */
public class ServiceUtils {

    /**
     * The services start one after another under this lock.
     */
    public static final Object synchronizer = new Object();

    /**
     * True once the host has set the system property valdator.roi.server.Started to "true".
     */
    public static boolean systemStarted() {
        return "true".equals(System.getProperty("valdator.roi.server.Started"));
    }

    /**
     * True once AutoUpdateApplicationService has set valdator.roi.autoupdate.Finished to "true".
     */
    public static boolean autoupdateFinished() {
        return "true".equals(System.getProperty("valdator.roi.autoupdate.Finished"));
    }
}
