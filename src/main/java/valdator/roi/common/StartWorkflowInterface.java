package valdator.roi.common;

import valdator.roi.ejb.common.SessionController;

/**
 * Entry to the workflow engine, which mail filters use to start a workflow for a mail.
 */
public class StartWorkflowInterface {

    /** Whether a workflow engine is installed; none is part of this program. */
    public static boolean hasWorkflow() {
        return false;
    }

    /** Starts the workflow of that name for the objects whose ids the string lists. */
    public static void startWorkflowImpl(SessionController sessionController, String workflowName, String description, String objectIds) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
