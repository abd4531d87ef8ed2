/*
 * Stateless string helpers: literal replacement, splitting and joining, marker extraction, stream
 * reading with a UTF-8-then-windows-1252 fallback, Base64, and two HTML encoders. streamToString
 * builds on streamToByteArray, which is responsible for closing the stream.
 * getStringFromStringArray builds on getStrValue.
 */
package valdator.commons.string;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

/**
 * String helpers: literal replace, stream conversion (strings are written as UTF-8), Base64 and
 * HTML encoding. Read errors are thrown as UncheckedIOException.
 */
public class StringUtils {

    /**
     * Replaces every occurrence of from by to, literally (no regular expression). A null string
     * gives null; an empty or null from leaves the string unchanged.
     */
    public String strReplace(String s, String from, String to) {
        if (s == null || from == null || from.length() == 0) {
            return s;
        }
        if (to == null) {
            to = "";
        }
        // Occurrences are found left to right without overlap: in "aaa", replacing "aa" with "b"
        // matches only at 0 and gives "ba".
        int pos = s.indexOf(from);
        if (pos == -1) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        int last = 0;
        while (pos != -1) {
            sb.append(s, last, pos).append(to);
            // Searching resumes after the replaced text in the source string, so a to that
            // contains from is never replaced again.
            last = pos + from.length();
            pos = s.indexOf(from, last);
        }
        sb.append(s.substring(last));
        return sb.toString();
    }

    /**
     * Replaces the first occurrence of from by to, literally.
     */
    public String strReplaceFirst(String s, String from, String to) {
        if (s == null || from == null || from.length() == 0) {
            return s;
        }
        int pos = s.indexOf(from);
        if (pos == -1) {
            return s;
        }
        // A null to removes the match, as in strReplace.
        return s.substring(0, pos) + (to == null ? "" : to) + s.substring(pos + from.length());
    }

    /**
     * Reads the stream to its end and closes it. The bytes are read as UTF-8, or as windows-1252
     * if they are not valid UTF-8 (older 8-bit texts). A null stream gives null.
     */
    public String streamToString(InputStream is) {
        byte[] bytes = streamToByteArray(is);
        if (bytes == null) {
            return null;
        }
        try {
            // The decoder is set to REPORT because String's constructors silently replace bad
            // bytes; only a thrown CharacterCodingException shows that the data is not UTF-8. A
            // byte order mark is kept as a leading U+FEFF character.
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            // new String never throws on bad bytes, so this fallback always yields text.
            return new String(bytes, Charset.forName("windows-1252"));
        }
    }

    /**
     * Reads the stream to its end in the given encoding and closes it. A null stream gives null.
     */
    public String streamToString(InputStream is, String encoding) {
        byte[] bytes = streamToByteArray(is);
        if (bytes == null) {
            return null;
        }
        // Charset.forName throws an unchecked exception for an unknown or null encoding name, and
        // it does so after the stream has already been read and closed.
        return new String(bytes, Charset.forName(encoding));
    }

