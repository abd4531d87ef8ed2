/*
 * Saves the mail filter main tab through a MailFilterObjectSessionFacade that runs with a
 * transaction. With object ids, the first id selects the filter to update; without them, the
 * form's folder id gives the destination folder of a new filter. The form's name, action code,
 * action parameters, checkbox flags and "$//$"-separated filter list are put on the facade, and
 * then create or update runs. The result goes into the edit mask context as "modifiedObject", and
 * a CloseTabInfoBean asks the tab to close with a refresh.
 */
package valdator.roiwebui.editmasks.mailfilterobject.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MailFilterObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MailFilterObjectMainTabSaveAction implements
	EditMaskSaveActionInterface{
	public ActionForward
	preSaveTabValues(EditMaskContext editMaskContext, 
			GenericEditMaskActionForm actionForm,
			HttpServletRequest request,
			SessionController sessionController,
			ActionMapping mapping) throws Exception {

		ActionForward actionForward = null;

		// Zuerst die Mail Filter Session Facade besorgen
		MailFilterObjectSessionFacade mailFilterSessionFacade=new MailFilterObjectSessionFacade(sessionController);
		mailFilterSessionFacade.setWithTransaction(true);

		// Prüfen, ob das leere Mail Objekt gefüllt werden soll oder bereits ein Mail Object besteht 
		GlobalObjectClientBean globalObject=null;
		boolean create=true;

		if(actionForm.getObjectIds()!=null) {
			StringTokenizer st= new StringTokenizer(actionForm.getObjectIds(),",");
			String objectId=st.nextElement().toString();
			globalObject=sessionController.getGlobalObjectById(new Long(objectId));
			mailFilterSessionFacade.setGlobalObject(globalObject);
			create=false;
		} else {
			// Im Create-Fall brauchen wir das Destination Folder
			mailFilterSessionFacade.setDestinationFolder((FolderObjectClientBean)
			sessionController.getGlobalObjectById(new Long(actionForm.getFolderId())));
		}

		mailFilterSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, actionForm.getAttribute("name"));

		// The action arrives as text; a missing or non-numeric value throws NumberFormatException
		// here.
		int action = new Integer((String) actionForm.getAttribute("action"));
		
		String attributeNames[] = null;
		String attributeValues[] = null;
		// Parameter names and values go in parallel arrays whose layout per action matches what
		// MailFilterObjectMainTabLoadAction reads back. Codes other than 1, 3, 4 and 6 leave both
		// arrays null.
		if(action==1) {
			attributeNames=new String[2];
			attributeValues=new String[2];
			attributeNames[0]="destinationFolder";
			attributeValues[0]=(String)actionForm.getAttribute("movePathId");
			attributeNames[1]="linkBack";
			attributeValues[1]=(String)actionForm.getAttribute("linkBack");
		} 
		if(action==6) {
			attributeNames=new String[2];
			attributeValues=new String[2];
			attributeNames[0]="workflowName";
			attributeValues[0]=(String)actionForm.getAttribute("workflowName");
			attributeNames[1]="workflowDescription";
			attributeValues[1]=(String)actionForm.getAttribute("workflowDescription");
		} else if (action==3) {
			attributeNames=new String[1];
			attributeValues=new String[1];
			attributeNames[0]="subject";
			attributeValues[0]=(String)actionForm.getAttribute("subject");
			StringUtils stringUtils=new StringUtils();
			
			// The text field becomes the filter's content stream, which the load action reads back
			// as the "text" attribute.
			mailFilterSessionFacade.setContentStream(stringUtils.stringToStream((String)actionForm.getAttribute("text")));
		} else if (action==4) {
			// The mere presence of a value, not its content, turns action 4 into 5. This reverses
			// the load action's mapping of 5 onto 4 plus forwardWithoutStore.
			if (actionForm.getAttribute("forwardWithoutStore")!=null) {
				action=5;
			}
					
			attributeNames=new String[1];
			attributeValues=new String[1];
			attributeNames[0]="forwardToAddresses";
			attributeValues[0]=(String)actionForm.getAttribute("toAddress");
		}

		mailFilterSessionFacade.setAttribute("ACTIONPARAMETERNAMES", attributeNames);
		mailFilterSessionFacade.setAttribute("ACTIONPARAMETERVALUES", attributeValues);
		mailFilterSessionFacade.setAttribute("ACTION", new Integer(action));

		// Each flag is true when the form holds any value under its name, and false when the
		// attribute is absent.
		boolean allIncoming=actionForm.getAttribute("allIncoming")!=null;   
		mailFilterSessionFacade.setAttribute("ALLINCOMING", new Boolean(allIncoming));

		boolean active=actionForm.getAttribute("active")!=null;   
		mailFilterSessionFacade.setAttribute("ACTIVE", new Boolean(active));

		boolean globalFilter=actionForm.getAttribute("globalFilter")!=null;   
		mailFilterSessionFacade.setAttribute("GLOBAL", new Boolean(globalFilter));
		
		boolean stopFilter=actionForm.getAttribute("stopFilter")!=null;   
		mailFilterSessionFacade.setAttribute("STOPFILTER", new Boolean(stopFilter));

		boolean isActive=actionForm.getAttribute("active")!=null;
		mailFilterSessionFacade.setAttribute("ACTIVE", new Boolean(isActive));

		// Die Filterlisten müssen jetzt noch gesetzt werden
		// Das Format ist attrName1;value1$//$attrName2;value2

		StringUtils stringUtils=new StringUtils();
		String fList=(String)actionForm.getAttribute("filterList");
		boolean filterSet=false;
		// An empty string or "-1" means no criteria. Otherwise
		// "from;a##semicolon##b$//$subject;hi" yields attributes [from, subject] and values [a;b,
		// hi].
		if(fList!=null && fList.length()>0 && !fList.equals("-1")) {
			String[] filterItems=stringUtils.getStringArrayFromString(fList,"$//$");
			if(filterItems!=null) {
				int len=filterItems.length;
				String[] attributes=new String[len];
				String[] values=new String[len];

				for(int i=0;i<len;i++) {
					StringTokenizer str= new StringTokenizer(filterItems[i],";");
					// An item without a non-empty part on both sides of ";" makes the second
					// nextElement throw NoSuchElementException. Text after a second ";" is
					// ignored.
					String attrName=(String)str.nextElement();
					String value=(String)str.nextElement();
					attributes[i]=stringUtils.strReplace(attrName,"##semicolon##",";");
					values[i]=stringUtils.strReplace(value,"##semicolon##",";");
				}
				mailFilterSessionFacade.setAttribute("MAILFILTERSEARCHATTRIBUTES", attributes);
				mailFilterSessionFacade.setAttribute("MAILFILTERSEARCHVALUES", values);
				filterSet=true;
			}
		}
		// Without usable criteria the facade still gets empty arrays, so the search attributes are
		// set explicitly on both create and update.
		if(!filterSet) {
			mailFilterSessionFacade.setAttribute("MAILFILTERSEARCHATTRIBUTES", new String[0]);
			mailFilterSessionFacade.setAttribute("MAILFILTERSEARCHVALUES", new String[0]);
		}

		// Wir sind fertig mit dem Befüllen, jetzt speichern !

		GlobalObjectClientBean modifiedObject=null;
		// create is false exactly when the form carried object ids.
		if(create) {
			modifiedObject=mailFilterSessionFacade.create();		
		} else modifiedObject=mailFilterSessionFacade.update();

		// Stores the created or updated object in the context so code reading this context can use
		// it.
		editMaskContext.setAttribute("modifiedObject", modifiedObject);

		// Wir setzen den Close Tab Info Bean
		CloseTabInfoBean closeTabInfo=new CloseTabInfoBean();
		closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
		closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
		closeTabInfo.setRefresh(true);
		request.setAttribute("CloseTabInfoBean", closeTabInfo);

		return null;
	}
	public ActionForward
	postSaveTabValues(EditMaskContext editMaskContext, 
			GenericEditMaskActionForm actionForm,
			HttpServletRequest request,
			SessionController sessionController,
			ActionMapping mapping) throws Exception {
		// Nothing happens after the save; every effect comes from preSaveTabValues.
		return null;
	}
}
