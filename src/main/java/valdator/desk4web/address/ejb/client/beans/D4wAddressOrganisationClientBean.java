/*
 * Client bean for organisation address objects: it builds its own definition for a session and
 * extends the inherited display name with any non-empty additional names.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class D4wAddressOrganisationClientBean extends D4wAddressClientBean implements Serializable{	
	public static String CLASS_NAME = "D4WADDRESSORGANISATION";
	
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new D4wAddressOrganisationClientBeanDefinition(sessionController);
	}
	
    /**
     * Empty or null additional names are skipped. For example, base "Main" with names "Sales" and
     * "" gives "Main (Sales)", and with "Sales" and "North" it gives "Main (Sales, North)".
     */
    public String getDisplayName() throws Exception{
    	String name = super.getDisplayName();
    	
    	String addName1 = getAdditionalName1();
    	boolean isAddName1 = (addName1 != null && addName1.length() > 0); 
    	String addName2 = getAdditionalName2();
    	boolean isAddName2 = (addName2 != null && addName2.length() > 0);
    	
    	if(isAddName2 || isAddName1) {
    		name += " (";    		
    		if(isAddName1) name += addName1;
    		
    		if(isAddName1 && isAddName2) name += ", ";
    		
    		if(isAddName2) name += addName2;    			
    		
    		name += ")";
    	}
    	
    	return name;
    }
	
}
