/*
 * Command-line converter: reads the whole HTML file, takes its charset from the first bytes, and
 * runs Swing's HTML parser with a callback that collects the text. The callback drops text inside
 * script and style, adds a newline at each tag that breaks flow, and puts a space between
 * adjoining text runs.
 */
package valdator.roi.lucene.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Converts an HTML file into a plain text file: the text of the page without tags, scripts and
 * styles, a line break after each block element. The input charset comes from the page's meta
 * charset, else the platform default; the text is written in the platform default charset.
 */
public class RoiHtml2Text {

    /** args[0] is the HTML file, args[1] the text file to write. */
    public static void main(String[] args) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(args[0]).toPath());
        String html = new String(bytes, getCharset(bytes));
        String text = toText(html);
        FileOutputStream fos = new FileOutputStream(args[1]);
        try {
            // getBytes with no argument encodes in the platform default charset, whatever charset
            // the page was read in.
            fos.write(text.getBytes());
        } finally {
            fos.close();
        }
    }

    private static Charset getCharset(byte[] bytes) {
        // ISO-8859-1 maps every byte to one char, so an ASCII meta tag decodes before the real
        // charset is known; only the first 4096 bytes are searched.
        String head = new String(bytes, 0, Math.min(bytes.length, 4096), Charset.forName("ISO-8859-1"));
        // Matches both meta charset="utf-8" and content="text/html; charset=ISO-8859-1", capturing
        // utf-8 and ISO-8859-1.
        Matcher m = Pattern.compile("charset\\s*=\\s*[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE).matcher(head);
        if (m.find()) {
            // An unknown or illegal name throws here, and the empty catch falls through to the
            // platform default.
            try {
                return Charset.forName(m.group(1));
            } catch (Exception e) {
            }
        }
        return Charset.defaultCharset();
    }

    /** The text of an HTML document. */
    public static String toText(String html) throws Exception {
        final StringBuffer sb = new StringBuffer();
        HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
            private int skip = 0;

            public void handleText(char[] data, int pos) {
                if (skip == 0) {
                    // Text runs Hello and World that arrive separately are joined as Hello World;
                    // a run that starts with or follows whitespace is appended unchanged.
                    if (sb.length() > 0 && data.length > 0 && !Character.isWhitespace(sb.charAt(sb.length() - 1)) && !Character.isWhitespace(data[0]))
                        sb.append(' ');
                    sb.append(data);
                }
            }

            public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                if (t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE)
                    skip++;
                else if (t.breaksFlow())
                    newLine();
            }

            public void handleEndTag(HTML.Tag t, int pos) {
                if (t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE)
                    skip = Math.max(0, skip - 1);
                else if (t.breaksFlow())
                    newLine();
            }

            public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                if (t.breaksFlow())
                    newLine();
            }

            private void newLine() {
                // Adds a break only after some text and only if none ends it yet, so nested blocks
                // produce a single break.
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
                    sb.append('\n');
            }
        };
        // The true flag makes the parser ignore charset directives in the page, since the text is
        // already decoded.
        new ParserDelegator().parse(new StringReader(html), callback, true);
        return sb.toString();
    }
}
