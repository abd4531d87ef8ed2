/*
 * Converts web-service beans to and from DOM elements through JavaBeans introspection. read walks
 * an element recursively against a declared type: null marker, string, number or boolean, then
 * array, then bean. write mirrors that order, so a value written for a type reads back as the same
 * type. The class attribute carries subclasses across, and BEAN_PACKAGES limits which classes read
 * may create. Neither method keeps state, so both can be called from many requests at once.
 */
package valdator.ngos.dynawebservices.server.servlet;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The XML form of the web-service beans: a bean is an element whose child elements are its properties
 * (getter and setter pair) by name, an array holds one item element per entry, a string or number is
 * the element's text. A null property has no element, a null entry is an item with null="true". A
 * value of a subclass of the declared type names its class in the attribute class. Only the
 * web-service bean packages are created from XML.
 */
public class DynaWebservicesXml {

    /**
     * Matched as name prefixes by isBeanClass; the trailing dot keeps a package with a longer name
     * from matching.
     */
    private static final String[] BEAN_PACKAGES = { "valdator.agceptit.dynawebservices.client.",
        "valdator.ngos.dynawebservices.client.", "valdator.clientexecute.client." };

    /**
     * The value of the element as the declared type.
     */
    public static Object read(Element element, Class type) throws Exception {
        // The null marker is checked before the type, so it yields null for any declared type,
        // beans and arrays included.
        if ("true".equals(element.getAttribute("null"))) {
            return null;
        }
        if (type == String.class) {
            // String text is returned as it stands, without trimming, so surrounding whitespace is
            // kept.
            return element.getTextContent();
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            // Numbers and booleans are trimmed before conversion, so "  42 " for int reads as 42.
            String text = element.getTextContent().trim();
            if (type == boolean.class || type == Boolean.class) {
                // Only the exact lowercase words are accepted; "TRUE" or "1" throws rather than
                // reading as false.
                if (!text.equals("true") && !text.equals("false")) {
                    throw new IllegalArgumentException("not a boolean: " + element.getTagName() + "=" + text);
                }
                return Boolean.valueOf(text);
            }
            // Converts through the wrapper's static valueOf(String). For example, type int and
            // text "42" become Integer.valueOf("42"), and non-numeric text throws.
            return wrapper(type).getMethod("valueOf", new Class[] { String.class }).invoke(null, new Object[] { text });
        }
        if (type.isArray()) {
            // Two passes: the first counts child elements to size the array, the second fills it.
            // Text and whitespace between items is ignored, and item tag names are not checked.
            int count = 0;
            for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    count++;
                }
            }
            Object array = Array.newInstance(type.getComponentType(), count);
            int i = 0;
            for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Array.set(array, i++, read((Element) n, type.getComponentType()));
                }
            }
            return array;
        }
        Class beanClass = type;
        if (element.getAttribute("class").length() > 0) {
            // The named class is loaded without running its static initialiser. It must still pass
            // the type check and the package check before an instance is created.
            beanClass = Class.forName(element.getAttribute("class"), false, DynaWebservicesXml.class.getClassLoader());
            if (!type.isAssignableFrom(beanClass)) {
                throw new IllegalArgumentException(beanClass.getName() + " is not a " + type.getName());
            }
        }
        if (!isBeanClass(beanClass)) {
            throw new IllegalArgumentException("not a web service bean: " + beanClass.getName());
        }
        // Needs a public no-argument constructor. Properties that have no child element keep the
        // values set by that constructor.
        Object bean = beanClass.newInstance();
        PropertyDescriptor[] properties = Introspector.getBeanInfo(beanClass).getPropertyDescriptors();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                // Each child element is matched to a writable property by tag name. An unknown or
                // read-only name rejects the whole call instead of being skipped.
                PropertyDescriptor property = find(properties, ((Element) n).getTagName());
                if (property == null) {
                    throw new IllegalArgumentException("no property " + ((Element) n).getTagName() + " in " + beanClass.getName());
                }
                property.getWriteMethod().invoke(bean, new Object[] { read((Element) n, property.getPropertyType()) });
            }
        }
        return bean;
    }

    /**
     * Appends the value to the element: text, items or property elements.
     */
    public static void write(Document document, Element element, Object value, Class type) throws Exception {
        if (value == null) {
            // A null value becomes an empty element marked null="true", which read turns back into
            // null.
            element.setAttribute("null", "true");
        } else if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
            element.setTextContent(value.toString());
        } else if (value.getClass().isArray()) {
            int len = Array.getLength(value);
            for (int i = 0; i < len; i++) {
                Element item = document.createElement("item");
                write(document, item, Array.get(value, i), value.getClass().getComponentType());
                element.appendChild(item);
            }
        } else {
            // The class attribute is set only when the runtime class differs from the declared
            // type, which lets read create the subclass.
            if (value.getClass() != type) {
                element.setAttribute("class", value.getClass().getName());
            }
            PropertyDescriptor[] properties = Introspector.getBeanInfo(value.getClass()).getPropertyDescriptors();
            for (int i = 0; i < properties.length; i++) {
                // Only properties with both a getter and a setter are written, matching what read
                // can set back; getClass is left out because it has no setter.
                if (properties[i].getReadMethod() != null && properties[i].getWriteMethod() != null) {
                    Object propertyValue = properties[i].getReadMethod().invoke(value, new Object[0]);
                    // Null properties are left out entirely, so reading them back keeps the
                    // constructor default.
                    if (propertyValue != null) {
                        Element child = document.createElement(properties[i].getName());
                        write(document, child, propertyValue, properties[i].getPropertyType());
                        element.appendChild(child);
                    }
                }
            }
        }
    }

    private static boolean isBeanClass(Class beanClass) {
        for (int i = 0; i < BEAN_PACKAGES.length; i++) {
            if (beanClass.getName().startsWith(BEAN_PACKAGES[i])) {
                return true;
            }
        }
        return false;
    }

    private static PropertyDescriptor find(PropertyDescriptor[] properties, String name) {
        for (int i = 0; i < properties.length; i++) {
            // A property without a setter is treated as absent, which makes read reject its
            // element.
            if (properties[i].getName().equals(name) && properties[i].getWriteMethod() != null) {
                return properties[i];
            }
        }
        return null;
    }

    private static Class wrapper(Class type) {
        // Primitive types map to their wrappers so valueOf(String) can be looked up; any other
        // type, for example Integer.class, is returned unchanged.
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        }
        return type;
    }
}
