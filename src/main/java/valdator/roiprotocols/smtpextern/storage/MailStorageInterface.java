/*
 * Contract for storing a received mail file, given the client's SmtpExternSession; failures are
 * reported as exceptions.
 */
package valdator.roiprotocols.smtpextern.storage;

import valdator.roiprotocols.smtpextern.common.SmtpExternSession;

import java.io.File;

/**
 * Stores a mail received by the external SMTP server (the .eml file) for the logged in user.
 */
public interface MailStorageInterface
{
   public void store(SmtpExternSession smtpSession, File emlFile) throws Exception;
}
