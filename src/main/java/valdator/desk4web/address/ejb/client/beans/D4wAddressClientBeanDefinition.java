package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Attribute holder for creating an address. It writes the same attribute names as
 * D4wAddressClientBean, so both stay in sync.
 */
public class D4wAddressClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable
{
  public D4wAddressClientBeanDefinition(SessionController sc) throws Exception
  {
		super(sc, D4wAddressClientBean.CLASS_NAME);
  }

  /**
   * Lets another class name be used with the same address setters.
   */
  public D4wAddressClientBeanDefinition(SessionController sc, String classname) throws Exception
  {
	  super(sc, classname);
  }

  /**
   * Sets the value attribute.
   * @param value The new value for attribute.
   */
  public void setAdditionalName1(String value) throws Exception
  {
    setAttribute(D4wAddressClientBean.ADDITIONALNAME1_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

    /**
     * Sets the value attribute.
     * @param value The new value for attribute.
     */
    public void setAdditionalName2(String value) throws Exception
    {
    setAttribute(D4wAddressClientBean.ADDITIONALNAME2_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * Sets the value attribute.
     * @param value The new value for attribute.
     */
    public void setCustomerNumber(String value) throws Exception
    {
    setAttribute(D4wAddressClientBean.CUSTOMERNUMBER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * Sets the value attribute.
     * @param value The new value for attribute.
     */
    public void setSalesTaxIdentificationNumber(String value) throws Exception
    {
    setAttribute(D4wAddressClientBean.SALESTAXIDENTIFICATIONNUMBER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * Sets the value attribute.
     * @param value The new value for attribute.
     */
    public void setTaxNumber(String value) throws Exception
    {
    setAttribute(D4wAddressClientBean.TAXNUMBER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * Sets the value attribute.
     * @param value The new value for attribute.
     */
    public void setD4wAddressContainer(GlobalObjectClientBean value) throws Exception
    {
    // Accepts any GlobalObjectClientBean, but D4wAddressClientBean.getD4wAddressContainer casts
    // the value, so store a D4wAddressContainerClientBean.
    setAttribute(D4wAddressClientBean.D4WADDRESSCONTAINER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
}
