/*
 * Caches control beans read from XML. getInstance creates one controller per session and loads it
 * while holding the session lock. load chooses the base file and the mandator file. loadFile
 * parses a file and hands each element to a fresh configurator, which stores beans by calling
 * saveConfig back on this controller. Lookups through getConfig and getAllConfigs merge or fall
 * back to the base mandator. servletContext and staticConfigs are static and shared by all
 * sessions; sessionConfigs and postTasks belong to one instance.
 */
package valdator.webcomponents.xmlcontroller;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Store of the page-control configuration: control beans by controller name, mandator and key.
 * Static configurations are shared by all sessions; the others belong to the session whose
 * controller holds them. A key missing for a mandator is looked up under the base mandator
 * "default".
 * The configuration is read once per session, on first use, from the web application's
 * /WEB-INF/xml/Webdesign/controller.xml (base mandator) and, when the session's locale has a
 * variant (the mandator), /WEB-INF/xml/Webdesign/controller_MANDATOR.xml if present: the root's
 * Configurators/Configurator elements name the configurator class of each element name
 * (name, class); every other child element of the root is handed to a new instance of the
 * configurator of its name; the post tasks run after each file.
 */
public class XmlController {

    /**
     * The base file's beans are saved under this mandator, and getConfig falls back to it.
     */
    public static final String DEFAULT_MANDATOR = "default";

    /**
     * Session attribute holding the session's controller.
     */
    private static final String SESSION_KEY = "XmlController";

    /**
     * load appends ".xml" for the base file, or "_" plus the mandator plus ".xml", for example
     * "/WEB-INF/xml/Webdesign/controller_x.xml" for mandator "x".
     */
    public static final String CONTROLLER_PATH = "/WEB-INF/xml/Webdesign/controller";

    /** The web application's context, kept from the first request that has one. */
    private static ServletContext servletContext = null;

    /** controller name -> mandator -> key -> bean, shared by all sessions */
    private static Hashtable staticConfigs = new Hashtable();

    /** controller name -> mandator -> key -> bean, of this session */
    private Hashtable sessionConfigs = new Hashtable();

    /**
     * Configurators registered while the current file is being configured. The list is run and
     * then cleared at the end of loadFile.
     */
    private Vector postTasks = new Vector();

    /**
     * Returns the controller of the request's session, creating it on first use.
     */
    public static XmlController getInstance(HttpServletRequest request) {
        HttpSession session = WebSessionHelper.getSession(request);
        // Locking the session makes concurrent requests that share this session object create and
        // load only one controller.
        synchronized (session) {
            XmlController xmlController = (XmlController) session.getAttribute(SESSION_KEY);
            if (xmlController == null) {
                xmlController = new XmlController();
                // Stored before loading. Since Java monitors are reentrant, a getInstance call
                // made on the same thread during loading returns this instance instead of starting
                // a second load.
                session.setAttribute(SESSION_KEY, xmlController);
                try {
                    xmlController.load(request, session);
                } catch (Exception e) {
                    // Removing the half-filled controller makes the next request try the load
                    // again, rather than read partial configuration.
                    session.removeAttribute(SESSION_KEY);
                    throw new IllegalStateException("page-control XML could not be read: " + e, e);
                }
            }
            return xmlController;
        }
    }

    /**
     * Reads the files of the base mandator and of the session's mandator.
     */
    private void load(HttpServletRequest request, HttpSession session) throws Exception {
        ServletContext context = session.getServletContext();
        // The static field is guarded by the class lock. A session without a context falls back to
        // the one kept from an earlier request.
        synchronized (XmlController.class) {
            if (context != null) {
                servletContext = context;
            } else {
                context = servletContext;
            }
        }
        if (context == null) {
            throw new Exception("no servlet context");
        }
        Locale locale = WebContext.getInstance(request).getLocale();
        // The locale variant names the mandator. Example: variant "x" loads controller.xml as
        // "default", which is required, and then controller_x.xml as "x", which is optional. A
        // null locale or an empty variant loads the base file only.
        String mandator = locale != null ? locale.getVariant() : "";
        // The base file is loaded first, so mandator beans saved afterwards sit beside the base
        // ones and do not replace them.
        loadFile(context, CONTROLLER_PATH + ".xml", request, DEFAULT_MANDATOR, true);
        if (mandator != null && mandator.length() > 0) {
            loadFile(context, CONTROLLER_PATH + "_" + mandator + ".xml", request, mandator, false);
        }
    }

