/*
 * XML attribute file bean that stores a DTD object reference as the "DTDOBJECT" attribute, creates
 * its own definition type and reports that it supports no preview.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class AttributeXMLObjectClientBean extends FileObjectClientBean implements Serializable
{
	public static String CLASS_NAME = "ATTRIBUTEXMLOBJECT";
	final public static String DTDOBJECT_ATTRIBUTE = "DTDOBJECT";

	public valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new AttributeXMLObjectClientBeanDefinition(sessionController);
	}

	/**
	 * Set the DTDObject.
	 */
	public void setDTDObject(GlobalObjectClientBean value) throws Exception
	{
		setAttribute(DTDOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * Get the DTDObject.
	 */
	public GlobalObjectClientBean getDTDObject() throws Exception
	{
		// The attribute value is turned back into a global object bean using this bean's session
		// controller.
		return getAttribute(DTDOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	public boolean supportsPreview()
	{
		// Always false for this file type.
		return false;
	}
}
