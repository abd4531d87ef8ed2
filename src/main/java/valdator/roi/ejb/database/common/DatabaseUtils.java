package valdator.roi.ejb.database.common;

import valdator.roi.ejb.common.DataBaseProperties;

/**
 * Gives the DatabaseInterface implementation named by the setting valdator.roi.database.Interface
 * of the Roi bundle.
 */
public class DatabaseUtils {

    private static DatabaseInterface databaseInterface = null;

    public DatabaseInterface getDatabaseInterfaceImpl() throws Exception {
        synchronized (DatabaseUtils.class) {
            if (databaseInterface == null) {
                String className = new DataBaseProperties().getDatabaseInterface();
                databaseInterface = (DatabaseInterface) Class.forName(className).newInstance();
            }
            return databaseInterface;
        }
    }
}
