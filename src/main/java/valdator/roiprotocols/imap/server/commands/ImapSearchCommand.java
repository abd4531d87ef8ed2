/*
 * Answers SEARCH and UID SEARCH by testing every message of the selected mailbox against the
 * search keys and sending one "* SEARCH" line listing the matches. handleSearchCommand strips a
 * CHARSET prefix and loops over a snapshot of the cached sequence list. For each message, matchKey
 * walks the key list with a shared cursor: keys in a row are ANDed, parenthesized groups recurse,
 * and NOT and OR consume the keys that follow them. Flags and dates come from the message bean.
 * Size, header and text keys go through Candidate, which reads and parses the stored message only
 * on first use, so a flag-only search never loads message content. After the result line, the
 * mailbox's status response is sent.
 */
package valdator.roiprotocols.imap.server.commands;

import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageBean;
import valdator.roiprotocols.imap.server.beans.ImapSelectedMailboxBean;
import valdator.roiprotocols.imap.server.exceptions.ImapBadException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * Handles the IMAP SEARCH and UID SEARCH commands of one connection. Each message of the selected
 * mailbox is tested against the search keys; flags and dates come from the message bean, headers
 * and texts from the stored RFC822 message (read only when a key needs it).
 */
public class ImapSearchCommand {

    /**
     * The connection supplies the selected mailbox, the communication helper and the session
     * controller used to read message content.
     */
    private ImapConnectionBean connectionBean = null;

    /**
     * One shared Session with empty properties, used here only to parse stored messages into
     * MimeMessage objects.
     */
    private static final Session MAIL_SESSION = Session.getInstance(new Properties());

    public ImapSearchCommand(ImapConnectionBean connectionBean) {
        this.connectionBean = connectionBean;
    }

    public ImapCommandResponseBean handleSearchCommand(ImapCommandRequestBean imapCommand) throws Exception {
        boolean isUID = imapCommand.getIsUidCommand();
        ImapCommandResponseBean resp = new ImapCommandResponseBean(isUID);

        // SEARCH needs a selected state and a selected mailbox bean; otherwise the answer is BAD.
        if (connectionBean.getImapState() < ImapConnectionBean.STATE_SELECTED || connectionBean.getSelectedMailboxBean() == null) {
            throw new ImapBadException("State");
        }
        // A copy is taken so removing the CHARSET pair does not change the request's own parameter
        // list.
        ArrayList keys = new ArrayList(imapCommand.getParameters());
        // CHARSET names the encoding of the search strings; they are read as UTF-8 (US-ASCII is part of it)
        if (keys.size() > 1 && keys.get(0) instanceof String && ((String) keys.get(0)).equalsIgnoreCase("CHARSET")) {
            // Removes "CHARSET" and the charset name after it, e.g. "CHARSET UTF-8 FROM bob"
            // leaves "FROM bob".
            keys.remove(0);
            keys.remove(0);
        }
        if (keys.size() == 0) {
            throw new ImapBadException("Search keys missing");
        }

        ImapSelectedMailboxBean selectedMailboxBean = connectionBean.getSelectedMailboxBean();
        // The clone is a snapshot, so changes to the cache during the loop do not move the
        // iteration. The list position i + 1 is the message's sequence number.
        ArrayList sequenceIds = (ArrayList) selectedMailboxBean.getCachedSequenceIds().clone();
        long max = sequenceIds.size();
        // "*" in a UID set resolves to the last UID in the list; an empty mailbox gives 0.
        long maxUid = max > 0 ? ((Long) sequenceIds.get(sequenceIds.size() - 1)).longValue() : 0;

        StringBuffer result = new StringBuffer("* SEARCH");
        for (int i = 0; i < sequenceIds.size(); i++) {
            Long uid = (Long) sequenceIds.get(i);
            ImapMessageBean messageBean = selectedMailboxBean.getMailboxBean().getMessageBean(uid);
            // A UID without a message bean is skipped but still takes up its sequence number.
            if (messageBean == null) {
                continue;
            }
            Candidate candidate = new Candidate(messageBean, i + 1, max, maxUid);
            // A one-element array serves as a mutable cursor shared by the recursive matchKey
            // calls, which each move it past what they consume.
            int[] pos = new int[] { 0 };
            boolean matches = true;
            // Each matchKey call consumes at least one element, so this loop ends. A false key
            // does not stop it, which ANDs all top-level keys.
            while (pos[0] < keys.size()) {
                if (!matchKey(keys, pos, candidate)) {
                    matches = false;
                    // the remaining keys are still parsed, so a syntax error is found for every message
                }
            }
            if (matches) {
                // UID SEARCH reports UIDs; plain SEARCH reports sequence numbers.
                result.append(" ").append(isUID ? uid.longValue() : (long) (i + 1));
            }
        }
        result.append("\r\n");
        connectionBean.getCommunicationHelper().send(result.toString());
        connectionBean.getCommunicationHelper().send(selectedMailboxBean.getStatusWOExpungedResponse(isUID));
        return resp;
    }

