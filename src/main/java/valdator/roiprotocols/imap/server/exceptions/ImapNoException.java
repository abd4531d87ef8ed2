package valdator.roiprotocols.imap.server.exceptions;

/**
 * Exception for the IMAP-NO-Response
 */
public class ImapNoException extends ImapException
{

    private static final long serialVersionUID = 1L;

    /**
     * Exceptions thrown from the IMAP-Server has believe the client will send the error message to the user
     * 
     * @param message
     *            the error message
     */
    public ImapNoException(String message)
    {
        super(message);
        imapState = "NO";
    }

    public ImapNoException(String message, String respCode)
    {
        super(message, respCode);
        imapState = "NO";
    }

    public ImapNoException(Throwable cause)
    {
        super(cause);
        // The message comes from the cause, but the response is still a NO.
        imapState = "NO";
    }

    public ImapNoException(String message, Throwable cause)
    {
        super(message, cause);
        imapState = "NO";
    }

    public ImapNoException(String message, String respCode, Throwable cause)
    {
        super(message, respCode, cause);
        // This assignment is already done by the superclass constructor. The state still has to be
        // switched from the default "BAD".
        imapRespCode = respCode;
        imapState = "NO";
    }
}
