/*
 * Client-side bean for a feedback object of class D4WAPPCALENDARFEEDBACK that points to one
 * appointment through the APPCALENDARAPP attribute. makeEventAssistance decides for each user
 * whether an event is raised, using the appointment owner's id and the last modifier's id, both
 * loaded on the first call and then cached. The display name is the referenced appointment's
 * description, and the index XML carries no searchable text.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**  
 * Feedback ClientBean
 * 
 */
public class D4wAppCalendarFeedbackClientBean extends GlobalObjectClientBean implements Serializable {

	public static String CLASS_NAME = "D4WAPPCALENDARFEEDBACK";

  	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception{
		return new D4wAppCalendarFeedbackClientBeanDefinition(sessionController);
	}
  	    
  	public static final String APPCALENDARAPP_ATTRIBUTE = "APPCALENDARAPP";
  	
  	public void setAppCalendarApp(GlobalObjectClientBean value) throws Exception { setAttribute(APPCALENDARAPP_ATTRIBUTE,AttributeValue.newAttributeValueObject(value)); }

  	public GlobalObjectClientBean getAppCalendarApp()          throws Exception { return getAttribute(APPCALENDARAPP_ATTRIBUTE).getGlobalObjectClientBean(sessionController); }  	

	public boolean eventAssistanceAlways() { return true; };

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
	 * -1 means the owner id has not been loaded yet. After the first call the value stays cached
	 * for this instance, so a later change of the appointment's owner is not picked up.
	 */
	private long appOwner = -1;
	
	public boolean makeEventAssistance(Long userId) throws Exception {
		boolean makeEvent = false;
		
		if (appOwner == -1) {
			// The referenced object must be an appointment bean; the cast fails for any other
			// type.
			D4wAppCalendarAppClientBean myApp = (D4wAppCalendarAppClientBean)getAppCalendarApp();
			appOwner = myApp.getOwner().getId();
		}
		
		if (lastModifierId == -1L) {
			// The inherited lastModifierId is filled lazily from the LASTMODIFIER attribute, which
			// is read as a Long.
			lastModifierId = ((Long)getAttribute(LASTMODIFIER_ATTRIBUTE).getAttributeValue()).longValue();
		}
		
		// only the app owner is notified, and only about feedback written by someone else
		if (userId.longValue() == appOwner && lastModifierId != userId.longValue()) {
			makeEvent = true;
		}
		// Example: with owner 7 and last modifier 9, user 7 gets true; if user 7 wrote the
		// feedback, or the user is 9, the result is false.
		return makeEvent;
	}
	
  	public String getDisplayName()          throws Exception { 
		return getAppCalendarApp().getDescription(); 
	}  	

	public boolean findWithoutPath() { return true; };

}
