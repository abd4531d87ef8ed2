/*
 * Collects the attribute values for a new relation: its left and right objects, sort sequence,
 * name and filter settings. Keys come from RelationObjectClientBean constants, so the bean and the
 * definition agree on names. The left and right getters turn stored references back into beans
 * through sessionController.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

public class RelationObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable
{
	
	/**
	 * Uses RelationObjectClientBean.CLASS_NAME as the class name. The second constructor lets
	 * relation subclasses supply their own name.
	 */
	public RelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController,RelationObjectClientBean.CLASS_NAME);
	}
	public RelationObjectClientBeanDefinition(SessionController sessionController,String className) throws Exception
	{
		super(sessionController,className);
	}
	
	public void setLeftObject(GlobalObjectClientBean go) throws Exception
	{
		setAttribute(RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,AttributeValue.newAttributeValueObject(go));
	}
	public void setRightObject(GlobalObjectClientBean go) throws Exception
	{
		setAttribute(RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE,AttributeValue.newAttributeValueObject(go));
	}
	public void setSortSequence(Long value) throws Exception
	{
		setAttribute(RelationObjectClientBean.SORTSEQUENCE_ATTRIBUTE,AttributeValue.newAttributeValueObject(value));
	}
	public void setName(String value) throws Exception
	{
		setAttribute(RelationObjectClientBean.NAME_ATTRIBUTE,AttributeValue.newAttributeValueObject(value));
	}
	public void setFilterFlag(boolean value) throws Exception
	{
		setAttribute(RelationObjectClientBean.FILTERFLAG_ATTRIBUTE,AttributeValue.newAttributeValueObject(value));
	}
	public void setFilterDate(Date value) throws Exception
	{
		setAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE,AttributeValue.newAttributeValueObject(value));
	}
	
		
	/**
	 * Resolves the stored reference with this definition's sessionController, which works before
	 * any relation bean exists.
	 */
	public GlobalObjectClientBean getLeftObject() throws Exception
	{
		return getAttribute(RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}
	public GlobalObjectClientBean getRightObject() throws Exception
	{
		return getAttribute(RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}
}
