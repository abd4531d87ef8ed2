package valdator.ngos.dynawebservices.server.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import valdator.host.TestHost;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.common.WebSessionHelper;

/**
 * The web services over HTTP: the servlet in Jetty on a free port, called with the XML form.
 */
public class DynaWebservicesServletTest {

    private static final String KEY = "MAIN_MODULE_MANAGEMENT/textindexservice/control";
    private static Server server;
    private static String url;
    private static SessionController sessionController;

    @BeforeClass
    public static void start() throws Exception {
        sessionController = TestHost.adminSession();
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/roiwebui");
        ServletHolder holder = new ServletHolder(new DynaWebservicesServlet());
        holder.setInitParameter("SearchService", "valdator.ngos.dynawebservices.server.services.search.SearchService");
        holder.setInitParameter("MetaDbService", "valdator.ngos.dynawebservices.server.services.metadb.MetaDbService");
        holder.setInitParameter("EventAssistanceService", "valdator.ngos.dynawebservices.server.services.eventassistance.EventAssistanceService");
        holder.setInitParameter("ClientExecuteWebService", "valdator.clientexecute.server.dynawebservice.ClientExecuteWebService");
        context.addServlet(holder, "/dynawebservices/call/*");
        context.addServlet(new ServletHolder(new LoginServlet()), "/login");
        server.setHandler(context);
        server.start();
        url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/roiwebui/dynawebservices/call";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        sessionController.disconnect();
    }

    private Element call(String service, String method, String wsSessionId, String body, int status) throws Exception {
        return call("<call service=\"" + service + "\" method=\"" + method + "\" wsSessionId=\"" + wsSessionId + "\">" + body + "</call>",
            "text/xml; charset=UTF-8", null, status);
    }

