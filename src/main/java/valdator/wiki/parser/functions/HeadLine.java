/*
 * Renders a matched headline through two templates that share placeholders, and collects the
 * table-of-contents entries into a Vector supplied by the caller. One instance handles a whole
 * page. Its anchor table makes anchors unique across all headlines it sees, and its counter tells
 * the first headline apart from the later ones, which must close the section before them.
 */
package valdator.wiki.parser.functions;

import valdator.commons.string.StringUtils;
import valdator.wiki.parser.common.WikiPropertiesInterface;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;

/**
 * Turns "== title ==" into a headline and adds its entry to the table of contents. Six "="
 * give level 1, five level 2, down to two for level 5. Templates: valdator.wiki.HeadLineTag
 * for the headline and valdator.wiki.HeadLineEntry for the contents entry, both with the
 * placeholders $LEVEL, $ANCHOR (unique per page) and $TEXT. A headline opens a section, so
 * valdator.wiki.CloseHeader is put before every headline but the first (the parser closes the
 * last one).
 */
public class HeadLine implements ParserFunctionInterface {

    /**
     * Filled in processing order; this class only appends to it.
     */
    private Vector headers = null;
    private WikiPropertiesInterface templateProps = null;
    private WikiPropertiesInterface styleProps = null;
    private Hashtable anchors = new Hashtable();
    private int count = 0;

    /**
     * @param headers receives one contents entry per headline
     */
    public HeadLine(Vector headers, WikiPropertiesInterface templateProps, WikiPropertiesInterface styleProps) {
        this.headers = headers;
        this.templateProps = templateProps;
        this.styleProps = styleProps;
    }

    @SuppressWarnings("unchecked")
    public String doFunction(String text, Matcher matcher) {
        // Group 2 is the run of "="; levels outside 1..5 are clamped, e.g. seven "=" give 0,
        // raised to 1, and one "=" gives 6, lowered to 5.
        int level = Math.max(1, Math.min(5, 7 - matcher.group(2).length()));
        String title = matcher.group(3).trim();
        String anchor = createAnchor(title);

        StringUtils su = new StringUtils();
        String headLine = fill(su, templateProps.getProperty("valdator.wiki.HeadLineTag"), level, anchor, title);
        String entry = fill(su, templateProps.getProperty("valdator.wiki.HeadLineEntry"), level, anchor, title);
        headers.addElement(entry);

        // Post-increment: the first headline sees 0 and gets no close template, and every later
        // one does.
        if (count++ > 0) {
            headLine = templateProps.getProperty("valdator.wiki.CloseHeader") + headLine;
        }
        // blank lines taken in by the trailing "\s*" leave one line break
        String trailing = matcher.group(5);
        // Group 5 is null when it took no part in the match; then, or when it holds no line break,
        // nothing follows the headline.
        if (trailing != null && trailing.indexOf('\n') != -1) {
            headLine = headLine + "\n";
        }
        return headLine;
    }

    private String fill(StringUtils su, String template, int level, String anchor, String title) {
        // The title is inserted last, so placeholder text inside a title stays literal; the anchor
        // holds only letters, digits and "_", so it cannot bring in a placeholder either.
        String s = su.strReplace(template, "$LEVEL", String.valueOf(level));
        s = su.strReplace(s, "$ANCHOR", anchor);
        return su.strReplace(s, "$TEXT", title);
    }

    /**
     * Lower-case letters and digits of the title without markup, other characters as "_";
     * a repeated anchor gets "_2", "_3", ...
     */
    @SuppressWarnings("unchecked")
    private String createAnchor(String title) {
        // E.g. "Foo &amp; <b>Bar</b>" loses its tags, the entity becomes "_", and lower-casing
        // gives "foo _ bar"; the next line turns the run " _ " into one "_" and trims outer ones,
        // giving "foo_bar".
        String base = title.replaceAll("<[^>]*>", "").replaceAll("&[a-zA-Z0-9#]+;", "_").toLowerCase();
        base = base.replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        // A title with no letters or digits left would give an empty anchor, so it falls back to
        // "section".
        if (base.length() == 0) {
            base = "section";
        }
        String anchor = base;
        // Tries base_2, base_3 and so on until a free one is found; a title that already reads
        // like a numbered anchor can get a suffix of its own, e.g. "intro_2_2".
        for (int n = 2; anchors.containsKey(anchor); n++) {
            anchor = base + "_" + n;
        }
        // The Hashtable serves as a set, and its keys stay for the lifetime of the instance.
        anchors.put(anchor, anchor);
        return anchor;
    }
}
