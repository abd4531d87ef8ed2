/*
 * Answers LIST, LSUB and XLIST by walking the folder tree of every configured namespace and
 * sending one untagged item for each folder whose path matches the client's pattern.
 * handleListCommand checks state and arguments, joins reference and mailbox into one wildcard
 * pattern, turns it into a regex and works out how deep the walk must go. listChildren and
 * listFolder then call each other: listChildren keeps only real folders and fetches their
 * subfolders while deeper levels can still match, and listFolder sends a matching item and
 * descends one level. Items are written straight to the connection's communication helper, so the
 * returned response bean carries nothing from the walk.
 */
package valdator.roiprotocols.imap.server.commands;

import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiprotocols.imap.server.ImapSettings;
import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.beans.ImapListItemBean;
import valdator.roiprotocols.imap.server.beans.ImapNamespaceBean;
import valdator.roiprotocols.imap.server.common.ImapCommunicationHelper;
import valdator.roiprotocols.imap.server.common.ImapUtils;
import valdator.roiprotocols.imap.server.exceptions.ImapBadException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * Handles the IMAP LIST, LSUB and XLIST commands of one connection. The mailboxes are the
 * folders (not folder documents such as mails) below the start folder of each namespace; "*" matches any characters, "%" any but the
 * hierarchy delimiter "/".
 */
public class ImapListCommand {

    /**
     * Every call reads its state, its communication helper and the session's settings from this
     * connection.
     */
    private ImapConnectionBean connectionBean = null;

    public ImapListCommand(ImapConnectionBean connectionBean) {
        this.connectionBean = connectionBean;
    }

    public ImapCommandResponseBean handleListCommand(ImapCommandRequestBean imapCommand, boolean isLsub, boolean isXlist) throws Exception {
        ImapCommandResponseBean resp = new ImapCommandResponseBean();

        // LIST needs an authenticated connection; anything earlier is answered BAD.
        if (connectionBean.getImapState() < ImapConnectionBean.STATE_AUTHENTICATED) {
            throw new ImapBadException("State");
        }
        // Exactly two arguments are taken: the reference name and the mailbox pattern.
        if (imapCommand.getParameters().size() != 2) {
            throw new ImapBadException("Arguments invalid");
        }

        ImapCommunicationHelper commHelper = connectionBean.getCommunicationHelper();
        String reference = ImapUtils.utf7Decode(commHelper.getStringFromParameter(imapCommand.getParameters().get(0), "UTF-8"));
        String mailbox = ImapUtils.utf7Decode(commHelper.getStringFromParameter(imapCommand.getParameters().get(1), "UTF-8"));

        String type = isLsub ? ImapListItemBean.TYPE_LSUB : (isXlist ? ImapListItemBean.TYPE_XLIST : ImapListItemBean.TYPE_LIST);

        // an empty mailbox name asks for the hierarchy delimiter and the root of the reference
        if (mailbox.length() == 0) {
            String root = "";
            // Root is the reference up to and including its first slash, e.g. "Work/Projects"
            // gives "Work/", and a reference without a slash gives "".
            int slashPos = reference.indexOf("/");
            if (slashPos >= 0) {
                root = reference.substring(0, slashPos + 1);
            }
            ImapListItemBean item = new ImapListItemBean();
            item.setType(type);
            item.setIsLsub(true);
            item.setModeNoSelect(true);
            item.setPath(root);
            // This branch answers with a single item and never walks the folders.
            commHelper.send(item.getResponse());
            return resp;
        }

        // Reference and mailbox are joined with exactly one slash: "Work" + "%" gives "Work/%",
        // "Work/" + "%" gives "Work/%", and "" + "INBOX" gives "INBOX".
        String pattern = mailbox.startsWith("/") || reference.length() == 0 || reference.endsWith("/") ? reference + mailbox : reference + "/" + mailbox;
        Pattern regex = Pattern.compile(toRegex(pattern));
        // '*' can cross slashes, so the depth is unlimited. Otherwise '%' never matches '/', so a
        // path can match only if it has exactly as many slashes as the pattern. For example,
        // "Work/%" has 1 slash, so depths 0 and 1 are visited and nothing deeper is fetched.
        int maxDepth = pattern.indexOf('*') >= 0 ? Integer.MAX_VALUE : countSlashes(pattern);

        ImapSettings imapSettings = connectionBean.getImapSession().getImapSettings();
        Hashtable namespaces = imapSettings.getAllNamespaces();
        Enumeration namesEnum = namespaces.keys();
        while (namesEnum.hasMoreElements()) {
            // The namespaces come from a Hashtable, so they are listed in no fixed order.
            ImapNamespaceBean namespace = (ImapNamespaceBean) namespaces.get(namesEnum.nextElement());
            FolderObjectClientBean startObject = namespace.getStartObject();
            String prefix = namespace.getNameSlashed();
            GlobalObjectClientBean[] subFolders = startObject.getItemsOnlyFolder();
            if (namespace.getName().length() > 0) {
                // a named namespace is a mailbox of its own: its start folder
                listFolder(commHelper, imapSettings, regex, type, isLsub, isXlist, namespace.getName(), startObject, subFolders, 0, maxDepth);
            } else {
                // An unnamed namespace is not a mailbox itself; its top folders are listed at
                // depth 0 under its prefix.
                listChildren(commHelper, imapSettings, regex, type, isLsub, isXlist, prefix, subFolders, 0, maxDepth);
            }
        }
        return resp;
    }

