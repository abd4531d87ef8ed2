/*
 * Prints the results of hand-written regular expression replacements and matches, plus one date
 * parse, so their behaviour can be checked by eye.
 */
package valdator.roi.test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpTest {

    public static void main(String[] args) {

        String testStr = "ou=P\\,r\\=a\\2Bk#t\\;ik\u00E4a\u00DFnten,ou=Mitarbeiter";
        // Escaped commas and equals signs become $${AC_COMMA}$$ and $${AC_EQUAL}$$, while the
        // other escapes lose their backslash. For the sample the printed line is
        // ou=P$${AC_COMMA}$$r$${AC_EQUAL}$$a\2Bk#t;ikäaßnten,ou=Mitarbeiter, with the hex escape
        // \2B left as is.
        testStr = testStr.replaceAll("\\\\,", "\\$\\${AC_COMMA}\\$\\$");
        testStr = testStr.replaceAll("\\\\=", "\\$\\${AC_EQUAL}\\$\\$");
        testStr = testStr.replaceAll("\\\\\\+", "+");
        testStr = testStr.replaceAll("\\\\<", "<");
        testStr = testStr.replaceAll("\\\\>", ">");
        testStr = testStr.replaceAll("\\\\#", "#");
        testStr = testStr.replaceAll("\\\\;", ";");
        testStr = testStr.replaceAll("\\\\\"", "\"");
        testStr = testStr.replaceAll("\\\\\\\\", "\\");
        System.out.println("String: " + testStr);
        System.out.println("\n");

        String testStr2 = "Hallo Herr \\$\\tmustermann";
        String testStr3 = "Text: ${WELCOME}, gewinnen Sie $100. Viel Gl\u00FCck!";
        // Escapes testStr2 for use as a replacement: each backslash is doubled, then a $ not
        // followed by { gets a backslash, giving Hallo Herr \\\$\\tmustermann.
        testStr2 = testStr2.replaceAll("\\\\", "\\\\\\\\");
        testStr2 = testStr2.replaceAll("\\$([^\\{])", "\\\\\\$$1");
        System.out.println("testStr2: " + testStr2);
        // The replacement step removes that escaping again, so testStr3 receives the original
        // Hallo Herr \$\tmustermann. Its own $100 is untouched because it is in the input, not in
        // the replacement.
        testStr3 = testStr3.replaceAll("\\$\\{WELCOME\\}", testStr2);
        System.out.println("testStr3: " + testStr3);

        System.out.println("\n");
        String filename = "blu*bb.txt...v....";
        System.out.println("filename " + filename);
        // Strips every trailing dot: blu*bb.txt...v.... becomes blu*bb.txt...v.
        filename = filename.replaceAll("\\.*$", "");
        System.out.println("filename " + filename);

        System.out.println("\n");
        String testStr4 = "M&uuml;ller";
        String regEx4_1 = "([^?]+";
        // Every part of this pattern is starred, so it matches any string and prints true.
        String regEx4_2 = ".*[^&]*[^a-zA-Z]*[^;]*.*";
        System.out.println("\"" + testStr4 + "\".matches(\"" + regEx4_2 + "\"): " + testStr4.matches(regEx4_2));

        System.out.println("\n");
        String testStr5 = "5 login hans {472+487}";
        // Prints false for the sample: after the digits 472 and the optional +, the pattern needs
        // } but finds 487.
        String regExp5 = ".* \\{(\\d+)(\\+?)\\}$";
        Pattern p = Pattern.compile(regExp5);
        Matcher m = p.matcher(testStr5);
        boolean b = m.matches();
        System.out.println("\"" + testStr5 + "\".matches(\"" + regExp5 + "\"): " + b);
        
        System.out.println("\n");
        try {
	        // The English locale is needed for the month abbreviation to parse; the printed Date
	        // is shown in the JVM's default time zone.
	        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.ENGLISH);
        	Date date = sdf.parse("11-Mar-2010 13:15:03 +0100");
	        System.out.println("Date: " + date);
        } catch (Exception e) {
        	e.printStackTrace(System.err);
        }
        
    }

}
