package valdator.roiwebui;

import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * Client execute over HTTP (set-up of WebLoginTest): a client registers its port with the web
 * login and the port is answered; a document is linked into a temporary folder for the client.
 */
public class WebClientExecuteTest {

    @BeforeClass
    public static void start() throws Exception {
        WebLoginTest.start();
    }

    @Test
    public void registeredPortIsAnsweredAndDocumentLinked() throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        WebLoginTest.request("POST", "/roiwebui_module/login.do", "userName=" + WebLoginTest.admin() + "&passWord="
            + URLEncoder.encode(System.getProperty("valdator.roi.admin.Password"), "UTF-8") + "&isWebUI=true");
        WebLoginTest.request("GET", "/registerclientexecute?action=register&port=5555", null);
        String port = WebLoginTest.request("GET", "/roiwebui_module/clientExecutePort.do?userName=" + WebLoginTest.admin(), null);
        assertTrue(port, port.contains("<!-- forward next -->"));
        assertTrue(port, port.contains(">5555<"));

        SessionController sc = TestHost.adminSession();
        FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/DummyFolder"));
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Linked_" + System.currentTimeMillis());
        GlobalObjectClientBean document = facade.create();
        String linked = WebLoginTest.request("GET", "/roiwebui_module/clientExecuteLinkToTemp.do?forceLink=true&objectId=" + document.getId(), null);
        assertTrue(linked, linked.contains("<!-- forward finish -->"));
        FolderObjectClientBean[] parents = sc.getGlobalObjectById(document.getId()).getParents();
        boolean inTemp = false;
        for (int i = 0; i < parents.length; i++) {
            inTemp |= parents[i].getParents()[0].getId().equals(sc.findGlobalObjectByPath("/valdator/roi/Temp").getId());
        }
        assertTrue(inTemp);
        sc.disconnect();
    }
}
