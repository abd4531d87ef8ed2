/*
 * Tests the client-execute pages of the web UI over HTTP, using WebLoginTest's one-time server
 * start and its request helper. HttpURLConnection uses the process-wide default CookieHandler, so
 * every request shares one cookie state. Each test logs in through WebFolderTest.login before
 * calling the web UI. It checks the server side directly through an admin SessionController from
 * TestHost, which each test disconnects itself. Two tests register client port 5555 and read the
 * port page, whose wsSessionId cell holds the web-service session id that a desktop client would
 * use instead of the cookie.
 */
package valdator.roiwebui;

import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.junit.BeforeClass;
import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Client execute over HTTP (set-up of WebLoginTest): a client registers its port with the web
 * login and the port is answered; a document is linked into a temporary folder for the client.
 */
public class WebClientExecuteTest {

    @BeforeClass
    public static void start() throws Exception {
        // WebLoginTest.start returns at once when its base URL is already set, so this class and
        // the others share a single booted server.
        WebLoginTest.start();
    }

    @Test
    public void registeredPortIsAnsweredAndDocumentLinked() throws Exception {
        WebFolderTest.login();
        // The port is registered under the current web session; the port page requested next must
        // echo it as the cell text >5555< and forward to next.
        WebLoginTest.request("GET", "/registerclientexecute?action=register&port=5555", null);
        String port = WebLoginTest.request("GET", "/roiwebui_module/clientExecutePort.do?userName=" + WebLoginTest.admin(), null);
        assertTrue(port, port.contains("<!-- forward next -->"));
        assertTrue(port, port.contains(">5555<"));
        // the web-service session of the login, with which the client calls the web services
        int start = port.indexOf("<td id=\"wsSessionId\">") + "<td id=\"wsSessionId\">".length();
        // The extracted id must resolve to a live web-service session controller on the server,
        // which ties the web login to a web-service session.
        assertTrue(port, SessionController.getWebServiceSessionController(port.substring(start, port.indexOf('<', start))) != null);

        SessionController sc = TestHost.adminSession();
        // A timestamp suffix gives each run its own object name under /DummyFolder.
        GlobalObjectClientBean document = WebFolderTest.newFolder(sc, (FolderObjectClientBean) sc.findGlobalObjectByPath("/DummyFolder"),
            "Linked_" + System.currentTimeMillis());
        // forceLink=true asks the action to link the object into the temporary area, and the page
        // then forwards to finish.
        String linked = WebLoginTest.request("GET", "/roiwebui_module/clientExecuteLinkToTemp.do?forceLink=true&objectId=" + document.getId(), null);
        assertTrue(linked, linked.contains("<!-- forward finish -->"));
        FolderObjectClientBean[] parents = sc.getGlobalObjectById(document.getId()).getParents();
        boolean inTemp = false;
        // The object counts as linked into Temp when any of its parent folders has the
        // /valdator/roi/Temp folder as its first parent, so the link sits one level below Temp.
        // The |= keeps a match once found.
        for (int i = 0; i < parents.length; i++) {
            inTemp |= parents[i].getParents()[0].getId().equals(sc.findGlobalObjectByPath("/valdator/roi/Temp").getId());
        }
        assertTrue(inTemp);
        sc.disconnect();
    }

    @Test
    public void executeCommandWithoutMacAddressesAnswersError() throws Exception {
        WebFolderTest.login();
        SessionController sc = TestHost.adminSession();
        Long folderId = sc.findGlobalObjectByPath("/DummyFolder").getId();
        sc.disconnect();
        // The body starts with '<', so request sends it as text/xml to the service endpoint. Only
        // docId and callerId are passed and no MAC addresses, so the expected answer is the
        // unknown-error key rather than a command.
        String response = WebLoginTest.request("POST", "/dynawebservices/call", "<call service=\"ClientExecuteWebService\" method=\"getExecuteCommand\">"
            + "<parameterNames><item>docId</item><item>callerId</item></parameterNames><parameterValues><item>" + folderId
            + "</item><item>RoiWebUI</item></parameterValues></call>");
        assertTrue(response, response.contains("<errorKey>valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR</errorKey>"));
    }

    @Test
    public void contextMenuWithWebServiceSessionIdHasRunnableEntries() throws Exception {
        WebFolderTest.login();
        WebLoginTest.request("GET", "/registerclientexecute?action=register&port=5555", null);
        String port = WebLoginTest.request("GET", "/roiwebui_module/clientExecutePort.do?userName=" + WebLoginTest.admin(), null);
        int start = port.indexOf("<td id=\"wsSessionId\">") + "<td id=\"wsSessionId\">".length();
        SessionController sc = TestHost.adminSession();
        GlobalObjectClientBean folder = WebFolderTest.newFolder(sc, (FolderObjectClientBean) sc.findGlobalObjectByPath("/DummyFolder"),
            "Menu_" + System.currentTimeMillis());
        sc.disconnect();
        // as the desktop client: the web-service session id only, no cookie
        CookieHandler.setDefault(new CookieManager());
        String menu = WebLoginTest.request("POST", "/dynawebservices/call", "<call service=\"ClientExecuteWebService\" method=\"getContextMenu\" wsSessionId=\""
            + port.substring(start, port.indexOf('<', start)) + "\"><objects><item><objectId>" + folder.getId()
            + "</objectId></item></objects><folder><fullPath>/DummyFolder</fullPath></folder></call>");
        assertTrue(menu, menu.contains("<identifiert>parameter.clipboard.PasteInto</identifiert>"));
    }
}
