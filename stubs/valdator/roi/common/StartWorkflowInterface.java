package valdator.roi.common;

import valdator.roi.ejb.common.SessionController;

/**
 * Stand-in for the entry to the workflow engine, which mail filters use to start a workflow for a
 * mail. The workflow engine is not part of this program: the stand-in reports that none is
 * installed.
 */
public class StartWorkflowInterface {

    /** Whether a workflow engine is installed; none is part of this program. */
    public static boolean hasWorkflow() {
        return false;
    }

    /** Starts the workflow of that name for the objects whose ids the string lists. */
    public static void startWorkflowImpl(SessionController sessionController, String workflowName, String description, String objectIds) throws Exception {
        throw new Exception("No workflow engine is installed");
    }
}
