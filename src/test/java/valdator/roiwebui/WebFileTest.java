/*
 * Tests the file servlet with a plain HttpURLConnection. Files with known bytes are created
 * through a session facade. The client then logs in with the login form, so the default cookie
 * manager holds the web session cookie that later connections send. get returns status, content
 * type and body, and the tests compare them. They check the right bytes and type after login, 403
 * without login, and 404 for an unknown id, for an object that is not a file, for a malformed id
 * and for a file the user may not read.
 */
package valdator.roiwebui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.beans.GlobalObjectEJB;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.sessionfacade.beans.AccessControlListObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * The file servlet /roiwebui/files/&lt;id&gt;/&lt;name&gt; over HTTP against the started program
 * (set-up of WebLoginTest).
 */
public class WebFileTest {

    /**
     * Root URL of the web application, set once in the set-up; get puts it before every path.
     */
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        WebLoginTest.start();
        // The port comes from RoiServer.startWeb(), so the URL follows wherever the web server
        // listens.
        base = "http://localhost:" + valdator.host.RoiServer.startWeb() + "/roiwebui";
    }

    private static FileObjectClientBean newFile(SessionController sc, String name, byte[] content) throws Exception {
        // Without an ACL the file gets the facade's default owner and access.
        return newFile(sc, name, content, null);
    }

    private static FileObjectClientBean newFile(SessionController sc, String name, byte[] content, AccessControlListObjectClientBean acl) throws Exception {
        FolderObjectClientBean files = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files");
        FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(files);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        // With an ACL, the owner is also set to the login user, so an owner-only ACL lets the
        // creating admin read the file.
        if (acl != null) {
            facade.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, sc.getLoginUser());
            facade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, acl);
        }
        facade.setContentStream(new ByteArrayInputStream(content));
        return (FileObjectClientBean) facade.create();
    }

    private static void login() throws Exception {
        // The admin's credentials come from the system properties valdator.roi.admin.User and
        // valdator.roi.admin.Password.
        login(System.getProperty("valdator.roi.admin.User"), System.getProperty("valdator.roi.admin.Password"));
    }

    private static void login(String user, String password) throws Exception {
        // A new cookie manager that accepts all cookies drops any earlier session, so each login
        // starts clean and later connections send only its cookie.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        WebLoginTest.request("POST", "/roiwebui_module/login.do", "userName=" + URLEncoder.encode(user, "UTF-8") + "&passWord="
            + URLEncoder.encode(password, "UTF-8") + "&isWebUI=true");
    }

    /** Status, content type and body of a GET. */
    private static Object[] get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        int status = connection.getResponseCode();
        // From status 400 on, the body is read from the error stream, which may be null; the loop
        // then yields an empty body.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 or 0.
        for (int n; in != null && (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        // The result holds, in order, the status as an Integer, the content type String and the
        // body bytes.
        return new Object[] { new Integer(status), connection.getContentType(), body.toByteArray() };
    }

    @Test
    public void downloadAfterLogin() throws Exception {
        SessionController sc = TestHost.adminSession();
        // several content blocks
        byte[] content = new byte[300000];
        // A fixed seed gives the same 300000 bytes every run.
        new Random(7).nextBytes(content);
        String name = "picture_" + System.currentTimeMillis() + ".png";
        FileObjectClientBean file = newFile(sc, name, content);
        login();
        Object[] answer = get("/files/" + file.getId() + "/" + name);
        assertEquals(new Integer(200), answer[0]);
        // The bytes are random, so image/png can only come from the .png name.
        assertEquals("image/png", answer[1]);
        assertArrayEquals(content, (byte[]) answer[2]);
        // the inline image form
        answer = get("/files/" + file.getId() + "/image");
        assertEquals(new Integer(200), answer[0]);
        assertArrayEquals(content, (byte[]) answer[2]);
        // no such object, not a file, not an id
        assertEquals(new Integer(404), get("/files/" + (file.getId().longValue() + 1000000) + "/x.txt")[0]);
        assertEquals(new Integer(404), get("/files/" + sc.findGlobalObjectByPath("/valdator/roi/Files").getId() + "/x")[0]);
        assertEquals(new Integer(404), get("/files/part1.abc@host/image")[0]);
        sc.disconnect();
    }

    @Test
    public void refusedWithoutLogin() throws Exception {
        SessionController sc = TestHost.adminSession();
        byte[] content = "plain text".getBytes("UTF-8");
        FileObjectClientBean file = newFile(sc, "text_" + System.currentTimeMillis() + ".txt", content);
        // A fresh cookie manager means no session cookie, so the request counts as not logged in
        // and gets 403.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        Object[] answer = get("/files/" + file.getId() + "/" + file.getName());
        assertEquals(new Integer(403), answer[0]);
        login();
        answer = get("/files/" + file.getId() + "/" + file.getName());
        assertEquals(new Integer(200), answer[0]);
        // Only the part before ';' is compared, because a charset parameter may follow the type.
        assertEquals("text/plain", ((String) answer[1]).split(";")[0]);
        assertArrayEquals(content, (byte[]) answer[2]);
        sc.disconnect();
    }

    @Test
    public void notFoundWithoutReadAccess() throws Exception {
        SessionController sc = TestHost.adminSession();
        String suffix = "" + System.currentTimeMillis();
        // The third argument false creates the user without admin rights.
        new UserManager(sc).createUser("webfile" + suffix, "secret" + suffix, false);
        AccessControlListObjectSessionFacade aclFacade = new AccessControlListObjectSessionFacade(sc);
        aclFacade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Administration/Role"));
        aclFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "webfileOwnerOnly" + suffix);
        AccessControlListObjectClientBean ownerOnly = (AccessControlListObjectClientBean) aclFacade.create();
        AccessControlEntryObjectClientBeanDefinition entry = new AccessControlEntryObjectClientBeanDefinition(sc);
        // The only entry grants all rights to whoever owns the object, so only the creating admin
        // may read the file.
        entry.setGranteeId(AccessControlEntryObjectClientBean.GRANTEE_OWNER);
        entry.setRights(GlobalObjectEJB.ALL_RIGHTS);
        ownerOnly.grantOrRevokeAccess(entry);
        FileObjectClientBean file = newFile(sc, "secret_" + suffix + ".txt", "secret".getBytes("UTF-8"), ownerOnly);
        login("webfile" + suffix, "secret" + suffix);
        // The user without read access gets 404, the same answer as for a missing object, not 403.
        assertEquals(new Integer(404), get("/files/" + file.getId() + "/" + file.getName())[0]);
        login();
        // Logging in as admin again with a fresh cookie manager shows the same file is served to
        // its owner.
        assertEquals(new Integer(200), get("/files/" + file.getId() + "/" + file.getName())[0]);
        sc.disconnect();
    }
}
