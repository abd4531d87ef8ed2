/*
 * Client-side bean for a calendar subfolder of class D4WAPPCALENDARFOLDER. It applies the same
 * creation rules as D4wAppCalendarClientBean. Folders created through a facade of exactly
 * FolderObjectSessionFacade's class, or from the plain folder class, get the calendar folder
 * definition, and folder relations get the calendar relation definition; every other case yields
 * null. It has no addItem override, so appointments added here are stored directly, and it returns
 * true from noEventAssistance.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

import java.io.Serializable;

/**  
 * FolderDefinition ClientBean
 * 
 */
public class D4wAppCalendarFolderClientBean extends FolderObjectClientBean implements Serializable {

	public static String CLASS_NAME = "D4WAPPCALENDARFOLDER";

  	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception{
		return new D4wAppCalendarFolderClientBeanDefinition(sessionController);
	}
  	
	/**
	* Create-Definition-Klasse eines Folder-Objektes
	* 
	* speziell fuer D4wAppCalendarFolder
 	* @param folderObjectSessionFacade
 	* @throws Exception
 	*/
	static Class folderObjectSessionFacadeClass;
	public SuperObjectClientBeanDefinition getFolderObjectCreateDefinition(SessionController sessionController,GlobalObjectSessionFacade folderObjectSessionFacade) throws Exception {

		// The class name must match exactly, so a subclass facade yields null. The facade Class is
		// cached in this bean's own static field on first use.
		if (folderObjectSessionFacade.getClass().getName().equals((folderObjectSessionFacadeClass == null ? (folderObjectSessionFacadeClass = loadClass("valdator.roi.sessionfacade.beans.FolderObjectSessionFacade")) : folderObjectSessionFacadeClass).getName())) {
			return new D4wAppCalendarFolderClientBeanDefinition(sessionController);
		}
		return null;	
	}
	

	/**
	 * Create-Definition-Klasse eines FolderRelation-Objektes
	 * 
	 * speziell fuer D4wAppCalendarFolder
	 * 
	 * @param sessionController
	 * @throws Exception
	 */
    public SuperObjectClientBeanDefinition getFolderRelationObjectCreateDefinition(SessionController sessionController) throws Exception {
    	// Every relation below this folder uses the calendar relation definition, whatever the
    	// caller passes.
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
		
		// The class name is compared ignoring case; the reference and template arguments have no
		// effect on the result.
		if (classObjectClientBean.getName().equalsIgnoreCase(FolderObjectClientBean.CLASS_NAME)) {
			return new D4wAppCalendarFolderClientBeanDefinition(sessionController);
		}
		return null;		
	}    

	public boolean findWithoutPath() { return true; };
  	
	/**
	 * A constant true, the same value D4wAppCalendarReminderClientBean returns.
	 */
	public boolean noEventAssistance() { return true; }; 

	/**
	 * Turns the checked exception into an Error so the lazy initializer needs no try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
