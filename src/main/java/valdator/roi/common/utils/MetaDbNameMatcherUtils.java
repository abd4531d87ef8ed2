/*
 * Decides whether a name matches any wildcard pattern stored under a MetaDb key: each non-empty
 * pattern becomes a case-insensitive regular expression that is tested against the whole name.
 */
package valdator.roi.common.utils;

import java.util.regex.Pattern;

import valdator.agceptit.metadb.client.common.MetaDb;

/**
 * Matches object names against the name patterns of a MetaDb entry. A pattern may use the
 * wildcards * (any characters) and ? (one character); case is ignored.
 */
public class MetaDbNameMatcherUtils {

    private MetaDb metaDb = null;

    public MetaDbNameMatcherUtils(MetaDb metaDb) {
        this.metaDb = metaDb;
    }

    /** Whether the name matches one of the patterns of the MetaDb entry. */
    public boolean nameMatches(String name, String metaDbKey) throws Exception {
        if (name == null)
            return false;
        // A null name or a key without values counts as no match, so nameNotMatches then returns
        // true.
        String[] patterns = metaDb.getSimplePropertyValue(metaDbKey);
        if (patterns == null)
            return false;
        for (int i = 0; i < patterns.length; i++) {
            // Null and empty patterns are skipped; an empty one would otherwise compile to an
            // empty regex that matches only an empty name.
            if (patterns[i] != null && patterns[i].length() > 0 && wildcardMatches(name, patterns[i]))
                return true;
        }
        return false;
    }

    /** Whether the name matches none of the patterns of the MetaDb entry. */
    public boolean nameNotMatches(String name, String metaDbKey) throws Exception {
        return !nameMatches(name, metaDbKey);
    }

    private boolean wildcardMatches(String name, String pattern) {
        StringBuffer regex = new StringBuffer();
        StringBuffer literal = new StringBuffer();
        // Runs of ordinary characters are quoted so regex metacharacters match literally; for
        // example "a.b*" becomes a quoted "a.b" followed by ".*" and matches "A.Bxyz".
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0)
            regex.append(Pattern.quote(literal.toString()));
        // matches() requires the whole name to fit, and DOTALL lets the wildcards also span line
        // terminators.
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL).matcher(name).matches();
    }
}
