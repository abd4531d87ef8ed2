/*
 * Start and stop operations for managing the IMAP server service.
 */
package valdator.roiprotocols.imap.server.roi.mbean;

/**
 * Management interface of the IMAP server service.
 */
public interface ImapServerServiceMBean
{
    public void start();

    public void stop();
}
