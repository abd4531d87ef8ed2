/*
 * Converts mailbox names between Java strings and IMAP modified UTF-7. utf7Encode copies printable
 * ASCII and hands each maximal run of other characters to encodeBase64, which packs the run's
 * UTF-16 code units into 6-bit digits of BASE64. utf7Decode cuts the text at each '&' and the next
 * '-', and decodeBase64 turns the digits back into bytes and byte pairs back into chars. All
 * methods are static and share no state.
 */
package valdator.roiprotocols.imap.server.common;

import java.io.ByteArrayOutputStream;

/**
 * Conversion of mailbox names to and from IMAP modified UTF-7 (RFC 3501, section 5.1.3).
 */
public class ImapUtils {

    /**
     * Digit alphabet indexed by 6-bit value: the standard base64 alphabet with ',' in place of
     * '/'. indexOf maps a digit back to its index, so the two must stay in step.
     */
    private static final char[] BASE64 =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+,".toCharArray();

    /**
     * Encodes a mailbox name: printable US-ASCII stays as it is, "&" becomes "&-", every other run
     * of characters becomes "&" + modified BASE64 of its UTF-16 + "-".
     */
    public static String utf7Encode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int len = text.length();
        int i = 0;
        while (i < len) {
            char c = text.charAt(i);
            if (c == '&') {
                sb.append("&-");
                i++;
            } else if (c >= 0x20 && c <= 0x7e) {
                sb.append(c);
                i++;
            } else {
                int start = i;
                while (i < len && (text.charAt(i) < 0x20 || text.charAt(i) > 0x7e)) {
                    i++;
                }
                sb.append('&');
                encodeBase64(text.substring(start, i), sb);
                sb.append('-');
            }
        }
        return sb.toString();
    }

    /**
     * Decodes a mailbox name from modified UTF-7. A "&" without a valid encoded run behind it is
     * kept as it is.
     */
    public static String utf7Decode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int len = text.length();
        int i = 0;
        while (i < len) {
            char c = text.charAt(i);
            if (c != '&') {
                sb.append(c);
                i++;
                continue;
            }
            int end = text.indexOf('-', i + 1);
            if (end < 0) {
                sb.append(text.substring(i));
                break;
            }
            if (end == i + 1) {
                sb.append('&');
            } else {
                String decoded = decodeBase64(text.substring(i + 1, end));
                // An invalid digit or an odd byte count rejects the run, and the whole sequence,
                // '&' and '-' included, is copied as it was.
                if (decoded == null) {
                    sb.append(text.substring(i, end + 1));
                } else {
                    sb.append(decoded);
                }
            }
            i = end + 1;
        }
        return sb.toString();
    }

    private static void encodeBase64(String run, StringBuffer sb) {
        int bits = 0;
        int bitCount = 0;
        int len = run.length();
        for (int i = 0; i < len; i++) {
            char c = run.charAt(i);
            // Each char adds 16 bits to at most 4 left over, so bits never holds more than 20 bits
            // and cannot overflow.
            bits = (bits << 16) | c;
            bitCount += 16;
            while (bitCount >= 6) {
                bitCount -= 6;
                sb.append(BASE64[(bits >> bitCount) & 0x3f]);
            }
            // Drops the bits already written and keeps only the 0 to 4 pending ones. Example: 'ä'
            // (0x00E4) yields digits A and O and leaves the 4 bits 0100.
            bits &= (1 << bitCount) - 1;
        }
        if (bitCount > 0) {
            // Pads the pending bits with zeros to a full digit: for 'ä', 0100 becomes 010000,
            // digit Q, so the run is "AOQ".
            sb.append(BASE64[(bits << (6 - bitCount)) & 0x3f]);
        }
    }

    private static String decodeBase64(String run) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int bits = 0;
        int bitCount = 0;
        int len = run.length();
        for (int i = 0; i < len; i++) {
            int value = indexOf(run.charAt(i));
            if (value < 0) {
                return null;
            }
            bits = (bits << 6) | value;
            bitCount += 6;
            // A byte is written whenever 8 bits are ready. Trailing bits under 8 are padding and
            // are dropped.
            if (bitCount >= 8) {
                bitCount -= 8;
                bytes.write((bits >> bitCount) & 0xff);
                bits &= (1 << bitCount) - 1;
            }
        }
        byte[] b = bytes.toByteArray();
        // Each char needs two bytes, high byte first. "AOQ" yields 18 bits, which give bytes 0x00
        // and 0xE4 plus 2 padding bits, and so the char 'ä'.
        if (b.length % 2 != 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i += 2) {
            sb.append((char) (((b[i] & 0xff) << 8) | (b[i + 1] & 0xff)));
        }
        return sb.toString();
    }

    private static int indexOf(char c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        } else if (c >= 'a' && c <= 'z') {
            return c - 'a' + 26;
        } else if (c >= '0' && c <= '9') {
            return c - '0' + 52;
        } else if (c == '+') {
            return 62;
        } else if (c == ',') {
            return 63;
        }
        return -1;
    }
}
