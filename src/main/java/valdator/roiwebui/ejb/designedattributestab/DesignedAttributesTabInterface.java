/*
 * Contract that the gateway's reflectively created helper implements, producing a raw list of
 * beans for a session, global object and project.
 */
package valdator.roiwebui.ejb.designedattributestab;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;

public interface DesignedAttributesTabInterface {

  public ArrayList getEATabBeans(SessionController sCtrl,GlobalObjectClientBean goBean,String projectNo) throws Exception ; 
  
}