    private void listChildren(ImapCommunicationHelper commHelper, ImapSettings imapSettings, Pattern regex, String type, boolean isLsub,
            boolean isXlist, String prefix, GlobalObjectClientBean[] folders, int depth, int maxDepth) throws Exception {
        // An absent folder list or a level past maxDepth ends this branch of the walk.
        if (folders == null || depth > maxDepth) {
            return;
        }
        for (int i = 0; i < folders.length; i++) {
            if (isMailbox(folders[i])) {
                FolderObjectClientBean folder = (FolderObjectClientBean) folders[i];
                // Subfolders are fetched only when a deeper level can still match. At maxDepth the
                // array is null, and the next listChildren call returns at once.
                GlobalObjectClientBean[] subFolders = depth < maxDepth ? folder.getItemsOnlyFolder() : null;
                listFolder(commHelper, imapSettings, regex, type, isLsub, isXlist, prefix + folder.getName(), folder, subFolders, depth, maxDepth);
            }
        }
    }

    private void listFolder(ImapCommunicationHelper commHelper, ImapSettings imapSettings, Pattern regex, String type, boolean isLsub,
            boolean isXlist, String path, FolderObjectClientBean folder, GlobalObjectClientBean[] subFolders, int depth, int maxDepth) throws Exception {
        if (regex.matcher(path).matches() && (!isLsub || imapSettings.isSubscribed(folder.getId()))) {
            ImapListItemBean item = new ImapListItemBean();
            item.setType(type);
            item.setIsLsub(isLsub);
            item.setPath(path);
            // Below maxDepth the subfolders are already loaded. At maxDepth they were not fetched,
            // so they are read here only to set the has-children mode.
            item.setModeHasChildren(hasFolders(depth < maxDepth ? subFolders : folder.getItemsOnlyFolder()));
            if (isXlist) {
                // getXlistType returns null for names it does not know.
                item.setXlistType(getXlistType(path));
            }
            commHelper.send(item.getResponse());
        }
        // The slash is added here so each child path reads parent + "/" + name, and the depth goes
        // up by one per level.
        listChildren(commHelper, imapSettings, regex, type, isLsub, isXlist, path + "/", subFolders, depth + 1, maxDepth);
    }

    /**
     * Returns true as soon as one entry is a folder; folder documents alone, an empty array or
     * null give false.
     */
    private static boolean hasFolders(GlobalObjectClientBean[] folders) {
        if (folders != null) {
            for (int i = 0; i < folders.length; i++) {
                if (isMailbox(folders[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    // a mailbox is a folder; folder documents (e.g. the mails themselves) are not
    private static boolean isMailbox(GlobalObjectClientBean item) {
        return item instanceof FolderObjectClientBean && !(item instanceof FolderDocumentObjectClientBean);
    }

    // the special-use type of a mailbox, known by its name
    private static String getXlistType(String path) {
        // Only the last path segment counts, matched without regard to case, so "Archive/Sent"
        // gets the sent type too.
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equalsIgnoreCase("INBOX")) {
            return ImapListItemBean.XLISTTYPE_INBOX;
        } else if (name.equalsIgnoreCase("Sent")) {
            return ImapListItemBean.XLISTTYPE_SENT;
        } else if (name.equalsIgnoreCase("Drafts")) {
            return ImapListItemBean.XLISTTYPE_DRAFTS;
        } else if (name.equalsIgnoreCase("Trash")) {
            return ImapListItemBean.XLISTTYPE_TRASH;
        } else if (name.equalsIgnoreCase("Spam")) {
            return ImapListItemBean.XLISTTYPE_SPAM;
        }
        return null;
    }

    /**
     * The slash count of a pattern without '*' is the deepest level the walk must visit.
     */
    private static int countSlashes(String pattern) {
        int count = 0;
        for (int i = 0; i < pattern.length(); i++) {
            if (pattern.charAt(i) == '/') {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs of ordinary characters are wrapped with Pattern.quote, so '.', '+' or brackets in
     * folder names match literally. '*' becomes ".*" and '%' becomes "[^/]*". For example,
     * "Work/%" gives "\QWork/\E[^/]*", which the matcher must match over the whole path.
     */
    private static String toRegex(String pattern) {
        StringBuffer regex = new StringBuffer();
        StringBuffer literal = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*' || c == '%') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal = new StringBuffer();
                }
                regex.append(c == '*' ? ".*" : "[^/]*");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        return regex.toString();
    }
}
