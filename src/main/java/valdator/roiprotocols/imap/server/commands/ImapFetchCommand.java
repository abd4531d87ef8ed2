/*
 * Answers one FETCH per call: handleFetchCommand checks the selected state, expands macros, marks
 * messages \Seen in the store when a non-peek body item is asked for on a writable mailbox, and
 * sends one response per message built by fetchMessage; afterwards it reports the changed messages
 * to the session and sends the mailbox status. fetchMessage loads the raw message once, parses it
 * with the shared mail session, and builds each item from helpers that cut header and body byte
 * ranges, walk MIME part numbers, and write envelope and body structure lists. Literals split each
 * response into text buffers and temp files.
 */
package valdator.roiprotocols.imap.server.commands;

import valdator.commons.utils.TempFile;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageFlagsBean;
import valdator.roiprotocols.imap.server.beans.ImapSelectedMailboxBean;
import valdator.roiprotocols.imap.server.common.ImapMessageHelper;
import valdator.roiprotocols.imap.server.exceptions.ImapBadException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

/**
 * Handles the IMAP FETCH and UID FETCH commands of one connection: FLAGS, UID, INTERNALDATE,
 * RFC822.SIZE, ENVELOPE, BODY, BODYSTRUCTURE, BODY[.PEEK][section]&lt;partial&gt;, RFC822,
 * RFC822.HEADER, RFC822.TEXT and the macros ALL, FAST, FULL. Data is sent as literals through
 * temp files. Reading a body without .PEEK sets \Seen.
 */
public class ImapFetchCommand {

    /**
     * The connection this handler serves; it supplies the state, the selected mailbox, the session
     * and the helper that responses are sent through.
     */
    private ImapConnectionBean connectionBean = null;

    /**
     * One session shared by all instances and used here only to parse stored messages, so its
     * empty properties need no server settings.
     */
    private static final Session MAIL_SESSION = Session.getInstance(new Properties());

    public ImapFetchCommand(ImapConnectionBean connectionBean) {
        this.connectionBean = connectionBean;
    }

    public ImapCommandResponseBean handleFetchCommand(ImapCommandRequestBean imapCommand) throws Exception {
        boolean isUID = imapCommand.getIsUidCommand();
        // Nothing is added to this response here; all FETCH lines and the status are sent directly
        // below.
        ImapCommandResponseBean resp = new ImapCommandResponseBean(isUID);

        // FETCH needs a selected mailbox; any lower state or a missing selection is rejected as
        // BAD.
        if (connectionBean.getImapState() < ImapConnectionBean.STATE_SELECTED || connectionBean.getSelectedMailboxBean() == null) {
            throw new ImapBadException("State");
        }
        ArrayList params = imapCommand.getParameters();
        // At least the message set and one item are required.
        if (params.size() < 2) {
            throw new ImapBadException("Arguments invalid");
        }
        String idList = (String) params.get(0);
        List items = null;
        // Items come either as one parenthesized list or as loose parameters after the set; the
        // subList view is copied into a new list by expandMacros, so later changes to params
        // cannot affect it.
        if (params.get(1) instanceof ArrayList) {
            items = (ArrayList) params.get(1);
        } else {
            items = params.subList(1, params.size());
        }
        items = expandMacros(items);

        ImapSelectedMailboxBean selectedMailboxBean = connectionBean.getSelectedMailboxBean();
        SessionController sessionController = connectionBean.getImapSession().getSessionController();
        // Either a read-only selection or a read-only mailbox blocks setting \Seen.
        boolean readOnly = selectedMailboxBean.isSelectedReadOnly() || selectedMailboxBean.getMailboxBean().getIsReadOnly();

        ArrayList messageBeans = selectedMailboxBean.fetchMessageBeans(idList, isUID, false);
        ArrayList seenMessages = new ArrayList();
        int len = messageBeans.size();
        for (int i = 0; i < len; i++) {
            ImapMessageBean messageBean = (ImapMessageBean) messageBeans.get(i);
            // Null entries in the looked-up list are skipped, so they produce no FETCH line.
            if (messageBean == null) {
                continue;
            }
            // Only unseen messages are updated, so fetching a body twice writes the flag once.
            boolean setSeen = !readOnly && !messageBean.getIsSeen() && needsSeen(items);
            if (setSeen) {
                // The flag is stored before the response is built, and setSeen then makes
                // fetchMessage append FLAGS even if the client did not ask for it.
                FolderObjectClientBean mailboxObject = selectedMailboxBean.getMailboxBean().getMailboxObject(sessionController);
                new ImapMessageHelper(sessionController).setFlags(new ImapMessageFlagsBean("\\Seen"), true, false, messageBean, mailboxObject);
                seenMessages.add(messageBean);
            }
            connectionBean.getCommunicationHelper().send(fetchMessage(sessionController, messageBean, items, isUID, setSeen));
        }
        // The session is told of all newly seen messages in one call after the loop, and only when
        // at least one changed.
        if (seenMessages.size() > 0) {
            connectionBean.getImapSession().updateMailboxMessages(selectedMailboxBean.getMailboxBean().getId(), seenMessages, false, false,
                    connectionBean.getConnectionId(), true);
        }
        // The mailbox status goes out after all FETCH lines of this command.
        connectionBean.getCommunicationHelper().send(selectedMailboxBean.getStatusWOExpungedResponse(isUID));
        return resp;
    }

