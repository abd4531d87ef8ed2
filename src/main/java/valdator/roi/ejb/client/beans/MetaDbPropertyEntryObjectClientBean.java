/*
 * Client bean for METADBPROPERTYENTRYOBJECT, derived from the file bean. New definitions are
 * FileObjectClientBeanDefinitions with this class name, so they can carry a content stream. The
 * getters read the entry type as a long and the string or string-array value from their
 * attributes.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * MetaDb entry: a string, string array, content or encrypted value.
 */
public class MetaDbPropertyEntryObjectClientBean extends FileObjectClientBean implements Serializable {

    public static String CLASS_NAME = "METADBPROPERTYENTRYOBJECT";
    public static String ENTRYDATATYPE_ATTRIBUTE = "ENTRYDATATYPE";
    public static String STRINGVALUE_ATTRIBUTE = "STRINGVALUE";
    public static String STRINGARRAYVALUE_ATTRIBUTE = "STRINGARRAYVALUE";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new FileObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    /**
     * 1 string, 64 string array, 4096 content, 8192 encrypted value.
     */
    public long getEntryDataType() throws Exception {
        return getAttribute(ENTRYDATATYPE_ATTRIBUTE).getLong();
    }

    public String getStringValue() throws Exception {
        return getAttribute(STRINGVALUE_ATTRIBUTE).getString();
    }

    public String[] getStringArrayValue() throws Exception {
        // Unlike the plain string getter, this conversion needs the bean's sessionController,
        // which is passed to getStringArrayObject.
        return getAttribute(STRINGARRAYVALUE_ATTRIBUTE).getStringArrayObject(sessionController);
    }
}
