/*
 * Client-side bean for an invitation of class D4WAPPCALENDARINVITATION that points to one
 * appointment. makeEventAssistance raises an event for a user only while the appointment still
 * lies in the future, and only when the user owns one of the appointment's user entries, is not
 * the appointment owner, and still has feedback state 0. Those users are gathered once into a
 * cached table. The display name and index XML follow the same pattern as the feedback bean.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Hashtable;

/**  
 * Invitation ClientBean
 * 
 */
public class D4wAppCalendarInvitationClientBean extends GlobalObjectClientBean implements Serializable {

	public static String CLASS_NAME = "D4WAPPCALENDARINVITATION";

  	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception{
		return new D4wAppCalendarInvitationClientBeanDefinition(sessionController);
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
	 * Marked transient, so it is not serialized; after deserialization it is null again and the
	 * table is rebuilt on the next call.
	 */
	private transient Hashtable validUsersHash = null;
	
	public boolean makeEventAssistance(Long userId) throws Exception {

		boolean makeEvent = false;
		
		// collect once the invited users (except the app owner) whose feedback is still open,
		// as long as the appointment lies in the future
		if (validUsersHash == null) {

			
			D4wAppCalendarAppClientBean myApp = (D4wAppCalendarAppClientBean)getAppCalendarApp();

			// A repeating appointment counts as future until its repeat end date, and a single one
			// until its start date. Example: a weekly series that started last month and ends next
			// month still qualifies.
			boolean repeatApp = myApp.getAppRepeatType() != D4wAppCalendarAppClientBean.REPEATETYP_NOREPEATE;

			long now = System.currentTimeMillis();
			
			if (! repeatApp && now < myApp.getAppStartDate().getTime()
			   || repeatApp      && now < myApp.getAppRepeatEndDate().getTime()) {
				
				// The table is created only in the future case. For a past appointment it stays
				// null, so every later call repeats the lookup and returns false.
				D4wAppCalendarUserAppClientBean[] userApp = myApp.getAllD4wAppCalendarUserApp();
				validUsersHash = new Hashtable();
				Long appOwner = myApp.getOwner().getId();
				
				// A null array leaves the table empty, so no user gets an event.
				if (userApp != null) {
					
					int len = userApp.length;
					for (int i=0;i<len;i++) {
						
						Long ownId = userApp[i].getOwner().getId();
						// Only the keys matter; the empty-string value is a placeholder. Example:
						// entries owned by 7 (the appointment owner), 8 with state 0 and 9 with
						// state 1 leave only 8 in the table.
						if (ownId.longValue() != appOwner.longValue() && userApp[i].getAppUserFeedbackState() == 0) validUsersHash.put(ownId,"");
					}
				}
			}
		}
		
		// The Long key is found through equals, so any Long with the same value matches.
		if (validUsersHash != null && validUsersHash.containsKey(userId)) makeEvent = true;

		return makeEvent;
	}
  	
  	public String getDisplayName()          throws Exception { return getAppCalendarApp().getDescription(); }  	

	public boolean findWithoutPath() { return true; };
  	
}
