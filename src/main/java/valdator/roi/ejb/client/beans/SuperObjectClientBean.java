/*
 * Base client bean holding one repository object's attribute values in a table keyed by upper-case
 * name. Writes never change that table directly: setAttribute, update, copy and delete pass this
 * bean and a definition of its class to the server bean, which is found by walking the class
 * hierarchy for a bound JNDI home and cached per class id in a static table shared by all beans.
 * The class hierarchy also drives XML output. getXml calls getXMLStartTag, which fills
 * vXMLClassNames, then writes each class's attributes and finally calls getXMLEndTag, which reads
 * the same vector.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.ObjectUpdateHandler;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.SuperObjectRemote;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * Base of all client beans: holds the attribute values of one repository object and reaches the
 * server bean of the object's class through getRemoteReference().
 */
public abstract class SuperObjectClientBean implements Serializable {

    public static String ID_ATTRIBUTE = "ID";
    public static String CLASSID_ATTRIBUTE = "CLASSID";

    protected SessionController sessionController = null;
    protected long updateCounter = -1;
    protected SuperObjectEntityRemote entityRemoteReference = null;
    /**
     * Passed to every AttributeValue.getXMLTag call. getParseableForIndexXml sets it to true only
     * while it builds its XML.
     */
    protected boolean globalObjectOnly = false;
    protected boolean withAttributeXMLContent = false;
    /**
     * Set to true only during getParseableForIndexXml and restored afterwards.
     */
    protected boolean xmlForIndex = false;
    /**
     * ClassObjectClientBeans of the object's class first, its root class last; filled by
     * getXMLStartTag.
     */
    protected Vector vXMLClassNames = null;

    /**
     * Attribute values by upper-case attribute name.
     */
    private Hashtable attributes = new Hashtable();

    /**
     * JNDI name of the server bean by class id.
     */
    private static Hashtable jndiNames = new Hashtable();

    /**
     * Each subclass returns an empty definition of its own class name. setAttribute, getDefinition
     * and the no-definition delete rely on it, so the class of every write comes from here.
     */
    public abstract SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception;

    public SessionController getSessionController() {
        return sessionController;
    }

    /**
     * Returns null when no value is stored under the name.
     */
    public AttributeValue getAttribute(String name) throws Exception {
        // A null name gives null here instead of failing in toUpperCase.
        if (name == null) {
            return null;
        }
        return (AttributeValue) attributes.get(name.toUpperCase());
    }

    /**
     * Writes the value through update with a fresh definition of this object's class.
     */
    public void setAttribute(String name, AttributeValue value) throws Exception {
        // A fresh definition is used so that only this one attribute is sent. The local table
        // changes only through the bean that update gets back.
        SuperObjectClientBeanDefinition def = getNewDefinition(sessionController);
        def.setAttribute(name, value);
        update(def);
    }

    public Long getId() throws Exception {
        AttributeValue av = getAttribute(ID_ATTRIBUTE);
        // A missing entry and an entry with a null value both count as "not stored", which is what
        // checkInitialized tests.
        if (av == null || av.getAttributeValue() == null) {
            return null;
        }
        return new Long(av.getLong());
    }

    public Long getClassId() throws Exception {
        AttributeValue av = getAttribute(CLASSID_ATTRIBUTE);
        if (av == null || av.getAttributeValue() == null) {
            return null;
        }
        return new Long(av.getLong());
    }

    public String getClassName() throws Exception {
        return sessionController.getClassObject(getClassId()).getName();
    }

    /**
     * The counter is kept per object id by ObjectUpdateHandler and raised on every update.
     */
    public long getUpdateCounter() throws Exception {
        // Reads the per-id counter from ObjectUpdateHandler. The updateCounter field is not
        // consulted.
        return ObjectUpdateHandler.getUpdateCounterStatic(getId());
    }

    /**
     * Throws unless the bean holds a stored object and a session.
     */
    public void checkInitialized() throws Exception {
        if (sessionController == null || getId() == null || getClassId() == null) {
            ExceptionUtils.handleException("Object not initialized", "valdator.roi.remote.exception.ObjectNotFound");
        }
    }

    /**
     * The server bean of the object's class.
     */
    public SuperObjectRemote getRemoteReference() throws Exception {
        checkInitialized();
        return getRemoteReference(sessionController, getClassId());
    }

