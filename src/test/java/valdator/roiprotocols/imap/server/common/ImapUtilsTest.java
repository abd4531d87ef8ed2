/*
 * Checks that ImapUtils converts mailbox names to and from IMAP modified UTF-7 as exact inverse
 * pairs, with null passed straight through.
 */
package valdator.roiprotocols.imap.server.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * IMAP modified UTF-7 of mailbox names, both ways.
 */
public class ImapUtilsTest {

    @Test
    public void nonAsciiRunsBothWays() {
        // Only the run of non-ASCII characters is encoded, between & and -; the ASCII around it is
        // left as it is.
        assertEquals("Entw&APw-rfe", ImapUtils.utf7Encode("Entw\u00fcrfe"));
        assertEquals("Entw\u00fcrfe", ImapUtils.utf7Decode("Entw&APw-rfe"));
        String decoded = "~peter/mail/\u53f0\u5317/\u65e5\u672c\u8a9e";
        String encoded = "~peter/mail/&U,BTFw-/&ZeVnLIqe-";
        assertEquals(encoded, ImapUtils.utf7Encode(decoded));
        assertEquals(decoded, ImapUtils.utf7Decode(encoded));
    }

    @Test
    public void ampersandBothWays() {
        // A plain & has to be written as &- so that it is not read as the start of an encoded run.
        assertEquals("Tom &- Jerry", ImapUtils.utf7Encode("Tom & Jerry"));
        assertEquals("Tom & Jerry", ImapUtils.utf7Decode("Tom &- Jerry"));
    }

    @Test
    public void asciiAndNullStay() {
        assertEquals("INBOX/Sent Items", ImapUtils.utf7Encode("INBOX/Sent Items"));
        assertEquals("INBOX/Sent Items", ImapUtils.utf7Decode("INBOX/Sent Items"));
        // null in gives null out in both directions, with no exception.
        assertNull(ImapUtils.utf7Encode(null));
        assertNull(ImapUtils.utf7Decode(null));
    }
}
