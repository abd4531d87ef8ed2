/*
 * Definition used to create or update wiki mount points. It is built for the mount point class
 * name, or for any other name given, and offers setters for the template and style attributes
 * under the same attribute names the client bean reads.
 */
package valdator.desk4web.wiki.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class D4wWikiMountPointClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable {
    
    public D4wWikiMountPointClientBeanDefinition(SessionController sessionController) throws Exception{
        super(sessionController, D4wWikiMountPointClientBean.CLASS_NAME);
    }
    
    /**
     * This lets the class name be chosen by the caller instead of the fixed mount point class.
     */
    public D4wWikiMountPointClientBeanDefinition(SessionController sessionController, String className) throws Exception{
        super(sessionController, className);
    }

    /**
     * This writes the same WIKITEMPLATE attribute that D4wWikiMountPointClientBean.getWikiTemplate
     * reads back.
     */
    public void setWikiTemplate(String value) throws Exception {
        setAttribute(D4wWikiMountPointClientBean.WIKITEMPLATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    
    public void setWikiStyle(String value) throws Exception {
        setAttribute(D4wWikiMountPointClientBean.WIKISTYLE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
}
