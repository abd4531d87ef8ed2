package valdator.roiprotocols.imap.server.commands;

import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;

/**
 * Handles the IMAP LOGIN and AUTHENTICATE commands of one connection.
 */
public class ImapLoginCommand {

    private ImapConnectionBean connectionBean = null;

    public ImapLoginCommand(ImapConnectionBean connectionBean) {
        this.connectionBean = connectionBean;
    }

    public ImapCommandResponseBean handleLoginCommand(ImapCommandRequestBean imapCommand) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public ImapCommandResponseBean handleAuthenticateCommand(ImapCommandRequestBean imapCommand) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
