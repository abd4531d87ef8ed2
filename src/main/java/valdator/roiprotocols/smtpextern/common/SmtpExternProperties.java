/*
 * Reads the external SMTP server settings from the resource bundle valdator.roi.properties.Roi
 * through one shared instance. Every getter goes through getSetting, which turns a missing,
 * unreadable or blank value into null. Each getter then falls back to a built-in default: the
 * SmtpExternSession class, the RoiMailStorage class name, or the port the caller passes.
 */
package valdator.roiprotocols.smtpextern.common;

import valdator.commons.utils.ReloadablePropertyResourceBundle;

/**
 * Settings of the external SMTP server from the settings file (Roi bundle keys): the session and
 * mail storage classes to use and the ports.
 */
public class SmtpExternProperties
{
   private static final String SESSION_CLASS_KEY = "valdator.roiprotocols.smtpextern.SessionClass";

   private static final String MAIL_STORAGE_CLASS_KEY = "valdator.roiprotocols.smtpextern.MailStorageClass";

   private static SmtpExternProperties instance = null;

   /**
    * Created lazily on the first call; synchronized so that concurrent first calls share one
    * instance.
    */
   public static synchronized SmtpExternProperties getInstance() {
      if (instance == null) {
         instance = new SmtpExternProperties();
      }
      return instance;
   }

   public String getSmtpSessionClass() throws Exception {
      String className = getSetting(SESSION_CLASS_KEY);
      return className != null ? className : SmtpExternSession.class.getName();
   }

   public String getMailStorageClass() throws Exception {
      String className = getSetting(MAIL_STORAGE_CLASS_KEY);
      return className != null ? className : "valdator.roiprotocols.smtpextern.storage.RoiMailStorage";
   }

   /** The port of the settings key, else the given port (MetaDb or the default). */
   public int getPort(String key, int port) {
      try {
         // A null or non-numeric setting makes parseInt throw, so the caller's port is used. A
         // setting of " 2525 " is trimmed by getSetting and parses to 2525.
         return Integer.parseInt(getSetting(key));
      } catch (Exception ex) {
         return port;
      }
   }

   /** The setting of the Roi bundle, overridden by the settings file; null if it is not set. */
   private String getSetting(String key) {
      try {
         String value = ReloadablePropertyResourceBundle.getResourceBundle("valdator.roi.properties.Roi").getString(key).trim();
         return value.length() > 0 ? value : null;
      } catch (Exception ex) {
         return null;
      }
   }
}
