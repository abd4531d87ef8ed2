/*
 * Checks whether a file name contains a dot and prints the outcome to standard error.
 */
package valdator.roi.test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestRegex {

	public static void main(String[] args) {
		String name = "Copy of Copy of Welcome.doc";
		String regexp = ".*\\..*";
		// The pattern has no letters, so CASE_INSENSITIVE makes no difference; find succeeds for
		// any name with a dot, printing Found for this one.
		int options = Pattern.CASE_INSENSITIVE;

		Pattern pattern = Pattern.compile(regexp, options);
		Matcher myMatcher = pattern.matcher(name);
		
		if (myMatcher.find()) {
			System.err.println("Found");
		} else {
			System.err.println("Found NOT!");
		}
	}

}
