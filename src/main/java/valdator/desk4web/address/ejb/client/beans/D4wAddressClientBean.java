package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

import java.io.Serializable;
import java.util.Vector;

/**
 * Folder object for one address. Data, email, link and phone entries live in a separate container
 * object, and an address without its own entries falls back to those of its parent addresses.
 */
public class D4wAddressClientBean extends valdator.roi.ejb.client.beans.FolderObjectClientBean implements Serializable
{
  public static String CLASS_NAME = "D4WADDRESS";
  // Attribute- and Collectionnames
  public static final String ADDITIONALNAME1_ATTRIBUTE = "ADDITIONALNAME1";
  public static final String ADDITIONALNAME2_ATTRIBUTE = "ADDITIONALNAME2";
  public static final String CUSTOMERNUMBER_ATTRIBUTE = "CUSTOMERNUMBER";
  public static final String SALESTAXIDENTIFICATIONNUMBER_ATTRIBUTE = "SALESTAXIDENTIFICATIONNUMBER";
  public static final String TAXNUMBER_ATTRIBUTE = "TAXNUMBER";
  public static final String D4WADDRESSCONTAINER_ATTRIBUTE = "D4WADDRESSCONTAINER";
  // lazily loaded class of FolderObjectSessionFacade
  static Class folderObjectSessionFacadeClass;

