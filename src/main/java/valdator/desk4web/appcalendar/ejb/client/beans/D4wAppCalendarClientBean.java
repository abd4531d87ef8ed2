/*
 * Client-side bean for a calendar configuration folder of class D4WAPPCALENDAR, which stores its
 * display settings and calendar type as named integer attributes through the inherited
 * setAttribute and getAttribute. Appointments added to it are not stored in the calendar folder
 * itself but in a subfolder built from each appointment's start date, while every other object
 * goes to the inherited addItem. The create-definition methods give folders and folder relations
 * created below this calendar the calendar-specific definitions, and return null for any other
 * case.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

import java.io.Serializable;

/**  
 * This APP represents the AppCalendar Configuration
 * 
 */
public class D4wAppCalendarClientBean extends FolderObjectClientBean implements Serializable {

	/**
	 * Class name of this bean type; getCreateDefinition compares class names with
	 * FolderObjectClientBean.CLASS_NAME in the same way, ignoring case.
	 */
	public static String CLASS_NAME = "D4WAPPCALENDAR";

  	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception{
		return new D4wAppCalendarClientBeanDefinition(sessionController);
	}

  	/**
  	 * Attribute keys shared by each setter and getter pair below; a getter reads back exactly the
  	 * key its setter wrote.
  	 */
  	public static final String DEFAULTDISPLAYSTARTTIME_ATTRIBUTE = "DEFAULTDISPLAYSTARTTIME";
  	public static final String DEFAULTDISPLAYENDTIME_ATTRIBUTE   = "DEFAULTDISPLAYENDTIME";
  	public static final String DEFAULTDISPLAYTIMESTEP_ATTRIBUTE  = "DEFAULTDISPLAYTIMESTEP";
  	public static final String APPCALENDARTYPE_ATTRIBUTE    = "APPCALENDARTYPE";
  	
  	/**
  	 * Values kept under APPCALENDARTYPE_ATTRIBUTE by setAppCalendarType; nothing here checks that
  	 * a stored type is one of these two values.
  	 */
  	public static final int CALENDARTYP_NORMAL = 0;
  	public static final int CALENDARTYP_PUBLIC = 1;
  	
  	public void setDefaultDisplayStartTime(int value) throws Exception { setAttribute(DEFAULTDISPLAYSTARTTIME_ATTRIBUTE,AttributeValue.newAttributeValueObject(value)); }
 	public void setDefaultDisplayEndTime(int value)   throws Exception { setAttribute(DEFAULTDISPLAYENDTIME_ATTRIBUTE,AttributeValue.newAttributeValueObject(value)); }
 	public void setDefaultDisplayTimeStep(int value)  throws Exception { setAttribute(DEFAULTDISPLAYTIMESTEP_ATTRIBUTE,AttributeValue.newAttributeValueObject(value)); }

  	public void setAppCalendarType(int value)               throws Exception { setAttribute(APPCALENDARTYPE_ATTRIBUTE,AttributeValue.newAttributeValueObject(value)); }

  	/**
  	 * Each getter converts the stored attribute value back to an int with getInteger, mirroring
  	 * the newAttributeValueObject(int) call in the matching setter.
  	 */
  	public int getDefaultDisplayStartTime() throws Exception { return getAttribute(DEFAULTDISPLAYSTARTTIME_ATTRIBUTE).getInteger(); }
  	public int getDefaultDisplayEndTime()   throws Exception { return getAttribute(DEFAULTDISPLAYENDTIME_ATTRIBUTE).getInteger();   }
  	public int getDefaultDisplayTimeStep()  throws Exception { return getAttribute(DEFAULTDISPLAYTIMESTEP_ATTRIBUTE).getInteger();  }
  	
  	public int getAppCalendarType()               throws Exception { return getAttribute(APPCALENDARTYPE_ATTRIBUTE).getInteger(); }

	/**
     * Anfuegen eines ClientObjektes
     * 
     * @param roObject Anzufuegendes Objekt
     * @throws Exception
     */
	public void addItem(GlobalObjectClientBean roObject) throws Exception {

		// Only appointment beans take the date-folder route; the cast on the next line relies on
		// this instanceof test.
		if (roObject instanceof D4wAppCalendarAppClientBean) {
        
            D4wAppCalendarAppClientBean ro = (D4wAppCalendarAppClientBean)roObject;
            
            // RoiFileSystem builds the target folder below this calendar from getAppStartDate and
            // this calendar's ACL. The appointment is then added to that folder, so two
            // appointments with different start dates can land in different subfolders.
            RoiFileSystem rfs = new RoiFileSystem(getSessionController());
            FolderObjectClientBean myAddFolder = rfs.createDateFullpath(ro.getAppStartDate(),this,getAcl());
            
            myAddFolder.addItem(ro);
        
        } else {
			// Non-appointment objects keep the inherited behaviour unchanged.
			super.addItem(roObject);
        }
	}

	/**
	 * A constant true, independent of the calendar's contents or attributes.
	 */
	public boolean isPseudoFolder() { return true; }



	/**
	* Create-Definition-Klasse eines Folder-Objektes
	* 
	* speziell fuer D4wAppCalendar
 	* @param folderObjectSessionFacade
 	* @throws Exception
 	*/
	static Class folderObjectSessionFacadeClass;
	public SuperObjectClientBeanDefinition getFolderObjectCreateDefinition(SessionController sessionController,GlobalObjectSessionFacade folderObjectSessionFacade) throws Exception {

		// The facade's runtime class name must equal FolderObjectSessionFacade's name exactly, so
		// a subclass facade gets null. The Class object is loaded on first use and cached in the
		// static field, so later calls skip the lookup.
		if (folderObjectSessionFacade.getClass().getName().equals((folderObjectSessionFacadeClass == null ? (folderObjectSessionFacadeClass = loadClass("valdator.roi.sessionfacade.beans.FolderObjectSessionFacade")) : folderObjectSessionFacadeClass).getName())) {
			return new D4wAppCalendarFolderClientBeanDefinition(sessionController);
		}
		return null;	
	}
	/**
	 * Create-Definition-Klasse eines FolderRelation-Objektes
	 * 
	 * speziell fuer D4wAppCalendar
	 * 
	 * @param sessionController
	 * @throws Exception
	 */
    public SuperObjectClientBeanDefinition getFolderRelationObjectCreateDefinition(SessionController sessionController) throws Exception {
    	// Every folder relation created below this calendar gets the calendar relation definition,
    	// whatever the caller passes.
    	return new D4wAppCalendarFolderRelationClientBeanDefinition(sessionController);
	}

	/**
	* Create-Definition-Klasse bekommen.
	* 
	* @param sessionController
	* @param classObjectClientBean
	* @param reference
	* @param templateDefinition
	* @throws Exception
	*/

	public SuperObjectClientBeanDefinition getCreateDefinition(SessionController sessionController,ClassObjectClientBean classObjectClientBean,GlobalObjectClientBean reference,GlobalObjectClientBeanDefinition templateDefinition) throws Exception {
		
		// Only the plain folder class, matched ignoring case, gets the calendar folder definition;
		// reference and templateDefinition are not used, and any other class yields null.
		if (classObjectClientBean.getName().equalsIgnoreCase(FolderObjectClientBean.CLASS_NAME)) {
			return new D4wAppCalendarFolderClientBeanDefinition(sessionController);
		}
		return null;		
	}    
  	
	public boolean findWithoutPath() { return true; };
	
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the lazy load can
	 * sit inside a conditional expression without a try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