    /**
     * The server bean of the class: the home bound as "ejb/" + class name, or else the one of the
     * nearest superclass that has one.
     */
    public static SuperObjectRemote getRemoteReference(SessionController sessionController, Long classId) throws Exception {
        // Cache hit skips the hierarchy walk. The table is static, so one lookup serves every
        // session and bean of that class id.
        String jndiName = (String) jndiNames.get(classId);
        if (jndiName == null) {
            // The hierarchy lists the object's own class first, so the loop finds the nearest
            // class with a home. For a hierarchy [C, B, A] it tries "ejb/C", then "ejb/B", then
            // "ejb/A", and stops at the first home returned.
            Vector hierarchy = sessionController.getClassObject(classId).getClassHierarchy(sessionController);
            for (int i = 0; i < hierarchy.size() && jndiName == null; i++) {
                String name = "ejb/" + ((ClassObjectClientBean) hierarchy.elementAt(i)).getName();
                // A NamingException only means that class has no binding, so it is swallowed and
                // the walk moves on to the superclass.
                try {
                    if (EJBHomeHolder.getHome(name) != null) {
                        jndiName = name;
                    }
                } catch (NamingException e) {
                }
            }
            // Reached when no class in the hierarchy has a bound home.
            if (jndiName == null) {
                ExceptionUtils.handleException("No server bean for class " + classId, "valdator.roi.remote.exception.NotImplemented");
            }
            jndiNames.put(classId, jndiName);
        }
        Object home = EJBHomeHolder.getHome(jndiName);
        // The home's first implemented interface is used to look up the no-argument create method.
        // If it has none, the home's own class is used. The result is cast to SuperObjectRemote.
        Class[] interfaces = home.getClass().getInterfaces();
        Class homeClass = interfaces.length > 0 ? interfaces[0] : home.getClass();
        try {
            return (SuperObjectRemote) homeClass.getMethod("create").invoke(home);
        } catch (InvocationTargetException e) {
            // The wrapped exception is unwrapped so that the server's own exception reaches
            // handleException, not the reflection wrapper.
            ExceptionUtils.handleException(e.getTargetException());
            return null;
        }
    }

    /**
     * A new client bean of the class holding the attribute values (by upper-case name) read by
     * the server.
     */
    public static SuperObjectClientBean newInstance(SessionController sessionController, String clientBeanClassName, Hashtable attributes) throws Exception {
        // Needs a public no-argument constructor on the named class. The caller's table becomes
        // the bean's table itself, not a copy, so later changes to either are seen by both.
        SuperObjectClientBean bean = (SuperObjectClientBean) Class.forName(clientBeanClassName).newInstance();
        bean.sessionController = sessionController;
        bean.attributes = attributes;
        return bean;
    }

