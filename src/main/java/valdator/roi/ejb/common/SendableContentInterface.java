/*
 * Declares what content attached to a mail must supply: its data as a stream or string for a given
 * mail, its MIME headers, a name, and whether it goes before the body part.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.MailObjectClientBean;

import java.io.InputStream;

public interface SendableContentInterface
{
    public abstract InputStream getSendableContentStream(MailObjectClientBean mailBean) throws Exception;

    public abstract String getSendableContentString(MailObjectClientBean mailBean) throws Exception;

    public abstract String getSendableContentType();

    public abstract String getSendableContentClass();

    public abstract String getSendableContentTransferEncoding();

    public abstract String getSendableContentDisposition();

    public abstract String getSendableName() throws Exception;

    public abstract String getSendableMimeType();

    public abstract boolean isBeforeBodyPart();
}