    /**
     * Evaluates the search key at pos (moving pos past it and its arguments).
     */
    private boolean matchKey(List keys, int[] pos, Candidate c) throws Exception {
        // The cursor moves past the key before its arguments are read with arg().
        Object keyObj = keys.get(pos[0]++);
        // A parenthesized group arrives as an ArrayList and gets its own cursor. Its members are
        // ANDed with "&=", which still evaluates every member after a false one.
        if (keyObj instanceof ArrayList) {
            ArrayList group = (ArrayList) keyObj;
            int[] groupPos = new int[] { 0 };
            boolean all = true;
            while (groupPos[0] < group.size()) {
                all &= matchKey(group, groupPos, c);
            }
            return all;
        }
        // Keys are matched without regard to case.
        String key = stringArg(keyObj).toUpperCase();
        ImapMessageBean m = c.messageBean;
        if (key.equals("ALL")) {
            return true;
        } else if (key.equals("ANSWERED")) {
            return m.getIsAnswered();
        } else if (key.equals("UNANSWERED")) {
            return !m.getIsAnswered();
        } else if (key.equals("DELETED")) {
            return m.getIsDeleted();
        } else if (key.equals("UNDELETED")) {
            return !m.getIsDeleted();
        } else if (key.equals("DRAFT")) {
            return m.getIsDraft();
        } else if (key.equals("UNDRAFT")) {
            return !m.getIsDraft();
        } else if (key.equals("FLAGGED")) {
            return m.getIsFlagged();
        } else if (key.equals("UNFLAGGED")) {
            return !m.getIsFlagged();
        } else if (key.equals("SEEN")) {
            return m.getIsSeen();
        } else if (key.equals("UNSEEN")) {
            return !m.getIsSeen();
        } else if (key.equals("RECENT")) {
            return isRecent(m);
        } else if (key.equals("OLD")) {
            return !isRecent(m);
        } else if (key.equals("NEW")) {
            // NEW is RECENT and not SEEN; OLD is simply not RECENT.
            return isRecent(m) && !m.getIsSeen();
        } else if (key.equals("KEYWORD")) {
            // The keyword argument is consumed, but no keyword is checked, so KEYWORD never
            // matches and UNKEYWORD always does.
            arg(keys, pos);
            return false;
        } else if (key.equals("UNKEYWORD")) {
            arg(keys, pos);
            return true;
        } else if (key.equals("NOT")) {
            return !matchKey(keys, pos, c);
        } else if (key.equals("OR")) {
            // Both operands are evaluated before the "||". A short-circuit would leave the second
            // key's arguments unconsumed, and the cursor would misread the rest of the keys.
            boolean first = matchKey(keys, pos, c);
            boolean second = matchKey(keys, pos, c);
            return first || second;
        } else if (key.equals("UID")) {
            // UID tests the message's UID against the set, with "*" meaning maxUid.
            return inSet(arg(keys, pos), m.getUniqueId().longValue(), c.maxUid);
        } else if (key.equals("LARGER")) {
            // Size is the byte length of the stored message, which loads the content. For example,
            // a 1500-byte message matches LARGER 1000 but not SMALLER 1000.
            return c.getRaw().length > Long.parseLong(arg(keys, pos));
        } else if (key.equals("SMALLER")) {
            return c.getRaw().length < Long.parseLong(arg(keys, pos));
        } else if (key.equals("BEFORE")) {
            // Dates are compared as whole days, so a message received at any time on the given day
            // matches ON and SINCE but not BEFORE.
            return day(m.getInternalDate()) < parseDay(arg(keys, pos));
        } else if (key.equals("ON")) {
            return day(m.getInternalDate()) == parseDay(arg(keys, pos));
        } else if (key.equals("SINCE")) {
            return day(m.getInternalDate()) >= parseDay(arg(keys, pos));
        } else if (key.equals("SENTBEFORE")) {
            return day(m.getRFC822Date()) < parseDay(arg(keys, pos));
        } else if (key.equals("SENTON")) {
            return day(m.getRFC822Date()) == parseDay(arg(keys, pos));
        } else if (key.equals("SENTSINCE")) {
            return day(m.getRFC822Date()) >= parseDay(arg(keys, pos));
        } else if (key.equals("OLDER")) {
            // The argument is in seconds: OLDER 3600 matches messages received at least an hour
            // before now, and YOUNGER 3600 matches those received within the hour.
            return m.getInternalDate() <= System.currentTimeMillis() - Long.parseLong(arg(keys, pos)) * 1000L;
        } else if (key.equals("YOUNGER")) {
            return m.getInternalDate() >= System.currentTimeMillis() - Long.parseLong(arg(keys, pos)) * 1000L;
        } else if (key.equals("FROM") || key.equals("TO") || key.equals("CC") || key.equals("BCC") || key.equals("SUBJECT")) {
            // The key word itself is used as the header name, so FROM searches the decoded From
            // header values.
            return headerContains(c, key, arg(keys, pos));
        } else if (key.equals("HEADER")) {
            String name = arg(keys, pos);
            String value = arg(keys, pos);
            String[] values = c.getMessage().getHeader(name);
            // HEADER with an empty value matches any message that has that header at all.
            if (values != null && value.length() == 0) {
                return true;
            }
            return headerContains(c, name, value);
        } else if (key.equals("BODY")) {
            // BODY searches only the decoded text parts; TEXT searches the decoded header lines as
            // well.
            return contains(c.getBodyText(), arg(keys, pos));
        } else if (key.equals("TEXT")) {
            String value = arg(keys, pos);
            return contains(c.getHeaderText(), value) || contains(c.getBodyText(), value);
        } else if (key.length() > 0 && (Character.isDigit(key.charAt(0)) || key.charAt(0) == '*')) {
            return inSet(key, c.sequenceNumber, c.max);
        }
        // One unknown key fails the whole command with BAD.
        throw new ImapBadException("Unknown search key: " + key);
    }

