package valdator.roiprotocols.imap.server.commands;

import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;

/**
 * Handles the IMAP LIST, LSUB and XLIST commands of one connection.
 */
public class ImapListCommand {

    private ImapConnectionBean connectionBean = null;

    public ImapListCommand(ImapConnectionBean connectionBean) {
        this.connectionBean = connectionBean;
    }

    public ImapCommandResponseBean handleListCommand(ImapCommandRequestBean imapCommand, boolean isLsub, boolean isXlist) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
