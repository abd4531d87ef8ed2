/*
 * Management interface to start and stop the text index service and to time a large write into an
 * index directory.
 */
package valdator.roi.ejb.mbeans;

/**
 * Management interface of TextIndexService.
 */
public interface TextIndexServiceMBean {

    public void start();

    public void stop();

    /** Writes a file of that many bytes into the index directory of that name and logs the times. */
    public void testLargeIndexCommit(String name, long amountInBytes) throws Exception;
}
