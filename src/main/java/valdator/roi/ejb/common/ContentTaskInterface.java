package valdator.roi.ejb.common;

/**
 * A task run on the content of one stored object, such as converting a stored file into other
 * objects.
 */
public interface ContentTaskInterface {
    /**
     * Runs a task on the content of an object.
     * 
     * @param sessionController
     * @param contentInterface the content the task works on
     * @param deleteOriginal flag whether the original object should be deleted after the run
     * @throws Exception
     */
    public void runTask(
        SessionController sessionController,
                        ContentInterface contentInterface,
                        boolean deleteOriginal)
    throws Exception;
}
