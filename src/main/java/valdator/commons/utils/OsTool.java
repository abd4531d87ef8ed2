/*
 * Maps the os.name system property to a family name by lower-cased prefix. For example, "Mac OS X"
 * gives MAC, "SunOS" gives UNIX, and a missing property also gives UNIX.
 */
package valdator.commons.utils;

import java.util.Locale;

/**
 * Tells the operating system family.
 */
public class OsTool {

    /**
     * "WINDOWS", "MAC", "LINUX" or, for any other system, "UNIX".
     */
    public static String getOs() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
        if (os.startsWith("windows")) {
            return "WINDOWS";
        } else if (os.startsWith("mac")) {
            return "MAC";
        } else if (os.startsWith("linux")) {
            return "LINUX";
        }
        return "UNIX";
    }
}