  /**
   * returns a new definition for this class
   */
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sc) throws Exception {
    // New definitions use the class name D4WADDRESS.
    return new D4wAddressClientBeanDefinition(sc);
  }
  
  /**
   * set the attribute
   */
  public void setAdditionalName1(String value) throws Exception {
    setAttribute(ADDITIONALNAME1_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  /**
   * set the attribute
   */
  public void setAdditionalName2(String value) throws Exception {
    setAttribute(ADDITIONALNAME2_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  /**
   * set the attribute
   */
  public void setCustomerNumber(String value) throws Exception {
    setAttribute(CUSTOMERNUMBER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  /**
   * set the attribute
   */
  public void setSalesTaxIdentificationNumber(String value) throws Exception {
    setAttribute(SALESTAXIDENTIFICATIONNUMBER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  /**
   * set the attribute
   */
  public void setTaxNumber(String value) throws Exception {
    setAttribute(TAXNUMBER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  /**
   * set the attribute
   */
  public void setD4wAddressContainer(GlobalObjectClientBean value) throws Exception {
    // Any GlobalObjectClientBean is accepted here, but getD4wAddressContainer casts the stored
    // object, so it must be a D4wAddressContainerClientBean.
    setAttribute(D4WADDRESSCONTAINER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  /**
   * returns the attribute
   */
  public String getAdditionalName1() throws Exception {
    return getAttribute(ADDITIONALNAME1_ATTRIBUTE).getString();
  }

  /**
   * returns the attribute
   */
  public String getAdditionalName2() throws Exception {
    return getAttribute(ADDITIONALNAME2_ATTRIBUTE).getString();
  }

  /**
   * returns the attribute
   */
  public String getCustomerNumber() throws Exception {
    return getAttribute(CUSTOMERNUMBER_ATTRIBUTE).getString();
  }

  /**
   * returns the attribute
   */
  public String getSalesTaxIdentificationNumber() throws Exception {
    return getAttribute(SALESTAXIDENTIFICATIONNUMBER_ATTRIBUTE).getString();
  }

  /**
   * returns the attribute
   */
  public String getTaxNumber() throws Exception {
    return getAttribute(TAXNUMBER_ATTRIBUTE).getString();
  }

  /**
   * returns the attribute
   */
  public D4wAddressContainerClientBean getD4wAddressContainer() throws Exception {
    // Throws ClassCastException if the container attribute refers to an object of another type.
    return (D4wAddressContainerClientBean)getAttribute(D4WADDRESSCONTAINER_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
  }
  
  /**
   * returns the D4wAddressDataClientBean for this D4wAddress
   */
  public D4wAddressDataClientBean getD4wAddressData() throws Exception
  {
  	D4wAddressDataClientBean data = null;
  	// Each call reads the attribute and resolves the container again.
  	if (getD4wAddressContainer() != null)
  		data = getD4wAddressContainer().getD4wAddressData();
  	if (data == null)
  	{
  		// Address has no D4WAddressData. Check if there is a D4WAddressData in a parent address.
  		FolderObjectClientBean[] allParents = getParents();
  		if (allParents != null)
  		{
  			int len = allParents.length;
  			// Parents are tried in array order, and the first one that yields data wins.
  			for (int i = 0; i < len; i++)
  			{
  				if (allParents[i] == null)
  					continue;
  				// Parents that are not addresses, such as plain folders, are skipped.
  				if (!(allParents[i] instanceof D4wAddressClientBean))
  					continue;
  				
  				D4wAddressClientBean address = (D4wAddressClientBean) allParents[i];
  				// Recursive, so this also searches the parent's own ancestors.
  				data = address.getD4wAddressData();
  				if (data != null)
  				{
  					// Data taken from a parent is marked read only. Data from this address's own
  					// container is returned as it is.
  					data.setReadOnly(true);
  					return data;
  				}
  			}
  		}
  	}
  	return data;
  }

  /**
   * returns the D4wAddressEmailClientBean Objects of this D4wAddress's container
   * @param emailType the email type
   * @param defaultOnly only the default entries
   */
  public D4wAddressEmailClientBean[] getMyD4wAddressEmail(String emailType, boolean defaultOnly) throws Exception
  {
  	D4wAddressEmailClientBean[] email = null;
  	if (getD4wAddressContainer() != null)
  		email = getD4wAddressContainer().getMyD4wAddressEmail(emailType, defaultOnly); 		
  	return email;
  }

  /**
   * returns the D4wAddressEmailClientBean Objects of this D4wAddress and its parent addresses
   * (parents marked read only). If defaultOnly is true, parents are only searched
   * when this address has none, and the search stops at the first parent with results.
   * @param emailType the email type
   * @param defaultOnly only the default entries
   */
  public D4wAddressEmailClientBean[] getAllD4wAddressEmail(String emailType, boolean defaultOnly) throws Exception {
    D4wAddressEmailClientBean[] email = null;
    Vector vEmail = new Vector();
    email = getMyD4wAddressEmail(emailType, defaultOnly);
    D4wAddressContainerClientBean.fillArrayToVector(email, vEmail);
    // && binds tighter than ||, so parents are searched when defaultOnly is false, or when this
    // address returned null. An empty but non-null array still stops the parent search in
    // defaultOnly mode.
    if (defaultOnly == false || defaultOnly && email == null) {
      email = null;
      FolderObjectClientBean[] allParents = getParents();
      if (allParents != null) {
        int len = allParents.length;
        for (int i = 0; i < len; i++) {
          if (allParents[i] == null)
            continue;
          if (!(allParents[i] instanceof D4wAddressClientBean))
            continue;
          D4wAddressClientBean address = (D4wAddressClientBean)allParents[i];
          // The recursive call already includes that parent's own ancestors.
          email = address.getAllD4wAddressEmail(emailType,defaultOnly);
          if (email != null) {
            int len1 = email.length;
            for (int j = 0; j < len1; j++)
              email[j].setReadOnly(true); 
            D4wAddressContainerClientBean.fillArrayToVector(email, vEmail);
            // In defaultOnly mode the first parent with results ends the search.
            if (defaultOnly && email != null)
              break;
            email = null;
          }
        } 
      } 
    } 
    return D4wAddressContainerClientBean.createD4wAddressEmailArrayFromVector(vEmail);
  }
  
  /**
   * returns the D4wAddressLinkClientBean Objects of this D4wAddress's container
   * @param defaultOnly only the default entries
   */
  public D4wAddressLinkClientBean[] getMyD4wAddressLink(boolean defaultOnly) throws Exception
  {
  	D4wAddressLinkClientBean[] link = null;
  	if (getD4wAddressContainer() != null)
  		link = getD4wAddressContainer().getMyD4wAddressLink(defaultOnly); 		
  	return link;
  }
 
  /**
   * returns the D4wAddressLinkClientBean Objects of this D4wAddress and its parent addresses
   * (parents marked read only). If defaultOnly is true, parents are only searched
   * when this address has none, and the search stops at the first parent with results.
   * @param defaultOnly only the default entries
   */
  public D4wAddressLinkClientBean[] getAllD4wAddressLink(boolean defaultOnly) throws Exception {
    D4wAddressLinkClientBean[] link = null;
    Vector vLink = new Vector();
    link = getMyD4wAddressLink(defaultOnly);
    D4wAddressContainerClientBean.fillArrayToVector(link, vLink);
    // Same rule as for email: parents are searched unless defaultOnly is true and this address
    // returned a non-null array.
    if (defaultOnly == false || defaultOnly && link == null) {
      link = null;
      FolderObjectClientBean[] allParents = getParents();
      if (allParents != null) {
        int len = allParents.length;
        for (int i = 0; i < len; i++) {
          if (allParents[i] == null)
            continue;
          if (!(allParents[i] instanceof D4wAddressClientBean))
            continue;
          D4wAddressClientBean address = (D4wAddressClientBean)allParents[i];
          link = address.getAllD4wAddressLink(defaultOnly);
          if (link != null) {
            int len1 = link.length;
            for (int j = 0; j < len1; j++)
              link[j].setReadOnly(true); 
            D4wAddressContainerClientBean.fillArrayToVector(link, vLink);
            if (defaultOnly && link != null)
              break;
            link = null;
          }
        } 
      } 
    } 
    return D4wAddressContainerClientBean.createD4wAddressLinkArrayFromVector(vLink);
  }
  
  /**
   * returns the D4wAddressPhoneClientBean Objects of this D4wAddress's container
   * @param phoneType the phone type
   * @param defaultOnly only the default entries
   */
  public D4wAddressPhoneClientBean[] getMyD4wAddressPhone(String phoneType, boolean defaultOnly) throws Exception
  {
  	D4wAddressPhoneClientBean[] phone = null;
  	if (getD4wAddressContainer() != null)
  		phone = getD4wAddressContainer().getMyD4wAddressPhone(phoneType, defaultOnly); 		
  	return phone;
  }

  /**
   * returns the D4wAddressPhoneClientBean Objects of this D4wAddress and its parent addresses
   * (parents marked read only). If defaultOnly is true, parents are only searched
   * when this address has none, and the search stops at the first parent with results.
   * @param phoneType the phone type
   * @param defaultOnly only the default entries
   */
  public D4wAddressPhoneClientBean[] getAllD4wAddressPhone(String phoneType, boolean defaultOnly) throws Exception {
    D4wAddressPhoneClientBean[] phone = null;
    Vector vPhone = new Vector();
    phone = getMyD4wAddressPhone(phoneType, defaultOnly);
    D4wAddressContainerClientBean.fillArrayToVector(phone, vPhone);
    // Same rule as for email: parents are searched unless defaultOnly is true and this address
    // returned a non-null array.
    if (defaultOnly == false || defaultOnly && phone == null) {
      phone = null;
      FolderObjectClientBean[] allParents = getParents();
      if (allParents != null) {
        int len = allParents.length;
        for (int i = 0; i < len; i++) {
          if (allParents[i] == null)
            continue;
          if (!(allParents[i] instanceof D4wAddressClientBean))
            continue;
          D4wAddressClientBean address = (D4wAddressClientBean)allParents[i];
          phone = address.getAllD4wAddressPhone(phoneType, defaultOnly);
          if (phone != null) {
            int len1 = phone.length;
            for (int j = 0; j < len1; j++)
              phone[j].setReadOnly(true); 
            D4wAddressContainerClientBean.fillArrayToVector(phone, vPhone);
            if (defaultOnly && phone != null)
              break;
            phone = null;
          }
        } 
      } 
    } 
    return D4wAddressContainerClientBean.createD4wAddressPhoneArrayFromVector(vPhone);
  }
  
  /**
   * {@inheritDoc}
   */
  public SuperObjectClientBeanDefinition getFolderObjectCreateDefinition(SessionController sessionController, GlobalObjectSessionFacade folderObjectSessionFacade) throws Exception {
  	// only a FolderObjectSessionFacade gets a folder create definition
  	if (folderObjectSessionFacade.getClass().getName().equals((folderObjectSessionFacadeClass == null ? (folderObjectSessionFacadeClass = loadClass("valdator.roi.sessionfacade.beans.FolderObjectSessionFacade")) : folderObjectSessionFacadeClass).getName()))
  		return new D4wAddressFolderClientBeanDefinition(sessionController);
  	else
  		return null;
	}
  /**
   * {@inheritDoc}
   */
  public SuperObjectClientBeanDefinition getFolderRelationObjectCreateDefinition(SessionController sessionController) throws Exception {
		return new D4wAddressFolderRelationClientBeanDefinition(sessionController);
	}
  
	/**
	 * {@inheritDoc}
	 */
  public SuperObjectClientBeanDefinition getCreateDefinition(SessionController sessionController, ClassObjectClientBean classobj, 
  		GlobalObjectClientBean parent, GlobalObjectClientBeanDefinition parentdefinition) throws Exception {
  	// Class names compare case-insensitively. Every class other than the folder class yields no
  	// definition.
  	if (classobj.getName().equalsIgnoreCase(FolderObjectClientBean.CLASS_NAME))
  		return new D4wAddressFolderClientBeanDefinition(sessionController);
  	else
  		return null;
  }

  /**
   * disable copy 
   */
  public SuperObjectClientBean copy(SuperObjectClientBeanDefinition definition) throws Exception {
    // Every copy request is reported as NotAllowed, and no copy is ever created here.
    ExceptionUtils.handleException("'copy' is not allowed in D4wAddress.", "valdator.roi.remote.exception.NotAllowed", 20);
    return null;
  }

	/**
	 * {@inheritDoc}
	 */
	public String getXml() throws Exception 
	{
		StringBuffer sb = new StringBuffer(); 
		// Base XML comes first and the end tag is appended last, so the sections below must stay
		// between them.
		sb.append(super.getXml(false));
		// Add AddressData
		D4wAddressDataClientBean data = getD4wAddressData();
		// Each section is always written, even when empty, so the output always has all four
		// elements.
		sb.append("<ADDRESSDATA>\n");
		if (data != null)
		{
			sb.append(data.getXml());
		}
		sb.append("</ADDRESSDATA>\n");
		// Add AddressEmail
		D4wAddressEmailClientBean[] emails = getAllD4wAddressEmail(null, false);
		sb.append("<ADDRESSEMAIL>\n");
		if (emails != null)
		{
			int len = emails.length;
			for (int i = 0; i < len; i++)
			{
				sb.append(emails[i].getXml());
			}
		}
		sb.append("</ADDRESSEMAIL>\n");
		// Add AddressPhone
		D4wAddressPhoneClientBean[] phones = getAllD4wAddressPhone(null, false);
		sb.append("<ADDRESSPHONE>\n");
		if (phones != null)
		{
			int len = phones.length;
			for (int i = 0; i < len; i++)
			{
				sb.append(phones[i].getXml());
			}
		}
		sb.append("</ADDRESSPHONE>\n");
		// Add AddressLink
		D4wAddressLinkClientBean[] link = getAllD4wAddressLink(false);
		sb.append("<ADDRESSLINK>\n");
		if (link != null)
		{
			int len = link.length;
			for (int i = 0; i < len; i++)
			{
				sb.append(link[i].getXml());
			}
		}
		sb.append("</ADDRESSLINK>\n");					
		// no further childs
		if (!globalObjectOnly)
		{
		}
		sb.append(this.getXMLEndTag(this.sessionController));
		return sb.toString();
	}

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need not
   * declare it. Only the message is kept, not the cause.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    } 
  }
}
