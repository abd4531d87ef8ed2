/*
 * Replaces a marker match with the saved text looked up by key, expanding any markers nested in
 * that text recursively. The recursion carries the keys currently being expanded, so a cycle stops
 * at the repeated key instead of recursing without end.
 */
package valdator.wiki.parser.functions;

import valdator.commons.string.StringUtils;
import valdator.wiki.parser.common.WikiPropertiesInterface;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts back a text taken out by CutAndSave: group 1 is the key, the stored text replaces $1 in
 * the template. Markers inside the stored text (a cut inside a cut) are resolved as well; an
 * unknown key or a marker that refers to itself is left as it is.
 */
public class RestoreCut implements ParserFunctionInterface {

    /**
     * The reluctant .+? keeps two markers in one text apart, and DOTALL lets a key span line
     * breaks.
     */
    private static final Pattern MARKER = Pattern.compile("\\<RestoreCat\\>(.+?)\\</RestoreCat\\>", Pattern.CASE_INSENSITIVE
            | Pattern.DOTALL);

    private Hashtable saveTable = null;
    private WikiPropertiesInterface templateProps = null;
    private WikiPropertiesInterface styleProps = null;

    public RestoreCut(Hashtable saveTable, WikiPropertiesInterface templateProps, WikiPropertiesInterface styleProps) {
        this.saveTable = saveTable;
        this.templateProps = templateProps;
        this.styleProps = styleProps;
    }

    public String doFunction(String text, Matcher matcher) {
        // A new key list is made for each match, so cycle checks never carry over between matches.
        String value = restore(matcher.group(1), new Vector());
        if (value == null) {
            // For an unknown or cyclic key, the match is returned unchanged.
            return matcher.group();
        }
        return new StringUtils().strReplace(text, "$1", value);
    }

    @SuppressWarnings("unchecked")
    private String restore(String key, Vector keysInProgress) {
        String value = (String) saveTable.get(key);
        // E.g. if A's text holds a marker for B and B's text holds one for A, restoring A inserts
        // B's text, in which the marker for A stays as it is.
        if (value == null || keysInProgress.contains(key)) {
            return null;
        }
        keysInProgress.addElement(key);
        StringBuffer sb = new StringBuffer();
        Matcher m = MARKER.matcher(value);
        int last = 0;
        while (m.find()) {
            String inner = restore(m.group(1), keysInProgress);
            sb.append(value.substring(last, m.start())).append(inner == null ? m.group() : inner);
            last = m.end();
        }
        sb.append(value.substring(last));
        // Removing the key after expansion lets the same key appear again beside itself, not
        // nested, and still expand.
        keysInProgress.removeElement(key);
        return sb.toString();
    }
}