    /**
     * A new definition holding every attribute of this object except its id.
     */
    public SuperObjectClientBeanDefinition getDefinition(SessionController sessionController) throws Exception {
        // Keys are already upper-case, so the comparison with ID works. ID is left out so an
        // object made from this definition gets its own id, while CLASSID is kept, which lets the
        // definition's getClassId return the object's class.
        SuperObjectClientBeanDefinition def = getNewDefinition(sessionController);
        for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (!name.equals(ID_ATTRIBUTE)) {
                def.setAttribute(name, (AttributeValue) attributes.get(name));
            }
        }
        return def;
    }

    /**
     * Writes the definition's attributes; the bean then holds the values as stored.
     */
    public void update(SuperObjectClientBeanDefinition def) throws Exception {
        // The server receives the old bean together with the definition. If it returns no bean,
        // this bean keeps its previous values.
        SuperObjectClientBean stored = getRemoteReference().update(sessionController, this, def);
        if (stored != null) {
            attributes = stored.attributes;
        }
    }

    /**
     * A new object made from the definition (usually getDefinition of this bean).
     */
    public SuperObjectClientBean copy(SuperObjectClientBeanDefinition def) throws Exception {
        return getRemoteReference().copy(sessionController, this, def);
    }

    public void delete() throws Exception {
        delete(null);
    }

    public void delete(SuperObjectClientBeanDefinition def) throws Exception {
        // Without a definition, an empty definition of the object's class is sent.
        if (def == null) {
            def = getNewDefinition(sessionController);
        }
        getRemoteReference().delete(sessionController, this, def);
    }

    public String getXml() throws Exception {
        return getXml(true);
    }

    /**
     * Start tag, one tag per attribute (root class first), and the end tag if asked for.
     */
    public String getXml(boolean withEndTag) throws Exception {
        StringBuffer sb = new StringBuffer();
        // Must come first: getXMLStartTag fills vXMLClassNames, which the loop below reads.
        sb.append(getXMLStartTag(sessionController));
        // Walks from the root class (last element) down to the object's own class (index 0),
        // matching the element nesting of the start tag.
        for (int i = vXMLClassNames.size() - 1; i >= 0; i--) {
            ClassObjectClientBean cocb = (ClassObjectClientBean) vXMLClassNames.elementAt(i);
            // Only attributes declared by the class are written, and each value is read from this
            // bean. An attribute the bean has no value for, or whose tag comes out empty, produces
            // no element.
            Hashtable classAttributes = sessionController.getAllAttributesFromClassId(cocb.getId());
            for (Enumeration e = classAttributes.keys(); e.hasMoreElements();) {
                String key = e.nextElement().toString();
                AttributeValue av = getAttribute(key);
                // an attribute without a key (the ACL) is written under its description
                String tag = key.length() > 0 ? key : ((SuperObjectClientBean) classAttributes.get(key))
                    .getAttribute(AttributeObjectClientBean.DESCRIPTION_ATTRIBUTE).getString();
                if (av != null && tag != null && tag.length() > 0) {
                    sb.append(av.getXMLTag(sessionController, tag, globalObjectOnly));
                    sb.append("\n");
                }
            }
        }
        if (withEndTag) {
            sb.append(getXMLEndTag(sessionController));
        }
        return sb.toString();
    }

    /**
     * Collects the class hierarchy in vXMLClassNames and opens one element per class, the root
     * class outermost, the object's own class (with the ID) innermost.
     */
    public String getXMLStartTag(SessionController sessionController) throws Exception {
        vXMLClassNames = sessionController.getClassObject(getClassId()).getClassHierarchy(sessionController);
        StringBuffer sb = new StringBuffer();
        // Stops before index 0: the object's own class is opened last, with its ID. For a
        // hierarchy [C, B, A] and id 7 the result is "<A>", "<B>", then "<C ID=\"7\">", each on
        // its own line.
        for (int i = vXMLClassNames.size() - 1; i > 0; i--) {
            sb.append("<" + ((ClassObjectClientBean) vXMLClassNames.elementAt(i)).getName() + ">\n");
        }
        return sb.append("<" + getClassName() + " ID=\"" + getId() + "\">\n").toString();
    }

    /**
     * Closes the elements getXMLStartTag opened.
     */
    public String getXMLEndTag(SessionController sessionController) throws Exception {
        // Closes in reverse order of opening: the own class first, then index 1 up to the root,
        // giving </C>, </B>, </A> for [C, B, A]. Relies on vXMLClassNames from a prior
        // getXMLStartTag on this bean.
        StringBuffer sb = new StringBuffer("</" + getClassName() + ">\n");
        for (int i = 1; i < vXMLClassNames.size(); i++) {
            sb.append("</" + ((ClassObjectClientBean) vXMLClassNames.elementAt(i)).getName() + ">\n");
        }
        return sb.toString();
    }

    /**
     * XML header plus the object's XML without notes, attachments and relations.
     */
    public String getParseableForIndexXml() throws Exception {
        // The two flags are saved and restored in finally, so the bean's XML mode is unchanged
        // afterwards even when getXml throws.
        boolean oldGlobalObjectOnly = globalObjectOnly;
        boolean oldXmlForIndex = xmlForIndex;
        StringBuffer sb = new StringBuffer();
        sb.append(new RoiProperties().getXMLHeaderForParsedXML());
        sb.append("\n");
        try {
            globalObjectOnly = true;
            xmlForIndex = true;
            sb.append(getXml());
        } finally {
            globalObjectOnly = oldGlobalObjectOnly;
            xmlForIndex = oldXmlForIndex;
        }
        return sb.toString();
    }
}
