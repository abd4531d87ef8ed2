/*
 * Turns a parsed import tree into repository objects. create first walks the whole tree with
 * check, resolving every class, attribute value and named ACL, so bad input fails before any
 * transaction opens. It then runs createObject over the top-level objects inside one
 * RoiTransactionHandler transaction. createObject branches on the root of each class hierarchy:
 * global objects are looked up by name in their folder, created or updated through
 * GlobalObjectSessionFacade, and recurse into their children with themselves as folder. Other
 * classes go to createInternalObject, which matches an existing object by a key attribute.
 * getValues converts attribute texts to AttributeValues and runs in both passes, using the session
 * and optional import folder set in the constructors.
 */
package valdator.roi.parser.common;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import valdator.roi.ejb.beans.MetaDataCache;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

/**
 * Creates or updates the repository objects of a ParserObject, all in one transaction. A
 * top-level object goes into the folder of its path (absolute, or relative to the folder given),
 * without a path into the folder given; a nested object into the folder around it. An object of
 * that name that exists in the folder gets the attributes given instead. Attribute text is read in
 * the attribute's data type (dates as milliseconds or in the format given, references as ids); an
 * array as Value texts. Objects of internal classes are created, or with a key attribute the
 * object of the class with the same value of it is updated.
 */
public class CreateRoiObjectsFromParseObject {

    /**
     * Session used for every lookup, conversion and create call in both passes.
     */
    private SessionController sessionController = null;
    /**
     * Base for relative paths and the folder of top-level objects without a path; with the
     * one-argument constructor it stays null, so every top-level global object then needs an
     * absolute path or getFolder throws.
     */
    private FolderObjectClientBean folder = null;

