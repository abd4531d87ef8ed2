/*
 * Gives wiki pages their own repository class and supplies the definition used to create them.
 */
package valdator.desk4web.wiki.ejb.client.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A wiki page: a file whose content is the wiki text; WIKIMOUNTPOINT refers to its mount point.
 */
public class D4wWikiFileClientBean extends FileObjectClientBean implements Serializable {
    public static String CLASS_NAME = "D4WWIKIFILE";

    public static final String WIKIMOUNTPOINT_ATTRIBUTE = "WIKIMOUNTPOINT";

    /**
     * Returns a definition bound to CLASS_NAME, so objects created through it are wiki pages
     * rather than plain files.
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new D4wWikiFileClientBeanDefinition(sessionController);
    }
}
