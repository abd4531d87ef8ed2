package valdator.webcomponents.xmlcontroller;

import valdator.webcomponents.common.WebSessionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Store of the page-control configuration: control beans by controller name, mandator and key.
 * Static configurations are shared by all sessions; the others belong to the session whose
 * controller holds them. A key missing for a mandator is looked up under the base mandator
 * "default".
 */
public class XmlController {

    public static final String DEFAULT_MANDATOR = "default";

    private static final String SESSION_KEY = "XmlController";

    /** controller name -> mandator -> key -> bean, shared by all sessions */
    private static Hashtable staticConfigs = new Hashtable();

    /** controller name -> mandator -> key -> bean, of this session */
    private Hashtable sessionConfigs = new Hashtable();

    private Vector postTasks = new Vector();

    /**
     * Returns the controller of the request's session, creating it on first use.
     */
    public static XmlController getInstance(HttpServletRequest request) {
        HttpSession session = WebSessionHelper.getSession(request);
        XmlController xmlController = (XmlController) session.getAttribute(SESSION_KEY);
        if (xmlController == null) {
            xmlController = new XmlController();
            session.setAttribute(SESSION_KEY, xmlController);
        }
        return xmlController;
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
        if (key == null || bean == null) {
            return;
        }
        Hashtable configs = isStatic ? staticConfigs : sessionConfigs;
        synchronized (configs) {
            Hashtable mandators = (Hashtable) configs.get(controllerName);
            if (mandators == null) {
                mandators = new Hashtable();
                configs.put(controllerName, mandators);
            }
            Hashtable beans = (Hashtable) mandators.get(mandatorKey(mandator));
            if (beans == null) {
                beans = new Hashtable();
                mandators.put(mandatorKey(mandator), beans);
            }
            beans.put(key, bean);
        }
    }

    /**
     * Returns the bean saved for the mandator, else the one of the base mandator, else null.
     */
    public Object getConfig(String controllerName, String mandator, String key, boolean isStatic) {
        if (key == null) {
            return null;
        }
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
            if (onlyMandator) {
                return beans;
            }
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
        postTasks.add(configurator);
    }

    private static String mandatorKey(String mandator) {
        return mandator != null ? mandator : "";
    }
}
