package valdator.roiprotocols.smtpextern.common;

/**
 * Settings of the external SMTP server: the session and mail storage classes to use.
 */
public class SmtpExternProperties
{
   private static SmtpExternProperties instance = null;

   public static synchronized SmtpExternProperties getInstance() {
      if (instance == null) {
         instance = new SmtpExternProperties();
      }
      return instance;
   }

   public String getSmtpSessionClass() throws Exception {
      throw new UnsupportedOperationException("not yet implemented");
   }

   public String getMailStorageClass() throws Exception {
      throw new UnsupportedOperationException("not yet implemented");
   }
}
