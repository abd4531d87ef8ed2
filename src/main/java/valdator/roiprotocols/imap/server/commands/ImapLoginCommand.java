package valdator.roiprotocols.imap.server.commands;

import valdator.commons.string.StringUtils;
import valdator.roiprotocols.imap.server.ImapSession;
import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.common.ImapCommunicationHelper;
import valdator.roiprotocols.imap.server.exceptions.ImapBadException;
import valdator.roiprotocols.imap.server.exceptions.ImapNoException;

import org.apache.log4j.Logger;

/**
 * Handles the IMAP LOGIN and AUTHENTICATE commands of one connection. AUTHENTICATE takes the
 * mechanisms PLAIN and LOGIN; both end in ImapSession.login, the core's password check.
 */
public class ImapLoginCommand {

    private ImapConnectionBean connectionBean = null;

    private static Logger logger = Logger.getLogger(ImapLoginCommand.class);

    public ImapLoginCommand(ImapConnectionBean connectionBean) {
        this.connectionBean = connectionBean;
    }

    public ImapCommandResponseBean handleLoginCommand(ImapCommandRequestBean imapCommand) throws Exception {
        if (connectionBean.getImapState() >= ImapConnectionBean.STATE_AUTHENTICATED) {
            throw new ImapBadException("Already authenticated");
        }
        if (imapCommand.getParameters().size() != 2) {
            throw new ImapBadException("Arguments invalid");
        }
        ImapCommunicationHelper commHelper = connectionBean.getCommunicationHelper();
        String userName = commHelper.getStringFromParameter(imapCommand.getParameters().get(0), "UTF-8");
        String passWord = commHelper.getStringFromParameter(imapCommand.getParameters().get(1), "UTF-8");
        login(userName, passWord);
        return new ImapCommandResponseBean();
    }

    public ImapCommandResponseBean handleAuthenticateCommand(ImapCommandRequestBean imapCommand) throws Exception {
        if (connectionBean.getImapState() >= ImapConnectionBean.STATE_AUTHENTICATED) {
            throw new ImapBadException("Already authenticated");
        }
        if (imapCommand.getParameters().size() < 1) {
            throw new ImapBadException("Arguments invalid");
        }
        String mechanism = ((String) imapCommand.getParameters().get(0)).toUpperCase();
        // SASL-IR: the first client response may follow the mechanism name
        String initialResponse = null;
        if (imapCommand.getParameters().size() > 1) {
            initialResponse = (String) imapCommand.getParameters().get(1);
        }

        if (mechanism.equals("PLAIN")) {
            String response = initialResponse != null ? initialResponse : challenge("");
            // authzid NUL authcid NUL password
            String[] parts = decode(response).split("\u0000", -1);
            if (parts.length != 3) {
                throw new ImapBadException("Invalid PLAIN response");
            }
            login(parts[1], parts[2]);

        } else if (mechanism.equals("LOGIN")) {
            String userName = decode(initialResponse != null ? initialResponse : challenge(encode("Username:")));
            String passWord = decode(challenge(encode("Password:")));
            login(userName, passWord);

        } else {
            throw new ImapNoException("Authentication mechanism not supported: " + mechanism);
        }
        return new ImapCommandResponseBean();
    }

    // sends one continuation request and returns the client's answer line
    private String challenge(String data) throws Exception {
        ImapCommunicationHelper commHelper = connectionBean.getCommunicationHelper();
        commHelper.send("+ " + data + "\r\n");
        String line = commHelper.readLine().trim();
        if (line.equals("*")) {
            throw new ImapBadException("Authentication cancelled");
        }
        return line;
    }

    private void login(String userName, String passWord) throws Exception {
        try {
            ImapSession.login(userName, passWord, connectionBean.getCommunicationHelper().getClientIpAddress(), connectionBean);
        } catch (Exception e) {
            logger.info("IMAP #" + connectionBean.getConnectionId() + " Login failed for '" + userName + "': " + e.getMessage());
            throw new ImapNoException("Authentication failed", "AUTHENTICATIONFAILED");
        }
    }

    private static String decode(String base64) throws Exception {
        try {
            return new StringUtils().decodeFromBase64(base64);
        } catch (Exception e) {
            throw new ImapBadException("Invalid base64 data");
        }
    }

    private static String encode(String text) {
        return new StringUtils().encodeToBase64(text);
    }
}
