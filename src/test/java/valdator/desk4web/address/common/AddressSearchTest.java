/*
 * Checks that a freshly created address card is found by three searches, and that a mailing list
 * holding it is found by a fourth. The test makes a card with a time-stamped family name through
 * AddressExportCsvTest.createCard. It runs MailSearchImpl, MailSearchUtils and FaxSearchImpl
 * against that name, then builds a mailing list containing the card and queries
 * MailSearchMailingListImpl. The class-wide start has to run before the test, and every result row
 * goes through row so that it can be compared as a list of strings.
 */
package valdator.desk4web.address.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressMailingListSessionFacade;
import valdator.host.TestHost;
import valdator.roiwebui.WebLoginTest;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.MailSearchBean;
import valdator.roi.ejb.common.MailSearchUtils;
import valdator.roi.ejb.common.SessionController;

/**
 * The mail search (as the mail-compose completion uses it) and the fax search find an address
 * card by family name, given name or address part: name, family name, mail address or fax number.
 * A mailing list holding the card is found by its name as a pseudo address.
 */
public class AddressSearchTest {

    /** The application steps register the address sources that MailSearchUtils asks. */
    @BeforeClass
    public static void start() throws Exception {
        // Being static and @BeforeClass, this runs once for the whole class rather than before
        // each test method.
        WebLoginTest.start();
    }

    /** A result row as its values' texts. */
    private static List row(Object row) {
        // Result rows may arrive either as an Object[] or as a List; both are turned into a List
        // so one comparison style works for mail, fax and list results.
        List values = row instanceof Object[] ? Arrays.asList((Object[]) row) : (List) row;
        List texts = new ArrayList();
        for (int i = 0; i < values.size(); i++) {
            // String.valueOf accepts any cell, including null (which becomes "null"), so every row
            // compares against plain expected strings.
            texts.add(String.valueOf(values.get(i)));
        }
        return texts;
    }

    @Test
    public void mailAndFaxSearchFindTheCard() throws Exception {
        SessionController sc = TestHost.adminSession();
        // The current milliseconds make the family name unique per run, so each search can assert
        // exactly one hit even if earlier runs left cards behind.
        String familyName = "Sucher" + System.currentTimeMillis();
        D4wAddressContainerClientBean card = AddressExportCsvTest.createCard(sc, familyName);

        // The query is the lower-cased family name, so a hit shows the mail search matches it
        // against the mixed-case stored name; the expected row is given name, family name, mail
        // address.
        ArrayList mails = new MailSearchImpl().getMailAddresses(sc, familyName.toLowerCase());
        assertEquals(1, mails.size());
        assertEquals(Arrays.asList(new Object[] { "Dr. Erika", familyName, "erika@example.org" }), row(mails.get(0)));

        ArrayList completions = new MailSearchUtils(sc).getMailAddresse(familyName);
        assertEquals(1, completions.size());
        assertEquals("\"Dr. Erika " + familyName + "\" <erika@example.org>", ((MailSearchBean) completions.get(0)).getCompleteAddress());

        ArrayList faxes = new FaxSearchImpl().getFaxNumbers(sc, familyName);
        assertEquals(1, faxes.size());
        assertEquals(Arrays.asList(new Object[] { "Dr. Erika", familyName, "+4930999" }), row(faxes.get(0)));

        D4wAddressMailingListSessionFacade listFacade = new D4wAddressMailingListSessionFacade(sc);
        listFacade.setWithTransaction(true);
        listFacade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"));
        // The list name repeats the unique family name, so the later list query can only hit this
        // list.
        listFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "List" + familyName);
        D4wAddressMailingListClientBean list = (D4wAddressMailingListClientBean) listFacade.create();
        // The card is added after the list exists and is read back by id to prove the membership
        // before searching.
        list.addListItems(new GlobalObjectClientBean[] { card });
        GlobalObjectClientBean[] items = list.getListItems();
        assertEquals(1, items.length);
        assertEquals(card.getId(), items[0].getId());
        // The list is named "List" plus the family name but queried with lower-case "list", so
        // lists are matched regardless of that case too. The expected row holds the quoted
        // text-key prefix, the quoted list name, and a pseudo address built from the list id
        // followed by ".list".
        ArrayList lists = new MailSearchMailingListImpl().getMailAddresses(sc, "list" + familyName);
        assertEquals(1, lists.size());
        assertEquals(Arrays.asList(new Object[] { "\"TextKey:valdator.desk4web.address.mailsearch.Mailinglist:", "List" + familyName + "\"",
            "TextKey:valdator.desk4web.address.mailsearch.Mailinglist:@" + list.getId() + ".list" }), row(lists.get(0)));
        sc.disconnect();
    }
}
