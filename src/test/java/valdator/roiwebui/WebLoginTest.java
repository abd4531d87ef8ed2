/*
 * Boots the program once per JVM, runs the auto-update application steps until they report
 * finished, starts the web server and then drives the web UI with plain HttpURLConnection
 * requests. The static base URL is both the result of start and its guard, so the other test
 * classes call start and share one server. request is the helper that all three test classes use:
 * it sends form or XML bodies and asserts status 200. Session state lives only in the default
 * CookieHandler, so each test here installs a fresh CookieManager and begins logged out.
 */
package valdator.roiwebui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import valdator.host.RoiServer;
import valdator.host.TestHost;
import valdator.roi.autoupdate.service.AutoUpdateApplicationService;
import valdator.roi.ejb.common.SessionController;

/**
 * The web UI over HTTP against the started program: login page, wrong password, login with the
 * session set up (portal, portal window), the external login's redirect, portal menu and a list,
 * session time-out.
 */
public class WebLoginTest {

    /**
     * Browser-style User-Agent sent with every request from request and with the redirect test's
     * manual connection.
     */
    private static final String AGENT = "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0";

    /**
     * Stays null until start has fully succeeded; because it is assigned last, a start that fails
     * leaves it null and the next caller tries again.
     */
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        if (base != null) {
            return;
        }
        TestHost.boot();
        // the application steps (roiwebuimodule: portal menu) as the started program runs them
        System.clearProperty("valdator.roi.autoupdate.Finished");
        AutoUpdateApplicationService service = new AutoUpdateApplicationService();
        service.setServerHomeEnv("valdator.roi.deploy.Path");
        service.setDeployDirectory("");
        service.start();
        // Polls every 100 ms for at most 1800 rounds, about 180 seconds; if the flag is still not
        // "true" by then, the assert below fails the set-up.
        for (int i = 0; i < 1800 && !"true".equals(System.getProperty("valdator.roi.autoupdate.Finished")); i++) {
            Thread.sleep(100);
        }
        assertEquals("true", System.getProperty("valdator.roi.autoupdate.Finished"));
        // The web port property is set before startWeb; the port actually used is taken from
        // startWeb's return value when base is built.
        System.setProperty("valdator.roi.web.Port", "0");
        base = "http://localhost:" + RoiServer.startWeb() + "/roiwebui";
    }

    @Test
    public void loginPage() throws Exception {
        // ACCEPT_ALL lets the manager store the session cookie from any response; because it is
        // new, no login from an earlier test carries over.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        String page = request("GET", "/", null);
        assertTrue(page, page.contains("name=\"userName\""));
        assertTrue(page, page.contains("/roiwebui/roiwebui_module/login.do"));
    }

    @Test
    public void wrongPassword() throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        // A wrong password must show the wrongLogin marker and the password field again, with
        // status 200 rather than an error.
        String page = request("POST", "/roiwebui_module/login.do", "userName=" + admin() + "&passWord=wrong-password&isWebUI=true");
        assertTrue(page, page.contains("id=\"wrongLogin\""));
        assertTrue(page, page.contains("name=\"passWord\""));
    }

    @Test
    public void login() throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        // The password comes from a system property and is URL-encoded because it goes into a form
        // body; admin() encodes the user name the same way.
        String page = request("POST", "/roiwebui_module/login.do", "userName=" + admin() + "&passWord="
            + URLEncoder.encode(System.getProperty("valdator.roi.admin.Password"), "UTF-8") + "&isWebUI=true");
        assertTrue(page, page.contains("<span id=\"loginUserName\">" + System.getProperty("valdator.roi.admin.User") + "</span>"));
        assertTrue(page, page.contains("portalMenuLoad.do"));
        // The cookie manager now holds the session from the login above, so the window loads with
        // its welcome block instead of the time-out forward.
        String window = request("GET", "/roiwebui_module/portalWindow.do?windowDescription=Title", null);
        assertTrue(window, window.contains("id=\"welcome\""));
        assertTrue(window, window.contains("windowDescription=Title"));
    }

    @Test
    public void externalLoginRedirectCarriesNoCredentials() throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/roiwebui_module/login.do").openConnection();
        // Redirects are not followed, so the 302 and its Location header stay visible to the test.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", AGENT);
        connection.setDoOutput(true);
        // With loginExternal and nextAction, the login answers with a redirect to the portal page
        // that carries nextAction on, checked below.
        connection.getOutputStream().write(("userName=" + admin() + "&passWord=" + URLEncoder.encode(System.getProperty("valdator.roi.admin.Password"), "UTF-8")
            + "&isWebUI=true&loginExternal=true&nextAction=parameter.Versions").getBytes("UTF-8"));
        assertEquals(302, connection.getResponseCode());
        String location = connection.getHeaderField("Location");
        assertTrue(location, location.contains("parameterIdentifier=parameter.PortalPage&nextAction=parameter.Versions&noCache="));
        // The redirect URL must not carry any cred parameter.
        assertTrue(location, !location.contains("cred="));
    }

    @Test
    public void portalMenuAndVersionList() throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        request("POST", "/roiwebui_module/login.do", "userName=" + admin() + "&passWord="
            + URLEncoder.encode(System.getProperty("valdator.roi.admin.Password"), "UTF-8") + "&isWebUI=true");
        String menu = request("GET", "/roiwebui_module/portalMenuLoad.do?actualMenuId=0", null);
        assertTrue(menu, menu.contains("id=\"mainMenuList\""));
        assertTrue(menu, menu.contains("Control panel"));
        assertTrue(menu, menu.contains("executeAction.do?parameterIdentifier=parameter.PortalPage"));
        // The version list must contain a row for the roiwebuimodule application, which the
        // auto-update steps in start installed.
        String list = request("GET", "/roiwebui_module/executeAction.do?parameterIdentifier=parameter.Versions", null);
        assertTrue(list, list.contains("<td align=\"left\">roiwebuimodule</td>"));
    }

    @Test
    public void eventAssistanceAndClipBoard() throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        request("POST", "/roiwebui_module/login.do", "userName=" + admin() + "&passWord="
            + URLEncoder.encode(System.getProperty("valdator.roi.admin.Password"), "UTF-8") + "&isWebUI=true");
        SessionController sc = TestHost.adminSession();
        Long folderId = sc.findGlobalObjectByPath("/DummyFolder").getId();
        // Adding the folder to event assistance must also store an EventAssistance profile entry
        // keyed by the folder id for the admin user; this is checked through the direct session.
        String finish = request("GET", "/roiwebui_module/toEventAssistance.do?objectIds=" + folderId, null);
        assertTrue(finish, finish.contains("<p id=\"finishMessage\" class=\"messageType2\">The objects were added to the event assistance.</p>"));
        assertTrue(sc.getLoginUser().getApplicationUserProfile("EventAssistance", folderId.toString()) != null);
        // folderId=-1 is passed for the source folder and portalTabNumber=1 must reappear in the
        // finish page's link back to portal window tab 1.
        String clipBoard = request("GET", "/roiwebui_module/clipBoardCopyAction.do?objectIds=" + folderId + "&folderId=-1&portalTabNumber=1", null);
        assertTrue(clipBoard, clipBoard.contains("<!-- forward finishClipBoard -->"));
        assertTrue(clipBoard, clipBoard.contains("portalWindow.do?tabNumber=1\""));
        sc.disconnect();
    }

    @Test
    public void sessionTimeOut() throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        // With a new manager there is no session, so the protected window must forward to
        // sessionTimeOut instead of showing content.
        String page = request("GET", "/roiwebui_module/portalWindow.do", null);
        assertTrue(page, page.contains("<!-- forward sessionTimeOut -->"));
    }

    /**
     * URL-encoded admin user name for query strings and form bodies.
     */
    static String admin() throws Exception {
        return URLEncoder.encode(System.getProperty("valdator.roi.admin.User"), "UTF-8");
    }

    /** The body of the answer (redirects followed); fails unless the status is 200. */
    static String request(String method, String path, String form) throws Exception {
        // The connection picks up whichever default CookieHandler was installed last, and that
        // decides which web session the request runs in.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("User-Agent", AGENT);
        if (form != null) {
            connection.setDoOutput(true);
            // Bodies that begin with '<' are XML service calls; all others are posted as
            // URL-encoded forms.
            connection.setRequestProperty("Content-Type", form.startsWith("<") ? "text/xml" : "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        int status = connection.getResponseCode();
        // Statuses of 400 or above are read from the error stream, since getInputStream throws for
        // them; getErrorStream may return null, and the loop then reads nothing.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1; a null stream leaves the body empty.
        for (int n; in != null && (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        String text = body.toString("UTF-8");
        // The page text is the assert message, so a failing status shows what the server answered.
        assertEquals(text, 200, status);
        return text;
    }
}
