package valdator.roiwebui.common;

import valdator.commons.cache.GenericCache;

import javax.servlet.http.HttpServletRequest;

public class RegisterPortHelper {
	
	public static GenericCache getClientExecutePortCache() {
        // set cache
        GenericCache gc = GenericCache.getInstance("ClientExecute.Ports", Integer.MAX_VALUE, 60 * 1000, 600 * 1000);
        return gc;
    }
	
	/**
     * liefert den geregistrierten Port im GenericCache, -1 wenn keiner registriert ist
     * 
     * @param userName
     * 		der Benutzername
     * @param ip
     * 		die IP-Adresse des Clients
     */
    public static int getPort(String userName, String ip)
    {
    	GenericCache gc = getClientExecutePortCache();
        String portS = (String) gc.get(userName.toUpperCase() + "_" + ip);
        
        int port = -1;
        if(portS != null)
        {
        	// A stored value that is not a number makes parseInt throw NumberFormatException,
        	// which this variant does not catch.
        	port = Integer.parseInt(portS);
        }
    	
        return port;
    }
    
    public static int getPort(HttpServletRequest request)
    {
        try{
        	GenericCache gc = getClientExecutePortCache();   
        	RoiWebUILogin login = RoiWebUILogin.getInstance(request);
        	String userName = login.getSessionController().getLoginUser().getName();
        	String ip = request.getRemoteAddr();
        	
            String portS = (String) gc.get(userName.toUpperCase() + "_" + ip);
            
            int port = -1;
            if(portS != null)
            {
            	port = Integer.parseInt(portS);
            }
        	
            return port;
        } catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return -1;
    }

}
