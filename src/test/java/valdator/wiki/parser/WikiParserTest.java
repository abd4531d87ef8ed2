/*
 * Runs WikiParser on wiki text held in memory and checks the HTML it returns. The first test
 * passes a template table of its own as both property arguments and covers inline markup,
 * headlines with a table of contents, lists, tables and links. The second reads the template
 * bundles by name through WikiFileProperties.
 */
package valdator.wiki.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import org.junit.Test;

import valdator.wiki.parser.common.WikiFileProperties;
import valdator.wiki.parser.common.WikiPropertiesInterface;

public class WikiParserTest {

    /**
     * Any key not in the table gives the empty string, so templates this test leaves out add
     * nothing to the output; $LEVEL, $ANCHOR, $TEXT and $1, $2, $4 are placeholders that the
     * parser fills.
     */
    private static WikiPropertiesInterface templates() {
        final Hashtable t = new Hashtable();
        t.put("valdator.wiki.PageHeader", "<body>");
        t.put("valdator.wiki.PageFooter", "</body>");
        t.put("valdator.wiki.CloseHeader", "</div>");
        t.put("valdator.wiki.OpenParagraph", "<p>");
        t.put("valdator.wiki.CloseParagraph", "</p>");
        t.put("valdator.wiki.HeadLineHeader", "<ul class=\"toc\">");
        t.put("valdator.wiki.HeadLineFooter", "</ul>");
        t.put("valdator.wiki.HeadLineTag", "<h$LEVEL id=\"$ANCHOR\">$TEXT</h$LEVEL><div>");
        t.put("valdator.wiki.HeadLineEntry", "<li><a href=\"#$ANCHOR\">$TEXT</a></li>");
        t.put("valdator.wiki.StrongTag", "<b>$1</b>");
        t.put("valdator.wiki.NowikiTag", "<tt>$1</tt>");
        t.put("valdator.wiki.ExternalLinkDescription", "<a href=\"$2\">$4</a>");
        t.put("valdator.wiki.UnorderedListStart", "<ul>");
        t.put("valdator.wiki.UnorderedListEnd", "</ul>");
        t.put("valdator.wiki.OrderedListStart", "<ol>");
        t.put("valdator.wiki.OrderedListEnd", "</ol>");
        t.put("valdator.wiki.ListItemStart", "<li>");
        t.put("valdator.wiki.ListItemEnd", "</li>");
        t.put("valdator.wiki.TableStart", "<table>");
        t.put("valdator.wiki.TableEnd", "</table>");
        t.put("valdator.wiki.TableRowStart", "<tr>");
        t.put("valdator.wiki.TableRowEnd", "</tr>");
        t.put("valdator.wiki.TableHeaderCellStart", "<th>");
        t.put("valdator.wiki.TableHeaderCellEnd", "</th>");
        t.put("valdator.wiki.TableCellStart", "<td>");
        t.put("valdator.wiki.TableCellEnd", "</td>");
        t.put("valdator.wiki.ImageTagStart", "<img src=\"");
        t.put("valdator.wiki.ImageTagEnd", "\"/>");
        return new WikiPropertiesInterface() {
            public String getProperty(String key) {
                return t.containsKey(key) ? (String) t.get(key) : "";
            }
        };
    }

    private static String parse(String wiki) throws Exception {
        // The same template table is passed for both property arguments.
        WikiParser parser = new WikiParser(new ByteArrayInputStream(wiki.getBytes("UTF-8")), templates(), templates());
        return parser.parse();
    }

    @Test
    public void headlinesListsTablesAndCuts() throws Exception {
        String html = parse("Intro **fett** %%**roh**%% {{pic.png}}\n"
                + "== Erste ==\n"
                + "  * a\n"
                + "  * b\n"
                + "    * b1\n"
                + "  - c\n"
                + "== Zweite ==\n"
                + "^ H1 ^ H2 ^\n"
                + "| x | [[http://example.org|Ex]] |\n"
                + "== Erste ==\n"
                + "Ende $5\n");
        // The table of contents comes right after the page header and before the text; only its
        // first entry is checked.
        assertTrue(html, html.startsWith("<body><ul class=\"toc\"><li><a href=\"#erste\">Erste</a></li>"));
        // Text inside %% stays raw, so its ** is kept and not made bold.
        assertTrue(html, html.contains("Intro <b>fett</b> <tt>**roh**</tt> <img src=\"pic.png\"/>"));
        // Per this assertion, a "==" headline becomes level 5, and its anchor is the lower-case
        // text.
        assertTrue(html, html.contains("<h5 id=\"erste\">Erste</h5><div>"));
        // A repeated headline gets the anchor erste_2, and the div the earlier headline opened is
        // closed before it.
        assertTrue(html, html.contains("</div><h5 id=\"erste_2\">Erste</h5><div>"));
        // Deeper indent nests b1 inside b's list item, and a "-" line opens a separate ordered
        // list.
        assertTrue(html, html.contains("<ul><li>a</li><li>b<ul><li>b1</li></ul></li></ul><ol><li>c</li></ol>"));
        // "^" rows give header cells and "|" rows data cells; the space after the link inside its
        // cell is kept.
        assertTrue(html, html.contains("<table>\n<tr><th>H1</th><th>H2</th></tr>\n"
                + "<tr><td>x</td><td><a href=\"http://example.org\">Ex</a> </td></tr>\n</table>"));
        // $5 in plain text is left as written, not treated as a placeholder.
        assertTrue(html, html.endsWith("Ende $5\n</div></body>"));
        // The string RestoreCat must appear nowhere in the output.
        assertEquals(-1, html.indexOf("RestoreCat"));
    }
    /** The bundles TestParser reads (TestTemplate, DefaultStyle) turn a page into HTML. */
    @Test
    public void shippedTemplateBundlesParseAPage() throws Exception {
        WikiParser parser = new WikiParser(new ByteArrayInputStream("**bold** [[http://example.org|Ex]] [[Page]]\n".getBytes("UTF-8")),
                new WikiFileProperties("valdator.wiki.settings.TestTemplate"), new WikiFileProperties("valdator.wiki.settings.DefaultStyle"));
        String html = parser.parse();
        // The plain [[Page]] becomes a link to Page; the two spaces before it are part of the
        // expected output.
        assertTrue(html, html.startsWith("<html><body><p><b>bold</b> <a href=\"http://example.org\">Ex</a>  <a href=\"Page\">Page</a>"));
        assertTrue(html, html.endsWith("</p></body></html>"));
    }
}
