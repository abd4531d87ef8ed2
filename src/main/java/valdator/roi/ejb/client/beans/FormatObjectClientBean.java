/*
 * Client bean for FORMATOBJECT, an internal object that describes a content format. Each getter
 * reads one attribute through the inherited getAttribute and converts it, with getBoolean for
 * ISINDEXED and getString for the others, so every call goes through getAttribute again. New
 * definitions are generic InternalObjectClientBeanDefinitions with this class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Content format: file extension, mime type and content table.
 */
public class FormatObjectClientBean extends InternalObjectClientBean implements Serializable {

    public static String CLASS_NAME = "FORMATOBJECT";
    public static String NAME_ATTRIBUTE = "NAME";
    public static String EXTENSION_ATTRIBUTE = "EXTENSION";
    public static String MIMETYPE_ATTRIBUTE = "MIMETYPE";
    public static String TABLENAME_ATTRIBUTE = "TABLENAME";
    public static String ISINDEXED_ATTRIBUTE = "ISINDEXED";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new InternalObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    public String getName() throws Exception {
        return getAttribute(NAME_ATTRIBUTE).getString();
    }

    public String getExtension() throws Exception {
        return getAttribute(EXTENSION_ATTRIBUTE).getString();
    }

    public String getMimeType() throws Exception {
        return getAttribute(MIMETYPE_ATTRIBUTE).getString();
    }

    /**
     * The table that holds the content blocks of this format.
     */
    public String getTableName() throws Exception {
        // Returns only the name as a string; this bean never accesses that table itself.
        return getAttribute(TABLENAME_ATTRIBUTE).getString();
    }

    /**
     * Whether contents of this format go into the text index.
     */
    public boolean getIsIndexed() throws Exception {
        return getAttribute(ISINDEXED_ATTRIBUTE).getBoolean();
    }
}
