/*
 * Client-side bean for a reminder of class D4WAPPCALENDARREMINDER. It links a user appointment
 * entry, stored under APPCALENDARUSERAPP, to the reminder's date, stored under REMINDERDATE. It
 * returns true from noEventAssistance and adds no searchable text to the full-text index.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**  
 * ReminderDefinition ClientBean
 * 
 */
public class D4wAppCalendarReminderClientBean extends GlobalObjectClientBean implements Serializable {

	public static String CLASS_NAME = "D4WAPPCALENDARREMINDER";

  	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception{
		return new D4wAppCalendarReminderClientBeanDefinition(sessionController);
	}
  	    
  	/**
  	 * Attribute keys used by the setter and getter pairs below; each getter reads the key its
  	 * setter wrote.
  	 */
  	public static final String APPCALENDARUSERAPP_ATTRIBUTE = "APPCALENDARUSERAPP";
  	public static final String REMINDERDATE_ATTRIBUTE = "REMINDERDATE";
  	
  	public void setAppCalendarUserApp(GlobalObjectClientBean value) throws Exception { setAttribute(APPCALENDARUSERAPP_ATTRIBUTE,AttributeValue.newAttributeValueObject(value)); }
  	public void setReminderDate(java.util.Date value)              throws Exception { setAttribute(REMINDERDATE_ATTRIBUTE,AttributeValue.newAttributeValueObject(value)); }

  	/**
  	 * The stored reference is resolved through the inherited sessionController, so the returned
  	 * bean is looked up rather than kept inside this object.
  	 */
  	public GlobalObjectClientBean getAppCalendarUserApp()          throws Exception { return getAttribute(APPCALENDARUSERAPP_ATTRIBUTE).getGlobalObjectClientBean(sessionController); }  	
  	/**
  	 * Returns the stored value as a java.util.Date, matching the Date passed to setReminderDate.
  	 */
  	public Date getReminderDate()                                   throws Exception { return getAttribute(REMINDERDATE_ATTRIBUTE).getDate(); }

 	public boolean noEventAssistance() { return true; };

	/**
	 * Builds only the header and an empty NOTEXTINDEXINFORMATION element, so indexing a reminder
	 * produces no searchable text, as for the feedback and invitation beans.
	 */
	public java.lang.String getParseableForIndexXml() throws java.lang.Exception {
		StringBuffer sb = new StringBuffer();		
		RoiProperties rp = new RoiProperties();
		
		sb.append(rp.getXMLHeaderForParsedXML());
		sb.append("\n");
		sb.append("<NOTEXTINDEXINFORMATION>");   
		sb.append("</NOTEXTINDEXINFORMATION>"); 
		sb.append("\n");
	
		return sb.toString();
	};
	

  	
	/**
	 * A constant true, as in the other calendar beans here.
	 */
	public boolean findWithoutPath() { return true; };

}