    /**
     * Reads the stream to its end and closes it. A null stream gives null.
     */
    public byte[] streamToByteArray(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int read;
                while ((read = is.read(buf)) != -1) {
                    bos.write(buf, 0, read);
                }
                return bos.toByteArray();
            } finally {
                // The finally block closes the stream even when a read fails. An IOException from
                // either read or close is rethrown as UncheckedIOException.
                is.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The string as a UTF-8 encoded stream. A null string gives an empty stream.
     */
    public InputStream stringToStream(String s) {
        return new ByteArrayInputStream(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The stack trace of the exception as text.
     */
    public String exceptionToString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace also writes causes and suppressed exceptions, so the text matches the
        // usual console output.
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Base64 of the UTF-8 bytes of the string, without line breaks.
     */
    public String encodeToBase64(String s) {
        if (s == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes Base64 (surrounding whitespace is ignored) and reads the bytes as UTF-8.
     */
    public String decodeFromBase64(String s) {
        if (s == null) {
            return null;
        }
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // wrapped input decodes. Bytes that are not valid UTF-8 become replacement characters.
        return new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
    }

    /**
     * Escapes &amp;, &lt;, &gt; and the double quote for HTML. Null gives null.
     */
    public String encodeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0, len = s.length(); i < len; i++) {
            char c = s.charAt(i);
            // Only these four characters are replaced; every other character, the apostrophe
            // included, is copied.
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces every non-ASCII character by its HTML entity (named for the German umlauts and
     * sharp s, numeric otherwise). Markup characters and '&amp;' are left as they are, so text
     * that already holds tags or entities can pass through. Null gives null.
     */
    public String replaceHtmlChars(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0, len = s.length(); i < len; i++) {
            char c = s.charAt(i);
            // ASCII passes unchanged, including '<', '>' and '&', which is what lets existing tags
            // and entities through.
            if (c < 128) {
                sb.append(c);
                continue;
            }
            switch (c) {
            case '\u00e4':
                sb.append("&auml;");
                break;
            case '\u00f6':
                sb.append("&ouml;");
                break;
            case '\u00fc':
                sb.append("&uuml;");
                break;
            case '\u00c4':
                sb.append("&Auml;");
                break;
            case '\u00d6':
                sb.append("&Ouml;");
                break;
            case '\u00dc':
                sb.append("&Uuml;");
                break;
            case '\u00df':
                sb.append("&szlig;");
                break;
            default:
                // codePointAt joins a surrogate pair into one code point and i then skips the low
                // half. So U+1F600 gives a single "&#128512;" rather than two entities, and 'é'
                // gives "&#233;".
                int cp = s.codePointAt(i);
                if (Character.charCount(cp) == 2) {
                    i++;
                }
                sb.append("&#").append(cp).append(';');
            }
        }
        return sb.toString();
    }

    /**
     * Joins the array with the separator; null entries count as empty. A null array gives "".
     */
    public String getStringFromStringArray(String[] arr, String separator) {
        StringBuffer sb = new StringBuffer();
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                // The separator is placed before every entry except the first.
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(getStrValue(arr[i]));
            }
        }
        return sb.toString();
    }

    /**
     * Splits at every occurrence of the separator (literally); empty parts are kept. A null or
     * empty string gives null.
     */
    public String[] getStringArrayFromString(String s, String separator) {
        if (s == null || s.length() == 0) {
            return null;
        }
        Vector parts = new Vector();
        int last = 0;
        int pos = s.indexOf(separator);
        // An empty separator would match at every position, so the length check makes the whole
        // string the only part.
        while (pos != -1 && separator.length() > 0) {
            parts.addElement(s.substring(last, pos));
            last = pos + separator.length();
            pos = s.indexOf(separator, last);
        }
        // The rest after the last separator is always added, so "a;;b" gives ["a", "", "b"] and
        // "a;" gives ["a", ""].
        parts.addElement(s.substring(last));
        String[] arr = new String[parts.size()];
        parts.copyInto(arr);
        return arr;
    }

    /**
     * The text between the first start marker at or after fromIndex and the next end marker
     * behind it, or null if either marker is missing. Example: ("a${x}b", "${", "}", 0) gives "x".
     */
    public String getStringFrommTrenner(String s, String start, String end, int fromIndex) {
        if (s == null) {
            return null;
        }
        // For example, ("[a][b]", "[", "]", 1) skips the first marker: the search finds "[" at 3,
        // so the text runs from 4 to the "]" at 5 and is "b".
        int pos1 = s.indexOf(start, Math.max(fromIndex, 0));
        if (pos1 == -1) {
            return null;
        }
        // The end marker is searched only behind the start marker, so with equal markers such as
        // "|" and "|" the text between the first two occurrences is returned.
        pos1 += start.length();
        int pos2 = s.indexOf(end, pos1);
        if (pos2 == -1) {
            return null;
        }
        return s.substring(pos1, pos2);
    }

    /**
     * The string itself, or "" for null.
     */
    public String getStrValue(String s) {
        return s == null ? "" : s;
    }
}
