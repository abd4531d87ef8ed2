package valdator.roiprotocols.imap.server.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ImapUtilsTest {

    @Test
    public void encodesUmlaut() {
        assertEquals("Entw&APw-rfe", ImapUtils.utf7Encode("Entw\u00fcrfe"));
    }

    @Test
    public void decodesUmlaut() {
        assertEquals("Entw\u00fcrfe", ImapUtils.utf7Decode("Entw&APw-rfe"));
    }

    @Test
    public void encodesAndDecodesAmpersand() {
        assertEquals("&-", ImapUtils.utf7Encode("&"));
        assertEquals("&", ImapUtils.utf7Decode("&-"));
        assertEquals("Tom &- Jerry", ImapUtils.utf7Encode("Tom & Jerry"));
        assertEquals("Tom & Jerry", ImapUtils.utf7Decode("Tom &- Jerry"));
    }

    @Test
    public void rfc3501Example() {
        String decoded = "~peter/mail/\u53f0\u5317/\u65e5\u672c\u8a9e";
        String encoded = "~peter/mail/&U,BTFw-/&ZeVnLIqe-";
        assertEquals(encoded, ImapUtils.utf7Encode(decoded));
        assertEquals(decoded, ImapUtils.utf7Decode(encoded));
    }

    @Test
    public void asciiStaysUnchanged() {
        assertEquals("INBOX/Sent Items", ImapUtils.utf7Encode("INBOX/Sent Items"));
        assertEquals("INBOX/Sent Items", ImapUtils.utf7Decode("INBOX/Sent Items"));
    }

    @Test
    public void roundTripOfMixedText() {
        String[] names = { "Gel\u00f6schte Elemente", "\u00c4\u00d6\u00dc\u00e4\u00f6\u00fc\u00df",
            "a&b\u20ac/\ud83d\ude00x", "\u00e9" };
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ImapUtils.utf7Decode(ImapUtils.utf7Encode(names[i])));
        }
        assertEquals("Gel&APY-schte Elemente", ImapUtils.utf7Encode(names[0]));
    }

    @Test
    public void nullStaysNull() {
        assertNull(ImapUtils.utf7Encode(null));
        assertNull(ImapUtils.utf7Decode(null));
    }
}
