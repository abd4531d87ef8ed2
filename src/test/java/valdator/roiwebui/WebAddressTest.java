/*
 * Drives the web UI's address and project-time pages over HTTP and checks the returned HTML or CSV
 * text for expected fragments. Each test logs the web client in and opens its own admin session.
 * It creates objects through that session, with the current time in their names so repeated runs
 * do not collide. It then requests a page, asserts on substrings and disconnects the session. The
 * assertions rely on the web pages seeing objects created through the session a moment earlier.
 * Every request depends on the WebLoginTest set-up, which runs once before the tests.
 */
package valdator.roiwebui;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import valdator.desk4web.address.common.AddressExportCsvTest;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeClientBean;
import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

/**
 * Address book and project time in the web UI over HTTP (set-up of WebLoginTest): the CSV export
 * box, the desk4web lists and the address searches.
 */
public class WebAddressTest {

    /**
     * Runs the WebLoginTest set-up once before any test of this class, since every request below
     * goes through WebLoginTest.request.
     */
    @BeforeClass
    public static void start() throws Exception {
        WebLoginTest.start();
    }

    @Test
    public void exportBoxLinksTheCsv() throws Exception {
        // Every test logs in again itself, so no test depends on another having run first.
        WebFolderTest.login();
        SessionController sc = TestHost.adminSession();
        D4wAddressContainerClientBean card = AddressExportCsvTest.createCard(sc, "Export" + System.currentTimeMillis());
        card.getD4wAddressPerson().setSalutation(null);
        // The export action takes the card's id as addressIds and answers with an HTML box that
        // links the exported file.
        String box = WebLoginTest.request("GET", "/roiwebui_module/d4wAddressExportCsv.do?addressIds=" + card.getId(), null);
        assertTrue(box, box.contains("The addresses were exported:"));
        // start points just past the prefix, at the link's path below /roiwebui. For example, href
        // "/roiwebui/files/42/a.csv" leaves "/files/42/a.csv", the form the request helper takes.
        int start = box.indexOf("id=\"csvFile\" href=\"/roiwebui") + "id=\"csvFile\" href=\"/roiwebui".length();
        String csv = WebLoginTest.request("GET", box.substring(start, box.indexOf('"', start)), null);
        // The first name sits between empty fields, and the title follows after two more, as the
        // test expects createCard to fill them.
        assertTrue(csv, csv.contains(";Erika;;;Dr.;"));
        assertTrue(csv, !csv.contains("null"));
        // the box's Copy button: the exported file onto the clipboard
        String fileId = box.substring(start + "/files/".length(), box.indexOf('/', start + "/files/".length()));
        // fileId is the path segment after /files/ up to the next slash, e.g. 42 from
        // /files/42/a.csv. The copy action receives it in p after objectIds||.
        String copied = WebLoginTest.request("GET", "/roiwebui_module/executeAction.do?parameterIdentifier=parameter.clipboard.CopyFromHtmlList"
            + "&p=objectIds||" + fileId, null);
        // The HTML comment marks which forward the action took; finishClipBoard means the copy
        // went through.
        assertTrue(copied, copied.contains("<!-- forward finishClipBoard -->"));
        sc.disconnect();
    }

