package valdator.roiprotocols.imap.server.commands;

import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;

/**
 * Handles the IMAP SEARCH and UID SEARCH commands of one connection.
 */
public class ImapSearchCommand {

    private ImapConnectionBean connectionBean = null;

    public ImapSearchCommand(ImapConnectionBean connectionBean) {
        this.connectionBean = connectionBean;
    }

    public ImapCommandResponseBean handleSearchCommand(ImapCommandRequestBean imapCommand) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
