/*
 * Client view of a repository class that can walk its superclass chain. getSuperClass resolves one
 * step through a session controller. getClassHierarchy repeats that step upward from this class.
 * getEffectiveAttributes merges every class's attribute table in that chain into one map. The
 * first two take the controller as an argument, while getEffectiveAttributes uses the bean's
 * inherited sessionController field.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Definition of a repository class.
 */
public class ClassObjectClientBean extends DataBaseObjectClientBean implements Serializable {

    public static String CLASS_NAME = "CLASSOBJECT";
    public static String SUPERCLASS_ATTRIBUTE = "SUPERCLASS";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new SuperObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    /**
     * The class this class extends; the root class is its own superclass.
     */
    public ClassObjectClientBean getSuperClass(SessionController sessionController) throws Exception {
        long superClassId = getAttribute(SUPERCLASS_ATTRIBUTE).getLong();
        // a root class is stored with SUPERCLASS 0
        return superClassId == 0 ? this : sessionController.getClassObject(new Long(superClassId));
    }

    /**
     * This class first, then its superclasses up to the root class.
     */
    public Vector getClassHierarchy(SessionController sessionController) throws Exception {
        Vector hierarchy = new Vector();
        ClassObjectClientBean classObject = this;
        // the counter guards against a corrupt class hierarchy
        for (int i = 0; i < 1000; i++) {
            hierarchy.addElement(classObject);
            ClassObjectClientBean superClass = classObject.getSuperClass(sessionController);
            // The loop stops on a null superclass, or on a superclass with the same id, which is
            // what getSuperClass returns at the root. Example: C extends B, which extends root R.
            // The loop adds C, then B, then R; R resolves to itself, so the result is [C, B, R]. A
            // chain deeper than 1000 classes is cut off at 1000 entries without an error.
            if (superClass == null || superClass.getId().longValue() == classObject.getId().longValue()) {
                break;
            }
            classObject = superClass;
        }
        return hierarchy;
    }

    /**
     * The attributes of this class and of all its superclasses, by attribute name.
     */
    public Hashtable getEffectiveAttributes() throws Exception {
        Hashtable effectiveAttributes = new Hashtable();
        Vector hierarchy = getClassHierarchy(sessionController);
        for (int i = 0; i < hierarchy.size(); i++) {
            ClassObjectClientBean classObject = (ClassObjectClientBean) hierarchy.elementAt(i);
            // Tables are merged from this class upward, and putAll overwrites. When a superclass
            // has an attribute with the same name, its entry replaces the subclass's entry in the
            // result.
            effectiveAttributes.putAll(sessionController.getAllAttributesFromClassId(classObject.getId()));
        }
        return effectiveAttributes;
    }
}
