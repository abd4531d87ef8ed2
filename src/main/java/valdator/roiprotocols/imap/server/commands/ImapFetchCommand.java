package valdator.roiprotocols.imap.server.commands;

import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;

/**
 * Handles the IMAP FETCH and UID FETCH commands of one connection.
 */
public class ImapFetchCommand {

    private ImapConnectionBean connectionBean = null;

    public ImapFetchCommand(ImapConnectionBean connectionBean) {
        this.connectionBean = connectionBean;
    }

    public ImapCommandResponseBean handleFetchCommand(ImapCommandRequestBean imapCommand) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
