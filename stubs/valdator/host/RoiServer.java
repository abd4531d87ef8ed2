package valdator.host;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.Context;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import valdator.roi.common.utils.InstallUtil;

/**
 * Stands in for the application server that hosted the program, and does that host's part only:
 * takes the settings as System properties, serves JNDI (HostContextFactory) with the DataSource
 * java:/RoiDS, the session beans of META-INF/ejb-jar.xml (BeanHome) and the JMS objects of an
 * embedded ActiveMQ broker (vm transport; TCP on the localhost port valdator.roi.jms.Port), runs the program's database install and update
 * (InstallUtil.installDatabase) and then sets valdator.roi.server.Started=true; main then starts
 * the services of META-INF/roi-service.xml (startServices) and serves src/main/webapp at /roiwebui
 * (startWeb).
 * Start: java valdator.host.RoiServer [settings file, default conf/roi-server.properties]; with a class
 * name and arguments after the file it runs that tool's main in a JVM of the host instead, as a
 * client of the running program: its JMS connects to the broker of that program on the localhost
 * port valdator.roi.jms.Port, where the program's broker listens.
 */
public class RoiServer {

    private static boolean booted = false;
    private static boolean servicesStarted = false;
    private static org.eclipse.jetty.server.Server webServer = null;
    private static BrokerService broker = null;
    private static boolean tool = false;

    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : "conf/roi-server.properties";
        Properties settings = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        tool = args.length > 1;
        boot(settings);
        if (tool) {
            // as the host's client container: a tool's main in a JVM of the host, on its database
            String[] toolArgs = new String[args.length - 2];
            System.arraycopy(args, 2, toolArgs, 0, toolArgs.length);
            Class.forName(args[1]).getMethod("main", new Class[] {String[].class}).invoke(null, new Object[] {toolArgs});
            return;
        }
        startServices();
        startWeb();
        System.out.println("roi-server started with " + file);
        Thread.currentThread().join();
    }

    /** Deploys everything once per JVM; later calls return at once. */
    public static synchronized void boot(Properties settings) throws Exception {
        if (booted) {
            return;
        }
        for (Enumeration keys = settings.propertyNames(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            System.setProperty(key, settings.getProperty(key));
        }
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, HostContextFactory.class.getName());
        // "java:" names stay in this JNDI although jetty-jndi registers its own java: URL context
        System.setProperty(Context.URL_PKG_PREFIXES, "valdator.host");

        HostContextFactory.bind("java:/RoiDS", new PooledDataSource(settings.getProperty("valdator.roi.database.Url"),
            settings.getProperty("valdator.roi.database.User"), settings.getProperty("valdator.roi.database.Password")));

        deployBeans();

        String jmsPort = settings.getProperty("valdator.roi.jms.Port", "").trim();
        String brokerUrl = "vm://roi?create=false";
        if (tool && jmsPort.length() > 0) {
            brokerUrl = "tcp://localhost:" + jmsPort + "?daemon=true";
        } else if (broker == null) {
            broker = new BrokerService();
            broker.setBrokerName("roi");
            // Messages are held only in memory, so any that are still queued are lost when this
            // JVM ends.
            broker.setPersistent(false);
            broker.setUseJmx(false);
            broker.setUseShutdownHook(true);
            broker.setTmpDataDirectory(new java.io.File(System.getProperty("java.io.tmpdir"), "roi-broker"));
            if (jmsPort.length() > 0) {
                broker.addConnector("tcp://localhost:" + jmsPort);
            }
            broker.start();
        }
        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(brokerUrl);
        HostContextFactory.bind("java:/ConnectionFactory", connectionFactory);
        HostContextFactory.bind("java:comp/env/jms/MyTopicConnection", connectionFactory);

        InstallUtil.installDatabase();

        System.setProperty("valdator.roi.server.Started", "true");
        booted = true;
    }

    /**
     * Starts the services of META-INF/roi-service.xml in their order, once per JVM: for each
     * mbean a new instance of its class (code), each attribute set through its setter
     * (set + name, one String), then start().
     */
    public static synchronized void startServices() throws Exception {
        if (servicesStarted) {
            return;
        }
        servicesStarted = true;
        InputStream in = RoiServer.class.getClassLoader().getResourceAsStream("META-INF/roi-service.xml");
        if (in == null) {
            throw new Exception("META-INF/roi-service.xml not found on the class path");
        }
        NodeList mbeans;
        try {
            mbeans = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("mbean");
        } finally {
            in.close();
        }
        for (int i = 0; i < mbeans.getLength(); i++) {
            Element mbean = (Element) mbeans.item(i);
            String code = mbean.getAttribute("code");
            try {
                Class serviceClass = Class.forName(code);
                Object service = serviceClass.newInstance();
                NodeList attributes = mbean.getElementsByTagName("attribute");
                for (int j = 0; j < attributes.getLength(); j++) {
                    Element attribute = (Element) attributes.item(j);
                    serviceClass.getMethod("set" + attribute.getAttribute("name"), new Class[] { String.class })
                        .invoke(service, new Object[] { attribute.getTextContent().trim() });
                }
                serviceClass.getMethod("start").invoke(service);
            } catch (Exception e) {
                System.err.println("RoiServer: service " + code + " not started: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }

    /**
     * Serves the web application (valdator.roi.web.Path, default src/main/webapp) at /roiwebui
     * with embedded Jetty on the HTTP port valdator.roi.web.Port (default 8080), once per JVM;
     * the classes come from the class path, JSPs are compiled by apache-jsp. Returns the port.
     */
    public static synchronized int startWeb() throws Exception {
        if (webServer == null) {
            org.eclipse.jetty.server.Server server = new org.eclipse.jetty.server.Server(
                Integer.parseInt(System.getProperty("valdator.roi.web.Port", "8080").trim()));
            org.eclipse.jetty.webapp.WebAppContext webApp = new org.eclipse.jetty.webapp.WebAppContext();
            webApp.setContextPath("/roiwebui");
            String path = System.getProperty("valdator.roi.web.Path", "");
            webApp.setResourceBase(path.trim().length() > 0 ? path.trim() : "src/main/webapp");
            webApp.setParentLoaderPriority(true);
            webApp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                ".*/struts-[^/]*\\.jar$|.*/ajaxtags-[^/]*\\.jar$|.*/standard-[^/]*\\.jar$");
            webApp.setAttribute("org.eclipse.jetty.containerInitializers", java.util.Collections.singletonList(
                new org.eclipse.jetty.plus.annotation.ContainerInitializer(new org.eclipse.jetty.apache.jsp.JettyJasperInitializer(), null)));
            webApp.addBean(new org.eclipse.jetty.annotations.ServletContainerInitializersStarter(webApp), true);
            server.setHandler(webApp);
            server.start();
            webServer = server;
        }
        return ((org.eclipse.jetty.server.ServerConnector) webServer.getConnectors()[0]).getLocalPort();
    }

    /** Binds a home for every session bean of META-INF/ejb-jar.xml under its mapped-name. */
    private static void deployBeans() throws Exception {
        InputStream in = RoiServer.class.getClassLoader().getResourceAsStream("META-INF/ejb-jar.xml");
        if (in == null) {
            throw new Exception("META-INF/ejb-jar.xml not found on the class path");
        }
        NodeList sessions;
        try {
            sessions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("session");
        } finally {
            in.close();
        }
        for (int i = 0; i < sessions.getLength(); i++) {
            Element session = (Element) sessions.item(i);
            String jndiName = text(session, "mapped-name");
            String home = text(session, "home");
            try {
                Class homeInterface = home == null ? null : Class.forName(home);
                BeanHome beanHome = new BeanHome(jndiName, homeInterface, Class.forName(text(session, "remote")),
                    Class.forName(text(session, "ejb-class")));
                HostContextFactory.bind(jndiName, beanHome.getHome());
            } catch (ClassNotFoundException e) {
                System.err.println("RoiServer: " + jndiName + " not deployed, class missing: " + e.getMessage());
            }
        }
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    /**
     * The broker's destination for topic/NAME, queue/NAME or java:comp/env/jms/NAME (a topic);
     * null for other names.
     */
    static Object destination(String name) {
        if (name.startsWith("topic/")) {
            return new ActiveMQTopic(name.substring(6));
        } else if (name.startsWith("queue/")) {
            return new ActiveMQQueue(name.substring(6));
        } else if (name.startsWith("java:comp/env/jms/")) {
            return new ActiveMQTopic(name.substring(18));
        }
        return null;
    }
}
