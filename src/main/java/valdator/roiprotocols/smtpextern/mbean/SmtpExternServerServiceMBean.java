/*
 * Start and stop operations for managing the external SMTP server service.
 */
package valdator.roiprotocols.smtpextern.mbean;

/**
 * Management interface of the external SMTP server service.
 */
public interface SmtpExternServerServiceMBean
{
   public void start();

   public void stop();
}
