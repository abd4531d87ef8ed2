/*
 * A FilenameFilter that matches names against a wildcard pattern by backtracking recursion; the
 * directory argument is ignored.
 */
package valdator.commons.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names matching a pattern in which the wildcard character stands for any sequence
 * of characters (also none), e.g. "sv*.tmp" with '*'. Matching is case-sensitive.
 */
public class WildcardFilter implements FilenameFilter {

    private String pattern = null;
    private char wildcard;

    public WildcardFilter(String pattern, char wildcard) {
        this.pattern = pattern;
        this.wildcard = wildcard;
    }

    public boolean accept(File dir, String name) {
        return matches(name, 0, 0);
    }

    private boolean matches(String name, int n, int p) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == wildcard) {
                // Tries every split, from the empty match at i = n up to the whole rest at
                // name.length(). For "sv*.tmp" against "sv1.tmp", i = 2 fails on "1.tmp" and i = 3
                // matches ".tmp".
                for (int i = n; i <= name.length(); i++) {
                    if (matches(name, i, p + 1)) {
                        return true;
                    }
                }
                return false;
            }
            if (n >= name.length() || name.charAt(n) != c) {
                return false;
            }
            n++;
            p++;
        }
        // The pattern is used up, so the name matches only if it is used up too.
        return n == name.length();
    }
}
