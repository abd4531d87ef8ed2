package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ObjectUpdateHandler;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.SuperObjectRemote;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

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
    protected boolean globalObjectOnly = false;
    protected boolean withAttributeXMLContent = false;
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

    public abstract SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception;

    public SessionController getSessionController() {
        return sessionController;
    }

    /**
     * Returns null when no value is stored under the name.
     */
    public AttributeValue getAttribute(String name) throws Exception {
        if (name == null) {
            return null;
        }
        return (AttributeValue) attributes.get(name.toUpperCase());
    }

    /**
     * Writes the value through update with a fresh definition of this object's class.
     */
    public void setAttribute(String name, AttributeValue value) throws Exception {
        SuperObjectClientBeanDefinition def = getNewDefinition(sessionController);
        def.setAttribute(name, value);
        update(def);
    }

    public Long getId() throws Exception {
        AttributeValue av = getAttribute(ID_ATTRIBUTE);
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
        return ObjectUpdateHandler.getUpdateCounterStatic(getId());
    }

    public void checkInitialized() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public SuperObjectRemote getRemoteReference() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * A new definition holding every attribute of this object except its id.
     */
    public SuperObjectClientBeanDefinition getDefinition(SessionController sessionController) throws Exception {
        SuperObjectClientBeanDefinition def = getNewDefinition(sessionController);
        for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (!name.equals(ID_ATTRIBUTE)) {
                def.setAttribute(name, (AttributeValue) attributes.get(name));
            }
        }
        return def;
    }

    public void update(SuperObjectClientBeanDefinition def) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public SuperObjectClientBean copy(SuperObjectClientBeanDefinition def) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void delete() throws Exception {
        delete(null);
    }

    public void delete(SuperObjectClientBeanDefinition def) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public String getXml() throws Exception {
        return getXml(true);
    }

    /**
     * Start tag, one tag per attribute (root class first), and the end tag if asked for.
     */
    public String getXml(boolean withEndTag) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append(getXMLStartTag(sessionController));
        for (int i = vXMLClassNames.size() - 1; i >= 0; i--) {
            ClassObjectClientBean cocb = (ClassObjectClientBean) vXMLClassNames.elementAt(i);
            Hashtable classAttributes = sessionController.getAllAttributesFromClassId(cocb.getId());
            for (Enumeration e = classAttributes.keys(); e.hasMoreElements();) {
                String key = e.nextElement().toString();
                AttributeValue av = getAttribute(key);
                if (av != null) {
                    sb.append(av.getXMLTag(sessionController, key, globalObjectOnly));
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
     * Opens the element named after the class and collects the class hierarchy in
     * vXMLClassNames.
     */
    public String getXMLStartTag(SessionController sessionController) throws Exception {
        vXMLClassNames = sessionController.getClassObject(getClassId()).getClassHierarchy(sessionController);
        return "<" + getClassName() + " ID=\"" + getId() + "\">\n";
    }

    public String getXMLEndTag(SessionController sessionController) throws Exception {
        return "</" + getClassName() + ">\n";
    }

    /**
     * XML header plus the object's XML without notes, attachments and relations.
     */
    public String getParseableForIndexXml() throws Exception {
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
