package valdator.roi.common.utils;

import valdator.roi.ejb.common.SessionController;

/**
 * Installs classes and objects from the XML files of the install and update steps.
 */
public class InstallUtil {

    /** Reads the objects of the XML file at deployPath + xmlPath and creates them. */
    public void parseDocument(SessionController sessionController, String folderPath, String deployPath, String xmlPath) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** Creates the class and its table from the class-definition XML file. */
    public void createDBObject(SessionController sessionController, String className, String superClassName, String xmlPath) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
