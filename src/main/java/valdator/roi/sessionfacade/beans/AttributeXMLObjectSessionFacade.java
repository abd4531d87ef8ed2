/*
 * Reuses FileObjectSessionFacade's content handling, so create and update also write the content
 * stream, but builds new objects from an AttributeXMLObjectClientBeanDefinition.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AttributeXMLObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates the objects holding the extended attributes (XML) of an object.
 */
public class AttributeXMLObjectSessionFacade extends FileObjectSessionFacade {

    public AttributeXMLObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new AttributeXMLObjectClientBeanDefinition(sessionController));
    }
}