    private void loadFile(ServletContext context, String path, HttpServletRequest request, String mandator, boolean required)
            throws Exception {
        // getResourceAsStream returns null when the file does not exist.
        InputStream in = context.getResourceAsStream(path);
        if (in == null) {
            if (required) {
                throw new Exception(path + " not found");
            }
            return;
        }
        Element root;
        try {
            // The finally block closes the stream even when parsing fails.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } finally {
            in.close();
        }
        Hashtable configuratorClasses = new Hashtable();
        // getElementsByTagName searches the whole tree in document order, so a Configurator
        // element at any depth counts, and a repeated name keeps the last class.
        NodeList configurators = root.getElementsByTagName("Configurator");
        for (int i = 0; i < configurators.getLength(); i++) {
            Element configurator = (Element) configurators.item(i);
            // An unknown class makes Class.forName throw, which aborts the whole load. The table
            // is local to each file, so a mandator file must declare its own configurators.
            configuratorClasses.put(configurator.getAttribute("name"), Class.forName(configurator.getAttribute("class")));
        }
        // Each file starts with an empty task list.
        postTasks.clear();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only direct element children are configured. Text and comment nodes, and the
            // Configurators element, are skipped.
            if (child.getNodeType() != Node.ELEMENT_NODE || child.getNodeName().equals("Configurators")) {
                continue;
            }
            Class configuratorClass = (Class) configuratorClasses.get(child.getNodeName());
            if (configuratorClass == null) {
                // An element without a configurator aborts the load of the whole file.
                throw new Exception(path + ": no configurator for " + child.getNodeName());
            }
            // A new instance for each element, so no configurator state carries over from one
            // element to the next.
            XmlConfiguratorInterface configurator = (XmlConfiguratorInterface) configuratorClass.newInstance();
            // The file's mandator is passed on: "default" for the base file, the variant for the
            // mandator file.
            configurator.configure(child, this, request, mandator, getIsStatic(configurator));
        }
        // size() is re-read on every pass, so tasks registered while a post task runs are also
        // run.
        for (int i = 0; i < postTasks.size(); i++) {
            ((XmlConfiguratorInterface) postTasks.get(i)).performPostTask();
        }
        // Cleared so that one file's tasks do not run again after the next file.
        postTasks.clear();
    }

    /**
     * Whether the configuration of this configurator is kept statically. No configurator is
     * marked static yet, so all configurations are kept per session.
     */
    public boolean getIsStatic(XmlConfiguratorInterface configurator) {
        return false;
    }

    /**
     * Saves a control bean; a null key or bean is not stored.
     */
    public void saveConfig(String controllerName, String mandator, String key, Object bean, boolean isStatic) {
        // Hashtable rejects null keys and values, so such calls store nothing rather than throw.
        if (key == null || bean == null) {
            return;
        }
        // The chosen table is also the one that is locked, because the static table is shared by
        // every session.
        Hashtable configs = isStatic ? staticConfigs : sessionConfigs;
        synchronized (configs) {
            Hashtable mandators = (Hashtable) configs.get(controllerName);
            if (mandators == null) {
                mandators = new Hashtable();
                configs.put(controllerName, mandators);
            }
            // mandatorKey maps a null mandator to "", because Hashtable rejects null keys.
            Hashtable beans = (Hashtable) mandators.get(mandatorKey(mandator));
            if (beans == null) {
                beans = new Hashtable();
                mandators.put(mandatorKey(mandator), beans);
            }
            // A later save with the same controller, mandator and key replaces the earlier bean.
            beans.put(key, bean);
        }
    }

    /**
     * Returns the bean saved for the mandator, else the one of the base mandator, else null.
     */
    public Object getConfig(String controllerName, String mandator, String key, boolean isStatic) {
        // Hashtable.get would throw on a null key, so null is returned instead.
        if (key == null) {
            return null;
        }
        // Example: with mandator "x" and key "k" saved only under "default", the "x" table has no
        // "k", so the second lookup returns the base bean.
        Hashtable beans = getConfig(controllerName, mandator, isStatic, true);
        Object bean = beans != null ? beans.get(key) : null;
        if (bean == null) {
            beans = getConfig(controllerName, DEFAULT_MANDATOR, isStatic, true);
            bean = beans != null ? beans.get(key) : null;
        }
        return bean;
    }

    /**
     * Returns a new table of all beans of the base mandator, overridden by those of the mandator
     * (empty if there are none).
     */
    public Hashtable getConfig(String controllerName, String mandator, boolean isStatic) {
        return getConfig(controllerName, mandator, isStatic, false);
    }

    /**
     * With onlyMandator true, returns the table saved for the mandator alone (null if none);
     * otherwise as getConfig(controllerName, mandator, isStatic).
     */
    public Hashtable getConfig(String controllerName, String mandator, boolean isStatic, boolean onlyMandator) {
        Hashtable configs = isStatic ? staticConfigs : sessionConfigs;
        synchronized (configs) {
            Hashtable mandators = (Hashtable) configs.get(controllerName);
            Hashtable beans = mandators != null ? (Hashtable) mandators.get(mandatorKey(mandator)) : null;
            // Returns the stored table itself, so changes to it change the saved configuration.
            if (onlyMandator) {
                return beans;
            }
            // A fresh table, so changing it does not change the stored tables. Base beans are
            // copied first and mandator beans then override them. Example: default {a: A1, b: B1}
            // and mandator {b: B2} give {a: A1, b: B2}.
            Hashtable all = new Hashtable();
            Hashtable defaults = mandators != null ? (Hashtable) mandators.get(DEFAULT_MANDATOR) : null;
            if (defaults != null) {
                all.putAll(defaults);
            }
            if (beans != null) {
                all.putAll(beans);
            }
            return all;
        }
    }

    /**
     * Returns the beans of getConfig(controllerName, mandator, isStatic) as a list, in key order.
     */
    public List getAllConfigs(String controllerName, String mandator, boolean isStatic) {
        Hashtable all = getConfig(controllerName, mandator, isStatic);
        ArrayList keys = new ArrayList(all.keySet());
        // The keys are Strings, so they sort character by character. Example: "10" comes before
        // "2".
        Collections.sort(keys);
        ArrayList list = new ArrayList();
        int len = keys.size();
        for (int i = 0; i < len; i++) {
            list.add(all.get(keys.get(i)));
        }
        return list;
    }

    /**
     * Registers a configurator whose performPostTask runs once all elements are configured.
     */
    public void addToPostTasks(XmlConfiguratorInterface configurator) {
        // Takes effect only when called from configure during loadFile. The list is cleared at the
        // start and at the end of each file.
        postTasks.add(configurator);
    }

    /**
     * Maps null to "", so a null mandator is stored under "" and not under "default".
     */
    private static String mandatorKey(String mandator) {
        return mandator != null ? mandator : "";
    }
}
