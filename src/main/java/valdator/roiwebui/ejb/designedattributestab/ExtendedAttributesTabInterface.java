/*
 * Contract for the gateway's second reflectively created helper, building a raw group list from a
 * global object, project number, session and the servlet request.
 */
package valdator.roiwebui.ejb.designedattributestab;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public interface ExtendedAttributesTabInterface {

  public ArrayList getExtendedAttributesGroupList(GlobalObjectClientBean goBean,
          String projectNo,
          SessionController sCtrl,
          HttpServletRequest request) throws Exception;
}
