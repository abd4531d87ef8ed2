/*
 * Client-side view of a wiki mount point, the folder that forms the root of a wiki space. It reads
 * and writes the template and style attributes, and gives its own definitions so that objects
 * created beneath it become wiki folders, wiki files and wiki folder path relations.
 * getCreateDefinition picks between folder and file by class name or by the given object's type,
 * and returns null for copies. getDisplayName prefers the description over the name.
 */
package valdator.desk4web.wiki.ejb.client.beans;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

import java.io.Serializable;

public class D4wWikiMountPointClientBean extends FolderObjectClientBean implements Serializable {
    /**
     * D4wWikiMountPointClientBeanDefinition passes this class name to its base constructor, so
     * both types refer to the same stored class.
     */
    public static String CLASS_NAME = "D4WWIKIMOUNTPOINT";

    public static final String WIKITEMPLATE_ATTRIBUTE = "WIKITEMPLATE";
    public static final String WIKISTYLE_ATTRIBUTE = "WIKISTYLE";

    /**
     * Updates built from this definition keep the mount point class, which is why the callbacks
     * can update items through getNewDefinition.
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception{
        return new D4wWikiMountPointClientBeanDefinition(sessionController);
    }

    public void setWikiTemplate(String value) throws Exception{
        setAttribute(WIKITEMPLATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setWikiStyle(String value) throws Exception{
        setAttribute(WIKISTYLE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * This reads the same attribute that setWikiTemplate and the definition's setWikiTemplate
     * write.
     */
    public String getWikiTemplate() throws Exception{
        return getAttribute(WIKITEMPLATE_ATTRIBUTE).getString();
    }

    public String getWikiStyle() throws Exception{
        return getAttribute(WIKISTYLE_ATTRIBUTE).getString();
    }

    /**
     * Returns a new {@link D4wWikiFolderClientBeanDefinition} for creating a wiki folder
     * below this mount point. The given facade is not used.
     *
     * @param sessionController
     *            the session controller
     * @param facade
     *            ignored
     * @return a {@link D4wWikiFolderClientBeanDefinition}
     * @throws Exception
     */
    public SuperObjectClientBeanDefinition getFolderObjectCreateDefinition(SessionController sessionController, GlobalObjectSessionFacade facade) throws Exception{
        return new D4wWikiFolderClientBeanDefinition(sessionController);
    }

    /**
     * Files created under a mount point become wiki files, and WIKIMOUNTPOINT is then filled in by
     * the callbacks when they are added.
     */
    public SuperObjectClientBeanDefinition getFileObjectCreateDefinition(SessionController sessionController) throws Exception{
        return new D4wWikiFileClientBeanDefinition(sessionController);
    }

    public SuperObjectClientBeanDefinition getFolderRelationObjectCreateDefinition(SessionController sessionController) throws Exception{
        return new D4wWikiFolderPathRelationClientBeanDefinition(sessionController);
    }

    /**
     * holt eine Definition mit eigenen D4w... GlobalObjects
     */
    public SuperObjectClientBeanDefinition getCreateDefinition(SessionController sessionController, ClassObjectClientBean co, GlobalObjectClientBeanDefinition def) throws Exception{
        // Because the object passed on is null, only the class name of co decides the result.
        return getCreateDefinition(sessionController, co, null, def);
    }

    public SuperObjectClientBeanDefinition getCreateDefinition(SessionController sessionController, ClassObjectClientBean co, GlobalObjectClientBean gocb, GlobalObjectClientBeanDefinition def) throws Exception{
        // A copy gets no definition from here, and neither does a class other than the folder or
        // file class.
        if (def==null || def.getSystemOption("CopySuperObjectClientBean")==null){
            // The class name is compared ignoring case and tested before the object type. For
            // example, co named after the folder class gives a folder definition even when gocb is
            // a wiki file.
            if (co.getName().equalsIgnoreCase(FolderObjectClientBean.CLASS_NAME) || (gocb!=null && gocb instanceof D4wWikiFolderClientBean)){
                return getFolderObjectCreateDefinition(sessionController, null);
            }
            else if (co.getName().equalsIgnoreCase(FileObjectClientBean.CLASS_NAME) || (gocb!=null && gocb instanceof D4wWikiFileClientBean)){
                return getFileObjectCreateDefinition(sessionController);
            }
        }
        // Null tells the caller that this mount point supplies no definition of its own for this
        // case.
        return null;
    }

    /**
     * This method returns the display name of the wikispace.
     * <p>
     * It is the description, if one is set, otherwise the name.
     * </p>
     * @return The display name
     * @throws Exception
     */
    public String getDisplayName() throws Exception{
        String dName = getDescription();
        // An empty description falls back to the name, but a description of one space has length 1
        // and is returned as it is.
        if (dName != null && dName.length() > 0) return dName;
        return getName();
    }
}