    @Test
    public void listsShowTheirColumns() throws Exception {
        WebFolderTest.login();
        SessionController sc = TestHost.adminSession();
        D4wAddressContainerClientBean card = AddressExportCsvTest.createCard(sc, "List" + System.currentTimeMillis());
        // the organisation's entry in its address book links its address list
        String book = WebLoginTest.request("GET", "/roiwebui_module/defaultFileListLoadAction.do?folderId="
            + card.getParents()[0].getParents()[0].getId(), null);
        // The card's first parent is the organisation folder and that folder's first parent the
        // address book. The book's list must link the organisation list by the folder's id, with
        // the text ACME.
        assertTrue(book, book.contains("href=\"/roiwebui/roiwebui_module/d4wAddressOrganisationListLoadAction.do?folderId="
            + card.getParents()[0].getId() + "\">ACME</a>"));
        String addresses = WebLoginTest.request("GET", "/roiwebui_module/d4wAddressOrganisationListLoadAction.do?folderId="
            + card.getParents()[0].getId(), null);
        // Rows are keyed entry_<card id>, and the following checks read single table cells from
        // that list.
        assertTrue(addresses, addresses.contains("id=\"entry_" + card.getId() + "\""));
        assertTrue(addresses, addresses.contains(">erika@example.org</td>"));
        assertTrue(addresses, addresses.contains(">Hauptstrasse 5</td>"));

        // The generic create pairs the names and values arrays by index; here it makes a plain
        // folder under Files to hold the project time.
        FolderObjectClientBean times = (FolderObjectClientBean) AddressExportCsvTest.create(sc, new FolderObjectClientBeanDefinition(sc),
            (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"),
            new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE }, new Object[] { "Times_" + System.currentTimeMillis() });
        AddressExportCsvTest.create(sc, new GlobalObjectClientBeanDefinition(sc, D4wProjectTimeClientBean.CLASS_NAME), times,
            new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, D4wProjectTimeClientBean.CUSTOMERNAME_ATTRIBUTE,
                D4wProjectTimeClientBean.HOURSOFWORK_ATTRIBUTE },
            new Object[] { "Review", "Contoso", new Double(2.5) });
        // the folder's pull-down menu entry Project time list
        String projectTimes = WebLoginTest.request("GET", "/roiwebui_module/executeAction.do?parameterIdentifier=parameter.projecttime.List&folderId="
            + times.getId(), null);
        assertTrue(projectTimes, projectTimes.contains(">Contoso</td>"));
        assertTrue(projectTimes, projectTimes.contains(">2.5</td>"));
        sc.disconnect();
    }

    @Test
    public void streetWithoutHouseNumberIsShownAlone() throws Exception {
        WebFolderTest.login();
        SessionController sc = TestHost.adminSession();
        D4wAddressContainerClientBean card = AddressExportCsvTest.createCard(sc, "Street" + System.currentTimeMillis());
        card.getD4wAddressData().setAttribute(D4wAddressDataClientBean.HOUSENUMBER1_ATTRIBUTE, AttributeValue.newAttributeValueObject((String) null));
        String addresses = WebLoginTest.request("GET", "/roiwebui_module/d4wAddressOrganisationListLoadAction.do?folderId="
            + card.getParents()[0].getId(), null);
        assertTrue(addresses, addresses.contains(">Hauptstrasse</td>"));
        sc.disconnect();
    }

    @Test
    public void searchesAnswer() throws Exception {
        WebFolderTest.login();
        SessionController sc = TestHost.adminSession();
        String name = "Zulu" + System.currentTimeMillis();
        // Creates a mailing-list folder named "Team Zulu<millis>" under /DummyFolder for the
        // address search to find.
        AddressExportCsvTest.create(sc, new FolderObjectClientBeanDefinition(sc, "D4WADDRESSMAILINGLIST"),
            (FolderObjectClientBean) sc.findGlobalObjectByPath("/DummyFolder"),
            new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE }, new Object[] { "Team " + name });
        // The search term is lower-cased while the stored name starts with Z, so the match must
        // ignore case.
        String found = WebLoginTest.request("GET", "/roiwebui_module/mailAddressSearch.do?field=" + name.toLowerCase(), null);
        assertTrue(found, found.contains("Mailing list Team " + name));
        // The csvId is expected not to exist, yet the answer must still be an ajax-response, just
        // with no item.
        String unknown = WebLoginTest.request("GET", "/roiwebui_module/csvSearch.do?field=abcd&csvId=999999999", null);
        assertTrue(unknown, unknown.contains("<ajax-response>") && !unknown.contains("<item>"));
        sc.disconnect();
    }
}