    public CreateRoiObjectsFromParseObject(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /** folder is the folder the import file lies in. */
    public CreateRoiObjectsFromParseObject(SessionController sessionController, FolderObjectClientBean folder) {
        this.sessionController = sessionController;
        this.folder = folder;
    }

    /**
     * Classes, attributes and ACLs are checked before the transaction begins, so that such errors
     * do not abort a transaction the caller has open.
     */
    public void create(ParserObject parserObject) throws Exception {
        // The root carries no class of its own; only its children and their descendants are
        // processed.
        ParserObject[] objects = parserObject.getChildren();
        check(objects);
        // Setting rth to null after end marks success; any exception before that, from begin or
        // from a nested createObject, reaches the finally block, which calls abort.
        RoiTransactionHandler rth = new RoiTransactionHandler();
        try {
            rth.begin();
            for (int i = 0; i < objects.length; i++) {
                createObject(objects[i], null);
            }
            rth.end();
            rth = null;
        } finally {
            if (rth != null) {
                rth.abort();
            }
        }
    }

    /**
     * Depth-first validation without writes: an unknown class or attribute, a failing value
     * conversion or an unknown ACL name throws here. Folder paths and key lookups are not checked,
     * so those can still fail inside the transaction.
     */
    private void check(ParserObject[] objects) throws Exception {
        for (int i = 0; i < objects.length; i++) {
            getValues(objects[i], getClassObject(objects[i]));
            // A null ACL name means none is set; only a name the session cannot resolve is an
            // error.
            if (objects[i].getAcl() != null && sessionController.getAclByName(objects[i].getAcl()) == null) {
                throw new Exception("Unknown ACL " + objects[i].getAcl());
            }
            check(objects[i].getChildren());
        }
    }

    private ClassObjectClientBean getClassObject(ParserObject parserObject) throws Exception {
        // Both passes resolve the class by name, so an empty class name, as the parser gives for a
        // missing class attribute, fails here.
        ClassObjectClientBean classObject = sessionController.getClassObject(parserObject.getClassName());
        if (classObject == null) {
            throw new Exception("Unknown class " + parserObject.getClassName());
        }
        return classObject;
    }

    /** Creates or updates the object, then the objects nested in it. */
    private void createObject(ParserObject parserObject, FolderObjectClientBean parent) throws Exception {
        ClassObjectClientBean classObject = getClassObject(parserObject);
        // The last element of the hierarchy is taken as the root class; an object whose root is
        // not the global class is internal, and after createInternalObject returns its nested
        // objects are not visited.
        Vector hierarchy = classObject.getClassHierarchy(sessionController);
        if (!((ClassObjectClientBean) hierarchy.lastElement()).getName().equals(GlobalObjectClientBean.CLASS_NAME)) {
            createInternalObject(parserObject, classObject);
            return;
        }
        // Only top-level objects have no parent; nested objects go into the enclosing object, so
        // their own path is ignored.
        if (parent == null) {
            parent = getFolder(parserObject.getPath());
        }
        String name = parserObject.getName();
        // Finding an object of this name in the folder decides between update and create below.
        GlobalObjectClientBean object = sessionController.findGlobalObjectByPath(parent, name);
        GlobalObjectSessionFacade facade = new GlobalObjectSessionFacade(sessionController);
        // Attributes go onto the facade before the create-or-update decision, so both branches use
        // them.
        Hashtable values = getValues(parserObject, classObject);
        for (Enumeration e = values.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            facade.setAttribute(key, values.get(key));
        }
        if (parserObject.getAcl() != null) {
            // The ACL is resolved by name again here; check has already ensured the name exists.
            facade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, sessionController.getAclByName(parserObject.getAcl()));
        }
        // Only a new object gets the class definition, destination folder and name; an existing
        // one keeps its name and place.
        if (object == null) {
            facade.setGlobalObjectClientBeanDefinition((GlobalObjectClientBeanDefinition) newDefinition(classObject));
            facade.setDestinationFolder(parent);
            facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
            object = facade.create();
        } else if (values.size() > 0 || parserObject.getAcl() != null) {
            facade.setGlobalObject(object);
            object = facade.update();
        }
        // Content text is stored as UTF-8 bytes; content on a non-file object throws inside the
        // transaction, which is then aborted.
        if (parserObject.getContent() != null) {
            if (!(object instanceof FileObjectClientBean)) {
                throw new Exception("Content for " + name + ", which is no file");
            }
            ((ContentInterface) object).setContent(new ByteArrayInputStream(parserObject.getContent().getBytes("UTF-8")));
        }
        ParserObject[] children = parserObject.getChildren();
        // Nested objects need a folder to go into; the cast below relies on this check.
        if (children.length > 0 && !(object instanceof FolderObjectClientBean)) {
            throw new Exception("Objects in " + name + ", which is no folder");
        }
        for (int i = 0; i < children.length; i++) {
            createObject(children[i], (FolderObjectClientBean) object);
        }
    }

    /** The folder of a path: absolute, relative to the folder given, or that folder. */
    private FolderObjectClientBean getFolder(String path) throws Exception {
        GlobalObjectClientBean found = null;
        // A null or empty path, including an empty path attribute, means the import folder itself.
        if (path == null || path.length() == 0) {
            found = folder;
        } else if (path.startsWith("/")) {
            found = sessionController.findGlobalObjectByPath(path);
        } else if (folder != null) {
            found = sessionController.findGlobalObjectByPath(folder, path);
        }
        // The instanceof test is also false for null, so a missing path target and a non-folder
        // both end here; e.g. path "Reports/2020" with no import folder throws "Missing folder
        // Reports/2020".
        if (!(found instanceof FolderObjectClientBean)) {
            throw new Exception("Missing folder " + path);
        }
        return (FolderObjectClientBean) found;
    }

