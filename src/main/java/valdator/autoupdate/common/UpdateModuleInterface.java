/*
 * Implemented by each migration step, which receives the database tools and the deploy path.
 */
package valdator.autoupdate.common;

/**
 * A database migration step, run by the database updater.
 */
public interface UpdateModuleInterface {

    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception;
}
