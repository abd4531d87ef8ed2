/*
 * Reads a fixed wiki text file, parses it with a template and a style property set, and writes the
 * resulting HTML to standard error and to a fixed HTML file.
 */
package valdator.wiki.parser;

import valdator.wiki.parser.common.WikiFileProperties;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class TestParser {

    public static void main(String[] args) {
        try {
            FileInputStream fis = new FileInputStream("c:\\temp\\agorum\\wiki\\wiki.txt");
            WikiFileProperties templateProps = new WikiFileProperties("valdator.wiki.settings.TestTemplate");
            WikiFileProperties styleProps = new WikiFileProperties("valdator.wiki.settings.DefaultStyle");
            WikiParser wp = new WikiParser(fis, templateProps, styleProps);
            String html = wp.parse();
            System.err.println(html);
            fis.close();

            FileOutputStream fos = new FileOutputStream("c:\\temp\\agorum\\wiki\\wiki.html");
            // getBytes uses the platform default charset, so non-ASCII output depends on the
            // machine.
            fos.write(html.getBytes());
            fos.close();
        } catch (Throwable thr) {
            // Catching Throwable means any failure ends main with only a printed stack trace.
            thr.printStackTrace(System.err);
        }
    }

}
