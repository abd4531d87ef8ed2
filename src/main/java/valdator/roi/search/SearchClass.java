/*
 * Adds nothing to SearchLowLevel; it only passes the session controller to its constructor.
 */
package valdator.roi.search;

import valdator.roi.ejb.common.SessionController;

/**
 * The object search of the repository (see SearchLowLevel).
 */
public class SearchClass extends SearchLowLevel {

    public SearchClass(SessionController sessionController) {
        super(sessionController);
    }
}
