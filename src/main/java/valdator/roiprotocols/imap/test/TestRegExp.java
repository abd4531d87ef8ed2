/*
 * Prints the results of three separate string checks: a full-string match, a '${HomeDir}'
 * substitution with backslash doubling, and splitting a trailing '{n}' or '{n+}' count off a
 * command line.
 */
package valdator.roiprotocols.imap.test;

import valdator.commons.utils.EnvTools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Klasse um RegExps zu testen.
 * 
 */
public class TestRegExp
{

    public static void main(String[] args)
    {
        String testString = "Mein t1est";

        // Prints false, because Pattern.matches needs the whole string to match and 'Mein t1est'
        // has no 'Mein test' prefix.
        System.err.println(java.util.regex.Pattern.matches("^Mein test.*$", testString));

        try
        {
            EnvTools envTools = new EnvTools();
            String homeDir = envTools.getHomeDir();
            String keyStorePath = "${HomeDir}/.keystore";

            keyStorePath = keyStorePath.replaceAll("\\$\\{HomeDir\\}", homeDir);

            System.out.println(keyStorePath);
            System.out.println("\n\n--------------\n\n");

            String pathSep = "\\";
            System.out.println(pathSep);
            // The regex matches one backslash and the replacement writes two, so '\' prints as
            // '\\'.
            pathSep = pathSep.replaceAll("\\\\", "\\\\\\\\");
            System.out.println(pathSep);

            System.out.println("\n\n--------------\n\n");

            String line = "5 login testuser {5}";

            Pattern p = Pattern.compile(".*( \\{(\\d+)(\\+?)\\})$");
            
            Matcher m = p.matcher(line);

            if (m.matches())
            {
                System.out.println("Group2: " + m.group(2));
                System.out.println("Group3: " + m.group(3));
                
                System.out.println("Group1: " + m.group(1));
                // For '5 login testuser {5}', group 1 is ' {5}', group 2 is '5' and group 3 is
                // empty. Cutting group 1's four characters off the twenty leaves '5 login
                // testuser'.
                System.out.println("new line: " + line.substring(0, line.length() - m.group(1).length()));
            }          
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }

    }

}
