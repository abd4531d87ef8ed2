/*
 * Checks that strReplace treats both the search text and the replacement as plain text, although a
 * backslash and "$1" would be special in regex replacement, and that Base64 survives a non-ASCII
 * character and a trailing line break.
 */
package valdator.commons.string;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void strReplaceIsLiteralAndReplacesAll() {
        StringUtils su = new StringUtils();
        assertEquals("a\\%b\\%", su.strReplace("a%b%", "%", "\\%"));
        assertEquals("x$1y", su.strReplace("x.*y", ".*", "$1"));
        assertEquals("b-a", su.strReplaceFirst("a-a", "a", "b"));
    }

    @Test
    public void base64RoundTrip() {
        StringUtils su = new StringUtils();
        assertEquals("dXNlcnx8cMOkc3M=", su.encodeToBase64("user||p\u00e4ss"));
        assertEquals("user||p\u00e4ss", su.decodeFromBase64("dXNlcnx8cMOkc3M=\r\n"));
    }
}
