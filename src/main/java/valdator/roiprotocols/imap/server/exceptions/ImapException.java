package valdator.roiprotocols.imap.server.exceptions;

import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;

/**
 * Superclass for IMAP-Response exceptions
 */
public class ImapException extends Exception
{

    /**
     * Status word written after the tag. Subclasses overwrite it in their constructors.
     */
    protected String imapState = "BAD";
    /**
     * When null, the bracketed response code is left out of the response line.
     */
    protected String imapRespCode = null;

    private static final long serialVersionUID = 1L;

    /**
     * Exceptions thrown from the IMAP-Server has believe the client will send the error message to the user
     * 
     * @param message
     *            the error message
     */
    public ImapException(String message)
    {
        super(message);
    }

    public ImapException(String message, String respCode)
    {
        super(message);
        imapRespCode = respCode;
    }

    public ImapException(Throwable cause)
    {
        super(cause);
    }

    public ImapException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ImapException(String message, String respCode, Throwable cause)
    {
        super(message, cause);
        imapRespCode = respCode;
    }

    /**
     * Return the string with the response for the imap-client
     * 
     * @param commandRequBean
     *            the ImapCommandRequestBean with the tag and the command
     * @return the respond string
     */
    public String getImapResponse(ImapCommandRequestBean commandRequBean)
    {
        // Builds "<tag> <state> [<code>] <command> <message>\r\n". For example, tag "a1", state
        // "NO", code "TRYCREATE", command "APPEND" and message "failed" give "a1 NO [TRYCREATE]
        // APPEND failed\r\n".
        StringBuffer response = new StringBuffer();

        response.append(commandRequBean.getSequence());
        response.append(" ");
        response.append(imapState);
        response.append(" ");
        if (imapRespCode != null)
        {
            response.append("[");
            response.append(imapRespCode);
            response.append("] ");
        }
        response.append(commandRequBean.getCommand());
        response.append(" ");
        response.append(this.getMessage());
        // IMAP lines must end in CRLF.
        response.append("\r\n");

        return response.toString();
    }
}
