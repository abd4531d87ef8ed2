/*
 * Orders updates by version and then by module, so that updates can be applied in sequence.
 */
package valdator.autoupdate.common;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Orders UpdateBeans by version, compared number by number ("4.7.9" before "4.7.10"), then by
 * module. A part that is not a number (e.g. "NewVersion") comes before a number.
 */
public class UpdateComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        UpdateBean b1 = (UpdateBean) o1;
        UpdateBean b2 = (UpdateBean) o2;
        // Module is only a tie-breaker. For example, two updates at "4.7.0" sort by module name,
        // and the result is 0 only if both version and module match.
        int result = compareVersions(b1.getVersion(), b2.getVersion());
        if (result == 0)
            result = compareParts(b1.getModule(), b2.getModule());
        return result;
    }

    private int compareVersions(String v1, String v2) {
        String[] p1 = v1 == null ? new String[0] : v1.split("\\.");
        String[] p2 = v2 == null ? new String[0] : v2.split("\\.");
        // Only the parts both versions share are compared here; a longer version with an equal
        // prefix sorts after the shorter one.
        int len = Math.min(p1.length, p2.length);
        for (int i = 0; i < len; i++) {
            int result = compareParts(p1[i], p2[i]);
            if (result != 0)
                return result;
        }
        // For example, "4.7" against "4.7.1" gives 2 - 3 = -1, so "4.7" comes first. A null
        // version counts as having no parts and sorts before any other.
        return p1.length - p2.length;
    }

    private int compareParts(String s1, String s2) {
        if (s1 == null || s2 == null)
            return s1 == null ? (s2 == null ? 0 : -1) : 1;
        boolean n1 = s1.matches("\\d+");
        boolean n2 = s2.matches("\\d+");
        if (n1 && n2)
            return new BigInteger(s1).compareTo(new BigInteger(s2));
        if (n1 != n2)
            return n1 ? 1 : -1;
        // When neither part is all digits, ordinary case-sensitive String order decides.
        return s1.compareTo(s2);
    }
}
