/*
 * Collects mail address hits for a query from every source class listed in the MetaDb.
 * getMailAddresse loads each class by name and asks it for rows; text reads one cell of a row as
 * trimmed text, and each row becomes a MailSearchBean. Results keep source order and then row
 * order, and the same address from two sources appears twice.
 */
package valdator.roi.ejb.common;

import valdator.roi.interfaces.mailsearch.MailSearchInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Mail address search over the address sources (MailSearchInterface implementations that the
 * modules register in MetaDb MAIN_MODULE_MANAGEMENT/roi/control/MailSearchClasses; a source whose
 * class is not deployed is skipped).
 */
public class MailSearchUtils {

    /** The registered address sources, asked in their order. */
    private static final String SOURCES_KEY = "MAIN_MODULE_MANAGEMENT/roi/control/MailSearchClasses";

    private SessionController sessionController = null;

    public MailSearchUtils(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /**
     * MailSearchBeans of the addresses matching the query. A source gives rows of three values:
     * the two parts of the display name and the address; the complete address is
     * "display name" &lt;address&gt; (a display name already in quotes stays as it is).
     */
    public ArrayList getMailAddresse(String query) throws Exception {
        ArrayList result = new ArrayList();
        // No registered sources gives a null answer, and the result is then an empty list.
        String[] sources = sessionController.getMetaDbInstance().getSimplePropertyValue(SOURCES_KEY);
        for (int i = 0; sources != null && i < sources.length; i++) {
            MailSearchInterface source;
            try {
                // Only a class that cannot be found is skipped; any other failure to instantiate
                // or cast it ends the whole search.
                source = (MailSearchInterface) Class.forName(sources[i]).newInstance();
            } catch (ClassNotFoundException e) {
                continue;
            }
            ArrayList rows = source.getMailAddresses(sessionController, query);
            for (int j = 0; rows != null && j < rows.size(); j++) {
                Object row = rows.get(j);
                // A row must be an Object array or a List; anything else fails with a
                // ClassCastException.
                List values = row instanceof Object[] ? Arrays.asList((Object[]) row) : (List) row;
                String address = text(values, 2);
                // A row without an address is dropped, even if it has a name.
                if (address.length() == 0) {
                    continue;
                }
                // For the parts "First" and "Last" the name is "First Last" and the result is
                // "\"First Last\" <addr>". With one part empty, trim removes the extra blank; with
                // both empty, only the bare address is kept.
                String name = (text(values, 0) + " " + text(values, 1)).trim();
                MailSearchBean bean = new MailSearchBean();
                if (name.length() == 0) {
                    bean.setCompleteAddress(address);
                } else {
                    bean.setCompleteAddress((name.startsWith("\"") ? name : "\"" + name + "\"") + " <" + address + ">");
                }
                result.add(bean);
            }
        }
        return result;
    }

    /** The value at the index as text, "" if there is none. */
    private static String text(List values, int index) throws Exception {
        // An index past the end gives "" rather than an exception, so short rows are tolerated.
        Object value = index < values.size() ? values.get(index) : null;
        if (value instanceof AttributeValue) {
            value = ((AttributeValue) value).getAttributeValue();
        }
        return value == null ? "" : value.toString().trim();
    }
}
