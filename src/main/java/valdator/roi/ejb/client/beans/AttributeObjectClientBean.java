/*
 * Client view of one attribute definition of a repository class. It reads the data type, the
 * declared length and the database column name of that attribute from the attributes named by its
 * key constants. Changes go through the plain base definition.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of an attribute of a repository class.
 */
public class AttributeObjectClientBean extends DataBaseObjectClientBean implements Serializable {

    public static String CLASS_NAME = "ATTRIBUTEOBJECT";
    public static String DESCRIPTION_ATTRIBUTE = "DESCRIPTION";
    public static String CLASS_ATTRIBUTE = "CLASS";
    public static String DATATYPE_ATTRIBUTE = "DATATYPE";
    public static String DATALENGTH_ATTRIBUTE = "DATALENGTH";
    public static String DATABASEOBJECTNAME_ATTRIBUTE = "DATABASEOBJECTNAME";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        // The base definition class is used directly with ATTRIBUTEOBJECT, so no typed setters
        // exist for these fields.
        return new SuperObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    /**
     * STRING, CISTRING, LONGTEXT, LONG, BOOLEAN, INTEGER, DOUBLE, DATE, GLOBALOBJECT,
     * INTERNALOBJECT, DATABASEOBJECT, DIRECTORYOBJECT or one of these with _ARRAY.
     */
    public String getDataType() throws Exception {
        return getAttribute(DATATYPE_ATTRIBUTE).getString();
    }

    public int getDataLength() throws Exception {
        // Read as an int through getInteger, unlike the long values read elsewhere in this
        // package.
        return getAttribute(DATALENGTH_ATTRIBUTE).getInteger();
    }

    /**
     * The column name of the attribute in its class table.
     */
    public String getDataBaseObjectName() throws Exception {
        return getAttribute(DATABASEOBJECTNAME_ATTRIBUTE).getString();
    }
}