    // ALL, FAST and FULL stand for their lists of items
    private static List expandMacros(List items) {
        // Macros match case-insensitively and expand in place, so FAST UID yields FLAGS
        // INTERNALDATE RFC822.SIZE UID; any other item, nested lists included, is copied as it is.
        ArrayList expanded = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof String && ((String) item).equalsIgnoreCase("ALL")) {
                addAll(expanded, new String[] { "FLAGS", "INTERNALDATE", "RFC822.SIZE", "ENVELOPE" });
            } else if (item instanceof String && ((String) item).equalsIgnoreCase("FAST")) {
                addAll(expanded, new String[] { "FLAGS", "INTERNALDATE", "RFC822.SIZE" });
            } else if (item instanceof String && ((String) item).equalsIgnoreCase("FULL")) {
                addAll(expanded, new String[] { "FLAGS", "INTERNALDATE", "RFC822.SIZE", "ENVELOPE", "BODY" });
            } else {
                expanded.add(item);
            }
        }
        return expanded;
    }

    private static void addAll(ArrayList list, String[] values) {
        for (int i = 0; i < values.length; i++) {
            list.add(values[i]);
        }
    }

    /**
     * Decides once for the whole request whether \Seen must be set: RFC822 and RFC822.TEXT count,
     * and BODY only when a section list follows it; BODY.PEEK, RFC822.HEADER, BODYSTRUCTURE and a
     * bare BODY never do.
     */
    private static boolean needsSeen(List items) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof String) {
                String name = ((String) item).toUpperCase();
                if (name.equals("RFC822") || name.equals("RFC822.TEXT")
                        || (name.equals("BODY") && i + 1 < items.size() && items.get(i + 1) instanceof ArrayList)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the untagged response for one message as a list of text buffers and temp files in
     * send order. Items are handled in request order with a single space between them; the raw
     * bytes and the parsed message are loaded only when the first item needing content appears, so
     * a request for just FLAGS and UID never reads the message.
     */
    private ArrayList fetchMessage(SessionController sessionController, ImapMessageBean messageBean, List items, boolean isUID, boolean addFlags)
            throws Exception {
        ArrayList response = new ArrayList();
        StringBuffer sb = new StringBuffer();
        sb.append("* ");
        // The sequence number is looked up from the UID in the current selection rather than taken
        // from the loop position.
        sb.append(connectionBean.getSelectedMailboxBean().getIndexFromUniqueId(messageBean.getUniqueId()));
        sb.append(" FETCH (");

        byte[] raw = null;
        MimeMessage message = null;
        String sep = "";
        boolean uidSent = false;
        boolean flagsSent = false;
        int len = items.size();
        for (int i = 0; i < len; i++) {
            Object itemObj = items.get(i);
            // Nested lists are only valid right after BODY or BODY.PEEK, where they are consumed
            // with ++i below; any other list reaching this point is an error.
            if (!(itemObj instanceof String)) {
                throw new ImapBadException("Invalid fetch item");
            }
            String item = ((String) itemObj).toUpperCase();
            sb.append(sep);
            sep = " ";
            if (item.equals("UID")) {
                sb.append("UID ").append(messageBean.getUniqueId().longValue());
                uidSent = true;
            } else if (item.equals("FLAGS")) {
                sb.append("FLAGS (").append(messageBean.getFlags(connectionBean)).append(")");
                flagsSent = true;
            } else if (item.equals("INTERNALDATE")) {
                // SimpleDateFormat is not thread-safe, so a new one is made per item; Locale.US
                // keeps the month names in English as the protocol's date format needs, and the
                // zone is the JVM's default.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.US);
                sb.append("INTERNALDATE \"").append(sdf.format(new Date(messageBean.getInternalDate()))).append("\"");
            } else {
                // Loaded once per message and shared by all later content items of the same
                // message.
                if (raw == null) {
                    raw = readAll(messageBean.getContentStream(sessionController));
                    message = new MimeMessage(MAIL_SESSION, new ByteArrayInputStream(raw));
                }
                if (item.equals("RFC822.SIZE")) {
                    // The size of the stored bytes as they are, line endings included.
                    sb.append("RFC822.SIZE ").append(raw.length);
                } else if (item.equals("ENVELOPE")) {
                    sb.append("ENVELOPE ");
                    appendEnvelope(sb, message);
                } else if (item.equals("BODYSTRUCTURE") || (item.equals("BODY") && !(i + 1 < len && items.get(i + 1) instanceof ArrayList))) {
                    sb.append(item).append(" ");
                    appendBodyStructure(sb, message, item.equals("BODYSTRUCTURE"));
                } else if (item.equals("RFC822")) {
                    sb.append("RFC822 ");
                    appendLiteral(response, sb, raw);
                } else if (item.equals("RFC822.HEADER")) {
                    sb.append("RFC822.HEADER ");
                    appendLiteral(response, sb, headerBytes(raw));
                } else if (item.equals("RFC822.TEXT")) {
                    sb.append("RFC822.TEXT ");
                    appendLiteral(response, sb, textBytes(raw));
                } else if ((item.equals("BODY") || item.equals("BODY.PEEK")) && i + 1 < len && items.get(i + 1) instanceof ArrayList) {
                    // Consumes the section list, and below an optional partial spec such as
                    // <0.100>, so the loop does not see them as items.
                    ArrayList section = (ArrayList) items.get(++i);
                    String partial = null;
                    if (i + 1 < len && items.get(i + 1) instanceof String && ((String) items.get(i + 1)).startsWith("<")) {
                        partial = (String) items.get(++i);
                    }
                    byte[] data = getSection(raw, message, section);
                    // Section names are echoed upper-cased; field-name lists are rebuilt in
                    // parentheses.
                    sb.append("BODY[").append(sectionToString(section)).append("]");
                    if (partial != null) {
                        // Example: <100.50> strips to 100.50 and splits into start 100 and count
                        // 50; for 120 bytes of data, from is 100 and to is min(150, 120) = 120, so
                        // 20 bytes are sent. A start past the end gives an empty literal, and only
                        // the start is echoed back, as <100>.
                        String[] range = partial.substring(1, partial.length() - 1).split("\\.");
                        int start = Integer.parseInt(range[0]);
                        sb.append("<").append(start).append(">");
                        int count = range.length > 1 ? Integer.parseInt(range[1]) : Integer.MAX_VALUE;
                        int from = Math.min(start, data.length);
                        // The sum is taken as a long so that a start plus the Integer.MAX_VALUE
                        // default count cannot wrap to a negative bound.
                        int to = (int) Math.min((long) from + count, data.length);
                        byte[] part = new byte[to - from];
                        System.arraycopy(data, from, part, 0, part.length);
                        data = part;
                    }
                    sb.append(" ");
                    appendLiteral(response, sb, data);
                } else {
                    throw new ImapBadException("Unknown fetch item: " + item);
                }
            }
        }
        // UID FETCH must return the UID even when not asked for, so it is appended when missing.
        if (isUID && !uidSent) {
            sb.append(sep).append("UID ").append(messageBean.getUniqueId().longValue());
            sep = " ";
        }
        // When \Seen was just set, FLAGS is appended unless already sent, so the client learns of
        // the new flag.
        if (addFlags && !flagsSent) {
            sb.append(sep).append("FLAGS (").append(messageBean.getFlags(connectionBean)).append(")");
        }
        // The text after the last literal, at least the closing parenthesis, becomes the final
        // buffer.
        sb.append(")\r\n");
        response.add(sb);
        return response;
    }

    // the literal's length goes into the current line; the data follows as a temp file
    private static void appendLiteral(ArrayList response, StringBuffer sb, byte[] data) throws Exception {
        // Example: 42 bytes append {42} and CRLF; the line so far is snapshotted as its own
        // buffer, sb is emptied for the text that follows the literal, and the bytes go to a temp
        // file added after that buffer in the response list.
        sb.append("{").append(data.length).append("}\r\n");
        response.add(new StringBuffer(sb.toString()));
        sb.setLength(0);
        File tempFile = TempFile.createTempFile(3600000L);
        // The stream is closed even when writing fails; on failure the file is not added to the
        // response.
        FileOutputStream fos = new FileOutputStream(tempFile);
        try {
            fos.write(data);
        } finally {
            fos.close();
        }
        response.add(tempFile);
    }

    /**
     * Reads the stream to its end and closes it in every case, so the caller's stream cannot be
     * reused.
     */
    private static byte[] readAll(InputStream is) throws Exception {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) > 0) {
                bos.write(buffer, 0, read);
            }
            return bos.toByteArray();
        } finally {
            is.close();
        }
    }

    // index after the empty line that ends the header, or the length when there is none
    private static int headerEnd(byte[] raw) {
        // Only the bytes after each newline are checked, so both LF LF and LF CR LF end the
        // header, and the returned index keeps the blank line inside the header. Example: "A:
        // b\r\n\r\nbody" ends at index 8, just after the second newline.
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] == '\n') {
                if (i + 1 < raw.length && raw[i + 1] == '\n') {
                    return i + 2;
                }
                if (i + 2 < raw.length && raw[i + 1] == '\r' && raw[i + 2] == '\n') {
                    return i + 3;
                }
            }
        }
        return raw.length;
    }

    private static byte[] headerBytes(byte[] raw) {
        byte[] header = new byte[headerEnd(raw)];
        System.arraycopy(raw, 0, header, 0, header.length);
        return header;
    }

    /**
     * With no blank line the start equals the length and the text is empty.
     */
    private static byte[] textBytes(byte[] raw) {
        int start = headerEnd(raw);
        byte[] text = new byte[raw.length - start];
        System.arraycopy(raw, start, text, 0, text.length);
        return text;
    }

    /**
     * Example: the list HEADER.FIELDS (from subject) prints as HEADER.FIELDS (FROM SUBJECT); an
     * empty list prints nothing, giving BODY[].
     */
    private static String sectionToString(ArrayList section) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < section.size(); i++) {
            Object s = section.get(i);
            if (i > 0) {
                sb.append(" ");
            }
            if (s instanceof ArrayList) {
                sb.append("(");
                ArrayList fields = (ArrayList) s;
                for (int j = 0; j < fields.size(); j++) {
                    sb.append(j > 0 ? " " : "").append(((String) fields.get(j)).toUpperCase());
                }
                sb.append(")");
            } else {
                sb.append(((String) s).toUpperCase());
            }
        }
        return sb.toString();
    }

    /**
     * The bytes of one section: "" the whole message, HEADER, TEXT, HEADER.FIELDS[.NOT] (list),
     * or a part number such as 1.2 with an optional HEADER, TEXT or MIME behind it.
     */
    private static byte[] getSection(byte[] raw, MimeMessage message, ArrayList section) throws Exception {
        // An empty section, BODY[], is the whole stored message as it is.
        if (section.size() == 0) {
            return raw;
        }
        String spec = ((String) section.get(0)).toUpperCase();
        // Field names are only picked up when their list is the second element, right after the
        // spec.
        ArrayList fields = section.size() > 1 && section.get(1) instanceof ArrayList ? (ArrayList) section.get(1) : null;

        Part part = message;
        String rest = spec;
        // walk the part numbers
        while (rest.length() > 0 && Character.isDigit(rest.charAt(0))) {
            // Example: 2.1.TEXT takes 2 and leaves 1.TEXT, then takes 1 and leaves TEXT for the
            // checks below.
            int dot = rest.indexOf('.');
            int number = Integer.parseInt(dot < 0 ? rest : rest.substring(0, dot));
            rest = dot < 0 ? "" : rest.substring(dot + 1);
            Object content = part.getContent();
            if (content instanceof Multipart) {
                Multipart mp = (Multipart) content;
                // Out-of-range part numbers yield an empty body rather than an error.
                if (number < 1 || number > mp.getCount()) {
                    return new byte[0];
                }
                part = mp.getBodyPart(number - 1);
            } else if (content instanceof MimeMessage && part != message) {
                // the part numbers of an attached message refer to its own parts
                part = (MimeMessage) content;
                Object inner = part.getContent();
                if (inner instanceof Multipart) {
                    part = ((Multipart) inner).getBodyPart(number - 1);
                } else if (number != 1) {
                    return new byte[0];
                }
            } else if (number != 1) {
                return new byte[0];
            }
            // Part numbers with nothing after them stop here; the top message can only still be
            // the part at this point when it is single-part and 1 was asked for, and then its
            // stored text is returned.
            if (rest.length() == 0) {
                // the body of this part
                return partBody(part, part == message ? raw : null);
            }
        }

        // Without part numbers, HEADER and TEXT are cut from the stored bytes directly rather than
        // from the parsed message.
        if (part == message) {
            if (rest.equals("HEADER")) {
                return headerBytes(raw);
            } else if (rest.equals("TEXT")) {
                return textBytes(raw);
            }
        }
        // For a part holding an attached message, HEADER and TEXT refer to that message, which is
        // written out again to find where its header ends.
        if (part != message && (rest.equals("HEADER") || rest.equals("TEXT")) && part.getContent() instanceof MimeMessage) {
            MimeMessage inner = (MimeMessage) part.getContent();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            inner.writeTo(bos);
            byte[] innerRaw = bos.toByteArray();
            return rest.equals("HEADER") ? headerBytes(innerRaw) : textBytes(innerRaw);
        }
        // MIME gives the part's own header lines, closed by an empty line.
        if (rest.equals("MIME")) {
            return headerLines(((MimePart) part).getAllHeaderLines());
        }
        // At the top level the message's own headers are used; for a numbered part the headers
        // come from its content, which must be an attached message.
        if (rest.equals("HEADER.FIELDS") || rest.equals("HEADER.FIELDS.NOT")) {
            String[] names = new String[fields == null ? 0 : fields.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = (String) fields.get(i);
            }
            MimePart headerPart = part == message ? message : (MimePart) part.getContent();
            Enumeration lines = rest.equals("HEADER.FIELDS") ? headerPart.getMatchingHeaderLines(names) : headerPart.getNonMatchingHeaderLines(names);
            return headerLines(lines);
        }
        // Any other spec, such as TEXT on a plain body part, is rejected as BAD.
        throw new ImapBadException("Invalid section: " + spec);
    }

    /**
     * Each line gets CRLF and a final empty line closes the block; ISO-8859-1 turns every char
     * below 256 into exactly one byte.
     */
    private static byte[] headerLines(Enumeration lines) throws Exception {
        StringBuffer sb = new StringBuffer();
        while (lines.hasMoreElements()) {
            sb.append((String) lines.nextElement()).append("\r\n");
        }
        sb.append("\r\n");
        return sb.toString().getBytes("ISO-8859-1");
    }

    // the undecoded body of a part
    private static byte[] partBody(Part part, byte[] raw) throws Exception {
        // A raw array is passed only for the top message, whose body is then cut from the stored
        // bytes.
        if (raw != null) {
            return textBytes(raw);
        }
        if (part instanceof MimeBodyPart) {
            return readAll(((MimeBodyPart) part).getRawInputStream());
        }
        return readAll(((MimeMessage) part).getRawInputStream());
    }

    /**
     * Fields go in the fixed envelope order date, subject, from, sender, reply-to, to, cc, bcc,
     * in-reply-to, message-id; sender and reply-to fall back to from when absent.
     */
    private static void appendEnvelope(StringBuffer sb, MimeMessage message) throws Exception {
        sb.append("(");
        appendNString(sb, message.getHeader("Date", null));
        sb.append(" ");
        appendNString(sb, message.getHeader("Subject", null));
        // Repeated address headers are joined with commas so they parse as one address list.
        String from = message.getHeader("From", ",");
        String sender = message.getHeader("Sender", ",");
        String replyTo = message.getHeader("Reply-To", ",");
        sb.append(" ");
        appendAddresses(sb, from);
        sb.append(" ");
        appendAddresses(sb, sender != null ? sender : from);
        sb.append(" ");
        appendAddresses(sb, replyTo != null ? replyTo : from);
        sb.append(" ");
        appendAddresses(sb, message.getHeader("To", ","));
        sb.append(" ");
        appendAddresses(sb, message.getHeader("Cc", ","));
        sb.append(" ");
        appendAddresses(sb, message.getHeader("Bcc", ","));
        sb.append(" ");
        appendNString(sb, message.getHeader("In-Reply-To", null));
        sb.append(" ");
        appendNString(sb, message.getHeader("Message-ID", null));
        sb.append(")");
    }

    /**
     * Unparsable or empty headers become NIL; parse errors are dropped and parsing is not strict.
     */
    private static void appendAddresses(StringBuffer sb, String header) {
        javax.mail.internet.InternetAddress[] addresses = null;
        try {
            if (header != null) {
                addresses = javax.mail.internet.InternetAddress.parseHeader(header, false);
            }
        } catch (Exception e) {
        }
        if (addresses == null || addresses.length == 0) {
            sb.append("NIL");
            return;
        }
        sb.append("(");
        for (int i = 0; i < addresses.length; i++) {
            String address = addresses[i].getAddress();
            String mailbox = address;
            String host = null;
            // Splits at the last @, so an address without one is sent whole as the mailbox with a
            // NIL host.
            int at = address == null ? -1 : address.lastIndexOf('@');
            if (at >= 0) {
                mailbox = address.substring(0, at);
                host = address.substring(at + 1);
            }
            sb.append("(");
            String personal = addresses[i].getPersonal();
            if (personal != null) {
                try {
                    // keep the name as ASCII: non-ASCII names go back into encoded words
                    personal = MimeUtility.encodeWord(personal, "UTF-8", null);
                } catch (Exception e) {
                }
            }
            appendNString(sb, personal);
            // The source-route field is always NIL.
            sb.append(" NIL ");
            appendNString(sb, mailbox);
            sb.append(" ");
            appendNString(sb, host);
            sb.append(")");
        }
        sb.append(")");
    }

    // a quoted string, or NIL; header values are kept as ASCII (encoded words stay encoded)
    private static void appendNString(StringBuffer sb, String value) {
        // Quotes and backslashes are escaped with a backslash and every char above 127 is sent as
        // '?'; example: say "hi" is sent as "say \"hi\"".
        if (value == null) {
            sb.append("NIL");
            return;
        }
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\r' || c == '\n') {
                // folded header lines become one line
            } else if (c > 127) {
                sb.append('?');
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    /**
     * Recurses through the parts; extensible adds the extension fields of BODYSTRUCTURE that plain
     * BODY leaves out. Content is parsed only for multipart and message/rfc822 parts, while other
     * parts are described from their headers and raw body.
     */
    private static void appendBodyStructure(StringBuffer sb, Part part, boolean extensible) throws Exception {
        // A part without a Content-Type is treated as text/plain.
        ContentType contentType = new ContentType(part.getContentType() == null ? "text/plain" : part.getContentType());
        Object content = null;
        if (contentType.getPrimaryType().equalsIgnoreCase("multipart") || contentType.getBaseType().equalsIgnoreCase("message/rfc822")) {
            content = part.getContent();
        }
        // A multipart lists its children back to back with no separator, then a space and its
        // subtype; the extension adds its parameters and NIL for disposition and language.
        if (content instanceof Multipart) {
            Multipart mp = (Multipart) content;
            sb.append("(");
            for (int i = 0; i < mp.getCount(); i++) {
                appendBodyStructure(sb, mp.getBodyPart(i), extensible);
            }
            sb.append(" ");
            appendNString(sb, contentType.getSubType().toUpperCase());
            if (extensible) {
                sb.append(" ");
                appendParameters(sb, contentType);
                sb.append(" NIL NIL");
            }
            sb.append(")");
            return;
        }
        // Size and line count come from the body still in its transfer encoding.
        byte[] body = partBody(part, null);
        sb.append("(");
        appendNString(sb, contentType.getPrimaryType().toUpperCase());
        sb.append(" ");
        appendNString(sb, contentType.getSubType().toUpperCase());
        sb.append(" ");
        appendParameters(sb, contentType);
        sb.append(" ");
        appendNString(sb, ((MimePart) part).getContentID());
        sb.append(" ");
        appendNString(sb, ((MimePart) part).getDescription());
        sb.append(" ");
        String encoding = ((MimePart) part).getEncoding();
        appendNString(sb, encoding == null ? "7BIT" : encoding.toUpperCase());
        sb.append(" ").append(body.length);
        // An attached message adds its envelope, its own structure and the line count; text parts
        // add only the line count.
        if (content instanceof MimeMessage) {
            sb.append(" ");
            appendEnvelope(sb, (MimeMessage) content);
            sb.append(" ");
            appendBodyStructure(sb, (MimeMessage) content, extensible);
            sb.append(" ").append(countLines(body));
        } else if (contentType.getPrimaryType().equalsIgnoreCase("text")) {
            sb.append(" ").append(countLines(body));
        }
        if (extensible) {
            // MD5 is sent as NIL, the disposition lists at most a filename parameter, and the
            // final NIL is the language.
            sb.append(" NIL ");
            String disposition = part.getDisposition();
            if (disposition == null) {
                sb.append("NIL");
            } else {
                sb.append("(");
                appendNString(sb, disposition.toUpperCase());
                sb.append(" ");
                String fileName = part.getFileName();
                if (fileName != null) {
                    sb.append("(\"FILENAME\" ");
                    appendNString(sb, fileName);
                    sb.append(")");
                } else {
                    sb.append("NIL");
                }
                sb.append(")");
            }
            sb.append(" NIL");
        }
        sb.append(")");
    }

    /**
     * Parameter names are upper-cased and values quoted; a type without parameters gives NIL.
     */
    private static void appendParameters(StringBuffer sb, ContentType contentType) {
        javax.mail.internet.ParameterList params = contentType.getParameterList();
        Enumeration names = params == null ? null : params.getNames();
        if (names == null || !names.hasMoreElements()) {
            sb.append("NIL");
            return;
        }
        sb.append("(");
        String sep = "";
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            sb.append(sep);
            appendNString(sb, name.toUpperCase());
            sb.append(" ");
            appendNString(sb, params.get(name));
            sep = " ";
        }
        sb.append(")");
    }

    /**
     * Counts LF bytes, so a last line without LF is not counted: three lines each ending in LF
     * give 3, "a\nb" gives 1.
     */
    private static int countLines(byte[] body) {
        int lines = 0;
        for (int i = 0; i < body.length; i++) {
            if (body[i] == '\n') {
                lines++;
            }
        }
        return lines;
    }
}
