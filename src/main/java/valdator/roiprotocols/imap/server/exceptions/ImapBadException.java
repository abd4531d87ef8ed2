package valdator.roiprotocols.imap.server.exceptions;

/**
 * Exception for the IMAP-BAD-Response
 */
public class ImapBadException extends ImapException
{

    private static final long serialVersionUID = 1L;

    /**
     * Exceptions thrown from the IMAP-Server has believe the client will send the error message to the user
     * 
     * @param message
     *            the error message
     */
    public ImapBadException(String message)
    {
        super(message);
        imapState = "BAD";
    }

    /**
     * Like the other constructors, this one sets the state to "BAD", so the response is tagged BAD
     * and carries the response code.
     */
    public ImapBadException(String message, String respCode)
    {
        super(message, respCode);
        imapState = "BAD";
    }

    public ImapBadException(Throwable cause)
    {
        super(cause);
        imapState = "BAD";
    }

    public ImapBadException(String message, Throwable cause)
    {
        super(message, cause);
        imapState = "BAD";
    }

    /**
     * The state is not set here, so it keeps the superclass default "BAD".
     */
    public ImapBadException(String message, String respCode, Throwable cause)
    {
        super(message, respCode, cause);
        imapRespCode = respCode;
    }
}
