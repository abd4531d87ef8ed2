/*
 * Builds table markup from template properties for a block of table lines handed to doFunctionOwn;
 * the class does not implement the parser-function interface. Each line is scanned character by
 * character. A delimiter closes the cell collected so far, whose kind comes from the delimiter
 * before it, and then becomes the opener of the next cell.
 */
package valdator.wiki.parser.functions;

import valdator.wiki.parser.common.WikiPropertiesInterface;

import java.util.StringTokenizer;

/**
 * Turns table lines into a table. Every line is a row; "^" starts a header cell, "|" a normal
 * cell, and the line ends with one of them, e.g. "^ Name ^ Value ^" and "| a | 1 |".
 * Templates: valdator.wiki.TableStart/End, TableRowStart/End, TableHeaderCellStart/End and
 * TableCellStart/End; cell texts are trimmed.
 */
public class GenerateTable {

    private WikiPropertiesInterface templateProps = null;
    private WikiPropertiesInterface styleProps = null;

    public GenerateTable(WikiPropertiesInterface templateProps, WikiPropertiesInterface styleProps) {
        this.templateProps = templateProps;
        this.styleProps = styleProps;
    }

    /**
     * @param tableContent the table lines, each ended by "\n"
     * @return the table, without trailing line break
     */
    public String doFunctionOwn(String tableContent) {
        StringBuffer sb = new StringBuffer();
        sb.append(templateProps.getProperty("valdator.wiki.TableStart"));
        // StringTokenizer skips empty tokens, so blank lines produce no row and every line has at
        // least one character for charAt(0).
        StringTokenizer st = new StringTokenizer(tableContent, "\n");
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            StringBuffer row = new StringBuffer();
            // The first character opens the first cell and never becomes part of its text; only
            // '^' makes that cell a header.
            char delimiter = line.charAt(0);
            StringBuffer cell = new StringBuffer();
            int cells = 0;
            for (int i = 1; i < line.length(); i++) {
                char c = line.charAt(i);
                // E.g. "^ a | b |" yields header cell "a", opened by '^', and then normal cell
                // "b", opened by '|'; text after the last delimiter is not emitted.
                if (c == '^' || c == '|') {
                    appendCell(row, delimiter == '^', cell.toString().trim());
                    cells++;
                    delimiter = c;
                    cell.setLength(0);
                } else {
                    cell.append(c);
                }
            }
            // A line with no delimiter after its first character adds no row.
            if (cells > 0) {
                // Each row starts on a new line after the table start.
                sb.append("\n").append(templateProps.getProperty("valdator.wiki.TableRowStart"));
                sb.append(row);
                sb.append(templateProps.getProperty("valdator.wiki.TableRowEnd"));
            }
        }
        sb.append("\n").append(templateProps.getProperty("valdator.wiki.TableEnd"));
        return sb.toString();
    }

    private void appendCell(StringBuffer row, boolean isHeader, String text) {
        String kind = isHeader ? "TableHeaderCell" : "TableCell";
        row.append(templateProps.getProperty("valdator.wiki." + kind + "Start"));
        row.append(text);
        row.append(templateProps.getProperty("valdator.wiki." + kind + "End"));
    }
}