    /**
     * Reads the next element as an argument string and moves the cursor past it. Running off the
     * end of the list is a BAD error.
     */
    private String arg(List keys, int[] pos) throws Exception {
        if (pos[0] >= keys.size()) {
            throw new ImapBadException("Search argument missing");
        }
        return stringArg(keys.get(pos[0]++));
    }

    /**
     * A parenthesized list cannot stand where a string argument is expected.
     */
    private String stringArg(Object value) throws Exception {
        if (value instanceof ArrayList) {
            throw new ImapBadException("Invalid search argument");
        }
        return connectionBean.getCommunicationHelper().getStringFromParameter(value, "UTF-8");
    }

    private boolean isRecent(ImapMessageBean m) {
        // A message counts as recent only if its own flag is set and isRecentConnection() of the
        // selected mailbox is true.
        return m.getIsRecent() && connectionBean.getSelectedMailboxBean().isRecentConnection();
    }

    /**
     * Each header value is unfolded and decoded before comparison; if decoding fails, the raw
     * value is compared. A missing header never matches.
     */
    private static boolean headerContains(Candidate c, String name, String value) throws Exception {
        String[] values = c.getMessage().getHeader(name);
        if (values == null) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            String decoded = values[i];
            try {
                decoded = MimeUtility.decodeText(MimeUtility.unfold(values[i]));
            } catch (Exception e) {
            }
            if (contains(decoded, value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String text, String value) {
        // Both sides are lowercased with Locale.ROOT, so the server's locale does not change the
        // match. An empty search value matches any non-null text.
        return text != null && text.toLowerCase(Locale.ROOT).indexOf(value.toLowerCase(Locale.ROOT)) >= 0;
    }

    /**
     * True when value lies in the message set (e.g. "2,4:7,9:*"); "*" is the largest number.
     */
    static boolean inSet(String set, long value, long max) {
        String[] ranges = set.split(",");
        for (int i = 0; i < ranges.length; i++) {
            String[] bounds = ranges[i].split(":");
            long low = "*".equals(bounds[0]) ? max : Long.parseLong(bounds[0]);
            long high = bounds.length > 1 ? ("*".equals(bounds[1]) ? max : Long.parseLong(bounds[1])) : low;
            // Ranges given high-to-low, such as "7:4", are swapped so they still cover 4 through
            // 7.
            if (low > high) {
                long tmp = low;
                low = high;
                high = tmp;
            }
            if (value >= low && value <= high) {
                return true;
            }
        }
        return false;
    }

    // days since the epoch in the server's time zone
    private static long day(long time) {
        // Both sides of every date comparison pass through this method, so a message and an
        // argument on the same local calendar day give the same number.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 86400000L;
    }

    private static long parseDay(String date) throws Exception {
        try {
            // The IMAP date form with English month abbreviations, e.g. "5-Mar-" plus a year. Any
            // parse failure becomes BAD.
            SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy", Locale.US);
            Date d = sdf.parse(date.trim());
            return day(d.getTime());
        } catch (Exception e) {
            throw new ImapBadException("Invalid date: " + date);
        }
    }

    /**
     * One message under test; its content is read on first use.
     */
    private class Candidate {
        private ImapMessageBean messageBean;
        private long sequenceNumber;
        private long max;
        private long maxUid;
        /**
         * These three caches are filled on first use, so several keys on one message read and
         * parse its content only once.
         */
        private byte[] raw = null;
        private MimeMessage message = null;
        private String bodyText = null;

        private Candidate(ImapMessageBean messageBean, long sequenceNumber, long max, long maxUid) {
            this.messageBean = messageBean;
            this.sequenceNumber = sequenceNumber;
            this.max = max;
            this.maxUid = maxUid;
        }

        /**
         * Reads the whole content stream into memory; the finally block closes the stream even
         * when reading fails.
         */
        private byte[] getRaw() throws Exception {
            if (raw == null) {
                SessionController sessionController = connectionBean.getImapSession().getSessionController();
                InputStream is = messageBean.getContentStream(sessionController);
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = is.read(buffer)) > 0) {
                        bos.write(buffer, 0, read);
                    }
                    raw = bos.toByteArray();
                } finally {
                    is.close();
                }
            }
            return raw;
        }

