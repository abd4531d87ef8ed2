/*
 * One node of the parsed import tree: RoiXMLParser fills it through the setters and add methods,
 * and CreateRoiObjectsFromParseObject reads it through the getters. Attributes and nested objects
 * keep the order in which they were added. The array getters build a new array on each call, so
 * changing a returned array does not change the node.
 */
package valdator.roi.parser.common;

import java.util.Vector;

/**
 * The objects, attributes and relations read from an object-import XML by RoiXMLParser: one
 * object element with its attributes, content and the objects nested in it. The root of a parse
 * has no class, only nested objects.
 */
public class ParserObject {

    /** An Attribute element: text, or the texts of its Value elements for an array. */
    public static class Attribute {
        /**
         * Name as written in the import; matched to the class attributes case-insensitively.
         */
        private String name = null;
        /**
         * Optional format for reading the text, e.g. for dates; null when the element has none.
         */
        private String format = null;
        private String text = null;
        /**
         * Null when the element has no Value children; array attributes then read as an empty
         * array.
         */
        private String[] values = null;

        public Attribute(String name, String format, String text, String[] values) {
            this.name = name;
            this.format = format;
            this.text = text;
            this.values = values;
        }

        public String getName() {
            return name;
        }

        public String getFormat() {
            return format;
        }

        public String getText() {
            return text;
        }

        public String[] getValues() {
            return values;
        }
    }

    /**
     * Empty or null on the root node, which only holds the top-level objects.
     */
    private String className = null;
    private String name = null;
    private String path = null;
    private String acl = null;
    /**
     * Names the attribute used to find an existing internal object to update.
     */
    private String key = null;
    private String content = null;
    /**
     * Both lists start empty and non-null, so a node without attributes or nested objects yields
     * empty arrays, never null.
     */
    private Vector attributes = new Vector();
    private Vector children = new Vector();

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The folder of a top-level object: absolute, or relative to the import folder. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The name of the object's ACL. */
    public String getAcl() {
        return acl;
    }

    public void setAcl(String acl) {
        this.acl = acl;
    }

    /** For internal objects: the attribute that finds an existing object to update. */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The content of a file object, or null. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Attribute[] getAttributes() {
        // The array is sized exactly, so toArray fills and returns this new array.
        return (Attribute[]) attributes.toArray(new Attribute[attributes.size()]);
    }

    public void addAttribute(Attribute attribute) {
        attributes.addElement(attribute);
    }

    /** The objects nested in this one (the items of a folder). */
    public ParserObject[] getChildren() {
        return (ParserObject[]) children.toArray(new ParserObject[children.size()]);
    }

    public void addChild(ParserObject child) {
        children.addElement(child);
    }
}