    /** Creates the internal object, or updates the one with the same value of the key attribute. */
    private void createInternalObject(ParserObject parserObject, ClassObjectClientBean classObject) throws Exception {
        Hashtable values = getValues(parserObject, classObject);
        SuperObjectClientBean object = null;
        // Upper-casing matches the keys getValues produces; e.g. key "extension" finds the value
        // of attribute "Extension", stored as "EXTENSION".
        String key = parserObject.getKey() == null ? "" : parserObject.getKey().toUpperCase();
        // The key is only used when the object supplies a value for that attribute; otherwise a
        // new object is always created.
        if (key.length() > 0 && values.get(key) != null) {
            // Searches the class for objects with the key's value; if several match, the first one
            // is updated.
            SuperObjectClientBean[] found = sessionController.getSuperObjectByAttribute(sessionController, key,
                    ((AttributeValue) values.get(key)).getAttributeValue(), false, classObject);
            if (found != null && found.length > 0) {
                object = found[0];
            }
        }
        // An update starts from the existing object's definition, so only the attributes given in
        // the import are set on it.
        SuperObjectClientBeanDefinition def = object == null ? newDefinition(classObject) : object.getNewDefinition(sessionController);
        for (Enumeration e = values.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            def.setAttribute(name, (AttributeValue) values.get(name));
        }
        if (object == null) {
            // New internal objects are created through the remote reference for the definition's
            // class id.
            SuperObjectClientBean.getRemoteReference(sessionController, def.getClassId()).create(sessionController, def);
        } else {
            object.update(def);
        }
    }

    /** A definition of the kind the class's client bean uses, for that class. */
    private SuperObjectClientBeanDefinition newDefinition(ClassObjectClientBean classObject) throws Exception {
        // A throwaway client bean of the class's client bean type, built with an empty attribute
        // table, only to learn which definition class that bean uses.
        SuperObjectClientBean prototype = SuperObjectClientBean.newInstance(sessionController,
                MetaDataCache.getClientBeanClassName(sessionController, classObject.getId()), new Hashtable());
        SuperObjectClientBeanDefinition def = prototype.getNewDefinition(sessionController);
        try {
            // If the definition class has a (SessionController, String) constructor, a fresh
            // definition is built for this class's name; otherwise the prototype's own definition
            // is used unchanged.
            return (SuperObjectClientBeanDefinition) def.getClass().getConstructor(new Class[] {SessionController.class, String.class})
                    .newInstance(new Object[] {sessionController, classObject.getName()});
        } catch (NoSuchMethodException e) {
            return def;
        }
    }

    /** The attribute values (upper-case key to AttributeValue) in the data types of the class. */
    private Hashtable getValues(ParserObject parserObject, ClassObjectClientBean classObject) throws Exception {
        // Effective attributes of the class, looked up below by upper-case name, so attribute
        // names in the import match case-insensitively.
        Hashtable classAttributes = classObject.getEffectiveAttributes();
        Hashtable values = new Hashtable();
        ParserObject.Attribute[] attributes = parserObject.getAttributes();
        for (int i = 0; i < attributes.length; i++) {
            String name = attributes[i].getName();
            AttributeObjectClientBean attributeObject = (AttributeObjectClientBean) classAttributes.get(name.toUpperCase());
            if (attributeObject == null) {
                throw new Exception("Unknown attribute " + name + " of class " + classObject.getName());
            }
            String dataType = attributeObject.getDataType();
            AttributeValue value;
            // A data type ending in "_ARRAY" takes the Value texts; an array attribute with no
            // Value elements becomes an empty array.
            if (dataType.endsWith("_ARRAY")) {
                value = AttributeValue.newAttributeValueObject(attributes[i].getValues() == null ? new String[0] : attributes[i].getValues());
            } else {
                // Scalar types convert the element text, with the optional format, in the
                // attribute's data type.
                value = AttributeValue.newAttributeValueObject(sessionController, name, dataType, attributes[i].getFormat(), attributes[i].getText());
            }
            // Keyed by upper-case name, so a repeated attribute in one object keeps only its last
            // value.
            values.put(name.toUpperCase(), value);
        }
        return values;
    }
}
