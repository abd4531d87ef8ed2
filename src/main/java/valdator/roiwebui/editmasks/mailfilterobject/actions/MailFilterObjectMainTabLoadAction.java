/*
 * Prepares the mail filter main tab for display. It always sets path info and the isAdmin, active
 * and hasWorkflow flags. When the form carries an object id, it also checks edit access, loads the
 * mail filter and copies its name, action, flags, action-specific parameters and search criteria
 * onto the form as strings. Action 5 is shown as action 4 with forwardWithoutStore "true", and
 * MailFilterObjectMainTabSaveAction turns that back into 5. Search criteria become MailFilterBean
 * items with escaped semicolons, because the save action splits the submitted list on ";".
 */
package valdator.roiwebui.editmasks.mailfilterobject.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.common.StartWorkflowInterface;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.editmasks.mailfilterobject.common.MailFilterBean;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MailFilterObjectMainTabLoadAction implements
EditMaskLoadActionInterface{

	public ActionForward
		preLoadTabValues(EditMaskContext editMaskContext, 
				GenericEditMaskActionForm actionForm,
				HttpServletRequest request,
				SessionController sessionController,
				ActionMapping mapping) throws Exception { 
		ActionForward actionForward = null;
		GlobalObjectClientBean globalObject = null;

		// Homepath und actual path Infos besorgen
		EditMaskHelper editMaskHelper=new EditMaskHelper();		
		editMaskHelper.handlePathInfos(sessionController, request, actionForm);	
		
		actionForm.setAttribute("isAdmin", sessionController.isAdminEnabled()+"");
		// Stays true when creating, so a new filter starts out active.
		boolean isActive=true;

		if (actionForm.getObjectIds() != null) { // Wir sind im Edit Modus und bearbeiten ein MailFilterObject
			// The whole id string is parsed as one number, unlike the save action, which takes the
			// first of a comma-separated list.
			String objectId = actionForm.getObjectIds();
			globalObject = sessionController.getGlobalObjectById(new Long(objectId));
			
			// AccessRight für das Objekt prüfen
			actionForward = editMaskHelper.checkObjectEditAccess(request, mapping, sessionController, objectId,
			"valdator.roiwebui.editmask.folder.NoAccess");
			// A non-null forward from the access check aborts loading and is returned to the
			// caller.
			if (actionForward!=null) return actionForward;			
			
			MailFilterObjectClientBean mailFilter=(MailFilterObjectClientBean)globalObject;
			actionForm.setAttribute("name",globalObject.getName());
			
			// Each action code has its own parameters. Code 6 uses workflowName and
			// workflowDescription; 1 uses destinationFolder and linkBack; 3 uses subject plus the
			// content stream as text; 4 and 5 use forwardToAddresses. Any other code sets only the
			// common fields.
			int action=mailFilter.getAction();
			if(action==6) {
				String wfName=mailFilter.getActionParameter("workflowName");
				String wfDescr=mailFilter.getActionParameter("workflowDescription");
				actionForm.setAttribute("workflowName",wfName);
				actionForm.setAttribute("workflowDescription",wfDescr);				
			} else if (action==1) {				
				String pathId=mailFilter.getActionParameter("destinationFolder");
				String linkBack=null;
				// A missing linkBack parameter, whether returned as null or raised as an exception
				// by the lookup, becomes "false".
				try {
					linkBack=mailFilter.getActionParameter("linkBack");
				} catch (Exception e) {
					// ignorieren, Default wird unten gesetzt
				}
				if (linkBack==null) linkBack="false";
				actionForm.setAttribute("linkBack",linkBack);

				if (pathId!=null) {
					actionForm.setAttribute("movePathId", pathId);
					FolderObjectClientBean folderObject = (FolderObjectClientBean)sessionController.getGlobalObjectById(new Long(pathId));
					
					WebContext.getInstance(request);
					FolderObjectClientBean[] parents=folderObject.getParents();

					PathHelper pathHelper=new PathHelper();
					if (parents!=null) {
						// Anzeigepfad über den ersten Parent
						if (parents.length>0) {
							PathInfoBean pathInfoBean=pathHelper.getPath(parents[0], request); 
							actionForm.setAttribute("movePathDisplay", pathInfoBean.getPath()+"/"+folderObject.getName());
						}
					}
				}
			} else if (action==3) {
				String subj=mailFilter.getActionParameter("subject");
				if (subj!=null) actionForm.setAttribute("subject",subj);
				StringUtils stringUtils=new StringUtils();
				actionForm.setAttribute("text",stringUtils.streamToString(mailFilter.getContentStream()));
			} else if (action==4 || action==5) {
				boolean forwardWithoutStore=false;
				if(action==5) {
					// Rewriting 5 to 4 shows both variants as one forwarding action on the form,
					// while forwardWithoutStore carries the difference.
					action=4;
					actionForm.setAttribute("forwardWithoutStore","true");
				} else {
					actionForm.setAttribute("forwardWithoutStore","false");
				}
				
				String toAdr=mailFilter.getActionParameter("forwardToAddresses");
				if (toAdr!=null) actionForm.setAttribute("toAddress",""+toAdr);
			}
			
			actionForm.setAttribute("action",""+action);
			
			actionForm.setAttribute("allIncoming",""+mailFilter.getAllIncoming());
			actionForm.setAttribute("active",""+mailFilter.getActive());
			actionForm.setAttribute("globalFilter",""+mailFilter.getGlobal());
			actionForm.setAttribute("stopFilter",""+mailFilter.getStopFilter());
			
			isActive=mailFilter.getActive();
			
			// jetzt listen wir noch die vorhandenen Filter auf
			ArrayList filterList=null;
			String [] attributes=mailFilter.getMailFilterSearchAttributes();
			String [] values=mailFilter.getMailFilterSearchValues();
			
			// Hier muessen wir die Korrektheit der Daten sicherstellen
			// Das Format ist attrName1;value1$//$attrName2;value2
			StringUtils stringUtils=new StringUtils();

			if (attributes!=null) {
				int len=attributes.length;
				if (len>0) {
					filterList=new ArrayList();
					// Values are read at the same index as attributes, so the values array must be
					// at least as long. A null or empty attribute array leaves filterList null.
					for (int i=0; i<len; i++) {
						MailFilterBean mfb=new MailFilterBean();
						// A semicolon in a name or value becomes "##semicolon##" because the save
						// action splits each item at ";". displayValue keeps the raw value.
						mfb.setAttribute(stringUtils.strReplace(attributes[i],";","##semicolon##"));
						mfb.setValue(stringUtils.strReplace(values[i],";","##semicolon##"));
						mfb.setDisplayValue(values[i]);
						filterList.add(mfb);
					}
				}
			}
			actionForm.setAttribute("filterList", filterList);
		}
		
		// Repeats the filter's own active value in edit mode and sets "true" when creating.
		actionForm.setAttribute("active",""+isActive);
		
		// HasWorkFlow abfragen
		
		boolean hasWorkflow=StartWorkflowInterface.hasWorkflow();
		actionForm.setAttribute("hasWorkflow",""+hasWorkflow);
		
		return null;
		}
		public ActionForward
		postLoadTabValues(EditMaskContext editMaskContext, 
				GenericEditMaskActionForm actionForm,
				HttpServletRequest request,
				SessionController sessionController,
				ActionMapping mapping) throws Exception {
			return null;
		}

}
