/*
 * Runs CSVParser on in-memory bytes and checks the row maps; without a header, the keys are
 * Column_1, Column_2 and so on.
 */
package valdator.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;

public class CSVParserTest {

    @Test
    public void parsesQuotedFieldsIntoNumberedColumns() throws Exception {
        String csv = "\"M\u00fcller, Hans\",hans@example.org\r\n\r\n\"Say \"\"hi\"\"\nsecond line\",,x\n";
        // Three line breaks give two rows: the empty line is skipped, a doubled quote becomes one
        // quote, and a line break inside quotes stays in the field.
        ArrayList rows = new CSVParser().parseCSV(new ByteArrayInputStream(csv.getBytes("UTF-8")), false);
        assertEquals(2, rows.size());
        Hashtable first = (Hashtable) rows.get(0);
        assertEquals("M\u00fcller, Hans", first.get("Column_1"));
        assertEquals("hans@example.org", first.get("Column_2"));
        // The first line has only two fields, so no Column_3 key exists, while the empty field of
        // the second row maps to an empty string.
        assertNull(first.get("Column_3"));
        Hashtable second = (Hashtable) rows.get(1);
        assertEquals("Say \"hi\"\nsecond line", second.get("Column_1"));
        assertEquals("", second.get("Column_2"));
        assertEquals("x", second.get("Column_3"));
    }

    @Test
    public void semicolonSeparatorAndHeaderInWindows1252() throws Exception {
        String csv = "Name;Ort\nM\u00fcller;K\u00f6ln\n";
        // Neither separator nor encoding is passed in, yet the header names must come out as keys
        // and the umlauts must decode from single windows-1252 bytes.
        ArrayList rows = new CSVParser().parseCSV(new ByteArrayInputStream(csv.getBytes("windows-1252")), true);
        assertEquals(1, rows.size());
        assertEquals("M\u00fcller", ((Hashtable) rows.get(0)).get("Name"));
        assertEquals("K\u00f6ln", ((Hashtable) rows.get(0)).get("Ort"));
    }
}
