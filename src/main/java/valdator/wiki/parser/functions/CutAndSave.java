/*
 * Stores rendered text in a table shared with other parser functions and returns a numeric marker
 * in its place. The key is chosen and stored while holding the table's lock, so cutters sharing
 * one table never get the same key.
 */
package valdator.wiki.parser.functions;

import valdator.wiki.parser.common.WikiPropertiesInterface;

import java.util.Hashtable;
import java.util.regex.Matcher;

/**
 * Takes a match out of the text so later parser steps leave it alone: the template with $1..$9
 * filled from the groups is stored in the save table under a new key, and the match is replaced
 * by the marker &lt;RestoreCat&gt;key&lt;/RestoreCat&gt;, which RestoreCut resolves at the end.
 */
public class CutAndSave implements ParserFunctionInterface {

    private Hashtable saveTable = null;
    private WikiPropertiesInterface templateProps = null;
    private WikiPropertiesInterface styleProps = null;

    public CutAndSave(Hashtable saveTable, WikiPropertiesInterface templateProps, WikiPropertiesInterface styleProps) {
        this.saveTable = saveTable;
        this.templateProps = templateProps;
        this.styleProps = styleProps;
    }

    /**
     * A new GenerateLink is built on every call from the two property sources, and whatever it
     * returns for the match is the text that gets saved.
     */
    @SuppressWarnings("unchecked")
    public String doFunction(String text, Matcher matcher) {
        // GenerateLink fills $1..$9 from the groups
        String value = new GenerateLink(templateProps, styleProps).doFunction(text, matcher);
        String key;
        // The lock covers both the key search and the put, so no other cutter can take the chosen
        // key in between.
        synchronized (saveTable) {
            // keys are numbers, so no later pattern of the parser matches inside a marker
            int n = saveTable.size();
            while (saveTable.containsKey(String.valueOf(n))) {
                n++;
            }
            key = String.valueOf(n);
            saveTable.put(key, value);
        }
        // The caller replaces the match with this marker.
        return "<RestoreCat>" + key + "</RestoreCat>";
    }
}
