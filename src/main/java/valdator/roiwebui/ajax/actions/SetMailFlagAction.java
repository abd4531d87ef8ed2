/*
 * Sets or clears one mail flag on a mail object for an AJAX call, then writes the flag's state,
 * read back from the object, as JSON. The form's flag name is lower-cased and mapped to one of the
 * ANSWERED, FLAGGED, DRAFT or DELETED attributes on a new definition. That definition is applied
 * through update inside a RoiTransactionHandler begin/end pair. On session timeout, the timeout
 * forward is returned and nothing is written.
 */
package valdator.roiwebui.ajax.actions;

import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ajax.actionforms.SetMailFlagActionForm;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONObject;

public class SetMailFlagAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    try {
      RoiWebUILogin roiWebUILogin = RoiWebUILogin.getInstance(request);
      ActionForward actionForward = roiWebUILogin.checkSessionTimeOut(mapping);

      if (actionForward == null) {
        SessionController sessionController = roiWebUILogin.getSessionController();                

        SetMailFlagActionForm setMailFlagActionForm = (SetMailFlagActionForm) form;

        Long objectId = setMailFlagActionForm.getObjectId();
        // Lower-casing lets "\Answered" and "\answered" both match the IMAP-style system flag
        // names below. A null flag name throws here and ends in the outer catch with no response
        // body.
        String flagName = setMailFlagActionForm.getFlagName().toLowerCase();
        boolean flagStatus = setMailFlagActionForm.getFlagStatus();
        
        // The cast requires the id to name a mail object; otherwise the outer catch returns null
        // and nothing is written.
        MailObjectClientBean mailObject = (MailObjectClientBean)sessionController.getGlobalObjectById(objectId);
        
        // rth is set to null only after end succeeds, so the finally block aborts only when a step
        // before end threw. That exception still reaches the outer catch.
        RoiTransactionHandler rth = new RoiTransactionHandler();
        try{
          rth.begin();
        
          SuperObjectClientBeanDefinition def = mailObject.getNewDefinition(sessionController); 
          // An unknown flag name changes no attribute, yet update still runs with the doNotEA
          // system option set.
          if(flagName.equals("\\answered")){
            def.setAttribute("ANSWERED", AttributeValue.newAttributeValueObject(flagStatus));
          }
          else if(flagName.equals("\\flagged")){
            def.setAttribute("FLAGGED", AttributeValue.newAttributeValueObject(flagStatus));
          }
          else if(flagName.equals("\\draft")){
            def.setAttribute("DRAFT", AttributeValue.newAttributeValueObject(flagStatus));
          }
          else if(flagName.equals("\\deleted")){
            def.setAttribute("DELETED", AttributeValue.newAttributeValueObject(flagStatus));
          }
          def.setSystemOption("doNotEA", "true");
          mailObject.update(def);        
        
          rth.end();
          rth = null;
        }
        finally{
          if(rth != null){
            rth.abort();
          }
        }
        
        // the json response contains the new flag status
        JSONObject jsonResponse = new JSONObject();
        // The flag is read back from mailObject after the update. An unknown flag name gives
        // {"newFlagStatus":null}, and a failing getter leaves the object empty, giving {}.
        try{
          Boolean newFlagStatus = null;
          if(flagName.equals("\\answered")){
            newFlagStatus = new Boolean(mailObject.getAnswered());
          }
          else if(flagName.equals("\\flagged")){
            newFlagStatus = new Boolean(mailObject.getFlagged());
          }
          else if(flagName.equals("\\draft")){
            newFlagStatus = new Boolean(mailObject.getDraft());
          }
          else if(flagName.equals("\\deleted")){
            newFlagStatus = new Boolean(mailObject.getDeleted());
          }
          jsonResponse.put("newFlagStatus", newFlagStatus);
        }
        catch(Exception e){
        }

        // The JSON is written straight to the response. actionForward is null here, so returning
        // it ends the request without a Struts forward.
        response.addHeader("Content-type", "application/json");
        response.getOutputStream().print(jsonResponse.toString()); 

      }
      return actionForward;
    } 
    catch (Exception e) {
      e.printStackTrace(System.err);
    }

    return null;
  }
}
