/*
 * Extends the file facade with nine settings, all null until their setter is called. They are a
 * file, media and link object definition, a relation definition for each of these, and a relation
 * class name for each. create and update are inherited unchanged from FileObjectSessionFacade.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates files that have files, media and links allocated to them; subclasses set
 * the definitions of those objects and of their relations.
 */
public class AllocationFileObjectSessionFacade extends FileObjectSessionFacade {

    /**
     * Definitions of the allocated object kinds; file, media and link each have their own
     * FileObjectClientBeanDefinition.
     */
    private FileObjectClientBeanDefinition fileDefinition = null;
    private FileObjectClientBeanDefinition mediaDefinition = null;
    private FileObjectClientBeanDefinition linkDefinition = null;
    /**
     * Definitions of the relations that join each allocated kind to the file, kept apart from the
     * class names below, which are plain strings.
     */
    private AllocationRelationObjectClientBeanDefinition fileRelationDefinition = null;
    private AllocationRelationObjectClientBeanDefinition mediaRelationDefinition = null;
    private AllocationRelationObjectClientBeanDefinition linkRelationDefinition = null;
    private String fileRelationClassName = null;
    private String mediaRelationClassName = null;
    private String linkRelationClassName = null;

    /**
     * Only passes the controller on, so the object definition stays the
     * FileObjectClientBeanDefinition set by FileObjectSessionFacade until a subclass replaces it.
     */
    public AllocationFileObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
    }

    public void setFileDefinition(FileObjectClientBeanDefinition fileDefinition) {
        this.fileDefinition = fileDefinition;
    }

    public void setMediaDefinition(FileObjectClientBeanDefinition mediaDefinition) {
        this.mediaDefinition = mediaDefinition;
    }

    public void setLinkDefinition(FileObjectClientBeanDefinition linkDefinition) {
        this.linkDefinition = linkDefinition;
    }

    public void setFileRelationDefinition(AllocationRelationObjectClientBeanDefinition fileRelationDefinition) {
        this.fileRelationDefinition = fileRelationDefinition;
    }

    public void setMediaRelationDefinition(AllocationRelationObjectClientBeanDefinition mediaRelationDefinition) {
        this.mediaRelationDefinition = mediaRelationDefinition;
    }

    public void setLinkRelationDefinition(AllocationRelationObjectClientBeanDefinition linkRelationDefinition) {
        this.linkRelationDefinition = linkRelationDefinition;
    }

    public void setFileRelationClassName(String fileRelationClassName) {
        this.fileRelationClassName = fileRelationClassName;
    }

    public void setMediaRelationClassName(String mediaRelationClassName) {
        this.mediaRelationClassName = mediaRelationClassName;
    }

    public void setLinkRelationClassName(String linkRelationClassName) {
        this.linkRelationClassName = linkRelationClassName;
    }
}
