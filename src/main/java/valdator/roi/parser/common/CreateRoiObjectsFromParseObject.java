package valdator.roi.parser.common;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates or updates the repository objects of a ParserObject.
 */
public class CreateRoiObjectsFromParseObject {

    private SessionController sessionController = null;
    private FolderObjectClientBean folder = null;

    public CreateRoiObjectsFromParseObject(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /** folder is the folder the import file lies in. */
    public CreateRoiObjectsFromParseObject(SessionController sessionController, FolderObjectClientBean folder) {
        this.sessionController = sessionController;
        this.folder = folder;
    }

    public void create(ParserObject parserObject) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