        private MimeMessage getMessage() throws Exception {
            if (message == null) {
                // Parsed from the cached bytes, then shared by all header, body and text keys of
                // this message.
                message = new MimeMessage(MAIL_SESSION, new ByteArrayInputStream(getRaw()));
            }
            return message;
        }

        /**
         * Not cached, so each TEXT key rebuilds it. Every header line is unfolded, decoded when
         * possible and ended with a newline.
         */
        private String getHeaderText() throws Exception {
            StringBuffer sb = new StringBuffer();
            java.util.Enumeration lines = getMessage().getAllHeaderLines();
            while (lines.hasMoreElements()) {
                String line = (String) lines.nextElement();
                try {
                    line = MimeUtility.decodeText(MimeUtility.unfold(line));
                } catch (Exception e) {
                }
                sb.append(line).append("\n");
            }
            return sb.toString();
        }

        private String getBodyText() throws Exception {
            if (bodyText == null) {
                StringBuffer sb = new StringBuffer();
                appendText(sb, getMessage());
                bodyText = sb.toString();
            }
            return bodyText;
        }

        // the decoded text parts of a message
        private void appendText(StringBuffer sb, Part part) throws Exception {
            // Text parts are appended with a newline between them. Multipart children and attached
            // messages are searched recursively, and all other types add nothing.
            try {
                if (part.isMimeType("text/*")) {
                    sb.append(String.valueOf(part.getContent())).append("\n");
                } else if (part.isMimeType("multipart/*")) {
                    Multipart mp = (Multipart) part.getContent();
                    for (int i = 0; i < mp.getCount(); i++) {
                        appendText(sb, mp.getBodyPart(i));
                    }
                } else if (part.isMimeType("message/rfc822")) {
                    appendText(sb, (Part) part.getContent());
                }
            } catch (Exception e) {
                // an undecodable part is left out of the text
            }
        }
    }
}
