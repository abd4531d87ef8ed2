/*
 * Parses CSV text in two passes. A character loop splits the text into rows of field strings while
 * tracking whether it is inside quotes. A second loop turns each row into a Hashtable keyed by
 * header name or column number. findSeparator runs first and picks the one separator used for
 * every line.
 */
package valdator.commons.utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import valdator.commons.string.StringUtils;

/**
 * Reads CSV text (RFC 4180: fields in double quotes may hold separators, line breaks and doubled
 * quotes). The separator is ';' if the first line holds one outside quotes, else ','. The text is
 * read as StringUtils.streamToString reads it (UTF-8, else windows-1252).
 */
public class CSVParser {

    /**
     * Parses the stream (and closes it) into one Hashtable per non-empty line. Without header the
     * keys are "Column_1", "Column_2", ...; with header the first line gives the keys (a column
     * whose name is empty keeps its "Column_n" key) and is not returned itself.
     */
    public ArrayList parseCSV(InputStream is, boolean firstLineIsHeader) {
        String text = new StringUtils().streamToString(is);
        if (text == null) {
            text = "";
        }
        // A byte order mark survives StringUtils decoding as U+FEFF and would otherwise become
        // part of the first key or value.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        char separator = findSeparator(text);

        ArrayList rows = new ArrayList();
        ArrayList fields = new ArrayList();
        StringBuffer field = new StringBuffer();
        boolean inQuotes = false;
        boolean lineHasContent = false;
        int len = text.length();
        // The loop runs one step past the end and treats that step as a line break, so a last line
        // without a trailing newline is still stored.
        for (int i = 0; i <= len; i++) {
            char c = i < len ? text.charAt(i) : '\n';
            if (inQuotes && i < len) {
                if (c == '"') {
                    // Inside quotes, a doubled quote is one literal quote, so "say ""hi""" yields
                    // say "hi". A single quote ends the quoted part but not the field.
                    if (i + 1 < len && text.charAt(i + 1) == '"') {
                        field.append('"');
                        i++;
                    } else {
                        inQuotes = false;
                    }
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                inQuotes = true;
                lineHasContent = true;
            } else if (c == separator) {
                fields.add(field.toString());
                field.setLength(0);
                lineHasContent = true;
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < len && text.charAt(i + 1) == '\n') {
                    i++;
                }
                // Blank lines add no row. A line holding only a separator, or only "", counts as
                // content and gives a row of empty fields.
                if (lineHasContent || field.length() > 0) {
                    fields.add(field.toString());
                    rows.add(fields);
                }
                fields = new ArrayList();
                field.setLength(0);
                lineHasContent = false;
                inQuotes = false;
            } else {
                field.append(c);
            }
        }

        ArrayList header = null;
        if (firstLineIsHeader && rows.size() > 0) {
            header = (ArrayList) rows.remove(0);
        }
        ArrayList result = new ArrayList();
        for (int r = 0; r < rows.size(); r++) {
            ArrayList row = (ArrayList) rows.get(r);
            Hashtable entry = new Hashtable();
            for (int col = 0; col < row.size(); col++) {
                String key = "Column_" + (col + 1);
                // Header names are trimmed. A blank name, or a column beyond the header, keeps
                // Column_n, and a repeated name makes the later column overwrite the earlier one.
                // For example, header "Name;;Age" with row "x;y;z" gives Name=x, Column_2=y,
                // Age=z.
                if (header != null && col < header.size() && ((String) header.get(col)).trim().length() > 0) {
                    key = ((String) header.get(col)).trim();
                }
                entry.put(key, row.get(col));
            }
            result.add(entry);
        }
        return result;
    }

    /**
     * Only the first line is inspected, and quotes toggle, so the ';' in a first line such as
     * "a;b",c does not count and ',' is chosen.
     */
    private char findSeparator(String text) {
        boolean inQuotes = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                inQuotes = !inQuotes;
            } else if (!inQuotes && (c == '\n' || c == '\r')) {
                break;
            } else if (!inQuotes && c == ';') {
                return ';';
            }
        }
        return ',';
    }
}