    private Element call(String xml, String contentType, String cookie, int status) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        OutputStream out = connection.getOutputStream();
        out.write(xml.getBytes("UTF-8"));
        out.close();
        assertEquals(status, connection.getResponseCode());
        InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } finally {
            in.close();
        }
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    @Test
    public void metaDbValueIsRead() throws Exception {
        Element response = call("MetaDbService", "getPropertyValue", sessionController.getWebServiceSessionId(),
            "<metaDbObject><propertyKey>" + KEY + "/textindexenabled</propertyKey></metaDbObject><notCached>true</notCached>", 200);
        assertNull(text(response, "errorKey"));
        assertEquals("true", text(response, "entryValue"));
        assertEquals("1", text(response, "entryDataType"));
        assertEquals("textindexenabled", text(response, "name"));
    }

    @Test
    public void metaDbLookupByObjectIdGivesValueAndItems() throws Exception {
        Long entryId = sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb/" + KEY + "/textindexenabled").getId();
        Element value = call("MetaDbService", "getPropertyValue", sessionController.getWebServiceSessionId(),
            "<metaDbObject><objectId>" + entryId + "</objectId></metaDbObject>", 200);
        assertEquals("true", text(value, "entryValue"));
        Long bundleId = sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb/" + KEY).getId();
        Element list = call("MetaDbService", "listPropertyBundle", sessionController.getWebServiceSessionId(),
            "<metaDbObject><objectId>" + bundleId + "</objectId></metaDbObject>", 200);
        assertTrue(list.getElementsByTagName("objectId").getLength() > 0);
        assertNull(text(list, "propertyKey"));
    }

    @Test
    public void metaDbEntryIsCreatedAndListed() throws Exception {
        String name = "wsEntry" + System.currentTimeMillis();
        Element created = call("MetaDbService", "createPropertyEntry", sessionController.getWebServiceSessionId(),
            "<destinationFolder class=\"valdator.ngos.dynawebservices.client.beans.metadb.MetaDbObjectLookupBean\"><propertyKey>" + KEY
                + "</propertyKey></destinationFolder><name>" + name + "</name><description>from the web service</description>"
                + "<entryValue><item>a &amp; b</item></entryValue><entryDataType>1</entryDataType>", 200);
        assertNull(text(created, "logError"), text(created, "errorKey"));
        assertEquals(name, text(created, "name"));
        assertTrue(Long.parseLong(text(created, "objectId")) > 0);

        Element value = call("MetaDbService", "getPropertyValue", sessionController.getWebServiceSessionId(),
            "<metaDbObject><propertyKey>" + KEY + "/" + name + "</propertyKey></metaDbObject><notCached>true</notCached>", 200);
        assertEquals("a & b", text(value, "entryValue"));

        Element list = call("MetaDbService", "listPropertyBundle", sessionController.getWebServiceSessionId(),
            "<metaDbObject><propertyKey>" + KEY + "</propertyKey></metaDbObject><notCached>true</notCached><filterForType>2</filterForType>", 200);
        assertNull(text(list, "errorKey"));
        NodeList keys = list.getElementsByTagName("propertyKey");
        boolean found = false;
        for (int i = 0; i < keys.getLength(); i++) {
            found |= keys.item(i).getTextContent().equals(KEY + "/" + name);
        }
        assertTrue(found);
    }

    @Test
    public void clearCacheLetsTheSessionReadANewEntry() throws Exception {
        String name = "wsCleared" + System.currentTimeMillis();
        assertNull(sessionController.getMetaDbInstance().getSimplePropertyValue(KEY + "/" + name));
        call("MetaDbService", "createPropertyEntry", sessionController.getWebServiceSessionId(),
            "<destinationFolder class=\"valdator.ngos.dynawebservices.client.beans.metadb.MetaDbObjectLookupBean\"><propertyKey>" + KEY
                + "</propertyKey></destinationFolder><name>" + name + "</name><entryValue><item>x</item></entryValue><entryDataType>1</entryDataType>", 200);
        Element cleared = call("MetaDbService", "clearCache", sessionController.getWebServiceSessionId(), "<rebuildCache>false</rebuildCache>", 200);
        assertNull(text(cleared, "errorKey"));
        assertEquals("x", sessionController.getMetaDbInstance().getSimplePropertyValue(KEY + "/" + name)[0]);
    }

    @Test
    public void eaDesignerDefOfAMissingPathGivesError() throws Exception {
        Element def = call("MetaDbService", "createEADesignerDef", sessionController.getWebServiceSessionId(),
            "<metaDBPath>" + KEY + "</metaDBPath>", 200);
        assertNull(text(def, "logError"), text(def, "errorKey"));
        assertTrue(text(def, "defString"), text(def, "defString").contains("textindexenabled"));
        Element missing = call("MetaDbService", "createEADesignerDef", sessionController.getWebServiceSessionId(),
            "<metaDBPath>" + KEY + "/nosuchbundle</metaDBPath>", 200);
        assertEquals("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR", text(missing, "errorKey"));
    }

    @Test
    public void initAndEventAssistanceAnswer() throws Exception {
        Element init = call("ClientExecuteWebService", "init", sessionController.getWebServiceSessionId(), "", 200);
        assertNull(text(init, "errorKey"));
        Element hasNew = call("EventAssistanceService", "eventAssistanceHasNewItems", sessionController.getWebServiceSessionId(), "", 200);
        assertNull(text(hasNew, "logError"), text(hasNew, "errorKey"));
        assertTrue(text(hasNew, "hasNewItems") != null);
        Element items = call("EventAssistanceService", "eventAssistanceGetItems", sessionController.getWebServiceSessionId(),
            "<startItem>0</startItem><itemsPerRequest>10</itemsPerRequest><requestAttributes><item>id</item><item>displayname</item></requestAttributes>", 200);
        assertNull(text(items, "logError"), text(items, "errorKey"));
    }

    @Test
    public void searchAnswers() throws Exception {
        Element response = call("SearchService", "search", sessionController.getWebServiceSessionId(),
            "<query>nothingmatchesthis" + System.currentTimeMillis() + "</query><itemsPerRequest>5</itemsPerRequest><requestAttributes><item>id</item></requestAttributes>", 200);
        // searchImpl answered (its own response bean); before the index was ever built the search reports an error
        assertEquals("", response.getAttribute("class"));
        if (text(response, "errorKey") == null) {
            assertEquals("0", text(response, "resultCount"));
        }
    }

    @Test
    public void callWithoutSessionGivesError() throws Exception {
        Element response = call("EventAssistanceService", "eventAssistanceGetItems", "unknown", "<startItem>0</startItem>", 200);
        assertEquals("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR", text(response, "errorKey"));
    }

    /** Stands in for the web UI login: puts the session controller into the HTTP session. */
    public static class LoginServlet extends HttpServlet {
        protected void doGet(HttpServletRequest request, HttpServletResponse response) {
            WebSessionHelper.setSessionController(request, sessionController);
        }
    }

    @Test
    public void webUISessionIsUsedWithoutId() throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(url.replace("/dynawebservices/call", "/login")).openConnection();
        assertEquals(200, login.getResponseCode());
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        String xml = "<call service=\"MetaDbService\" method=\"getPropertyValue\"><metaDbObject><propertyKey>" + KEY
            + "/textindexenabled</propertyKey></metaDbObject></call>";
        assertEquals("true", text(call(xml, "text/xml", cookie, 200), "entryValue"));
        assertEquals("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR", text(call(xml, "text/xml", null, 200), "errorKey"));
        call(xml, "text/plain", cookie, 415);
    }

    @Test
    public void badCallsGive400() throws Exception {
        call("NoService", "x", sessionController.getWebServiceSessionId(), "", 400);
        call("MetaDbService", "getPropertyValueImpl", sessionController.getWebServiceSessionId(), "", 400);
        Element response = call("MetaDbService", "getPropertyValue", sessionController.getWebServiceSessionId(), "<noSuchProperty/>", 400);
        assertEquals("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR", text(response, "errorKey"));
    }
}
