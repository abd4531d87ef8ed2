/*
 * Restores the previous extended search into the main search tab. After the helper fills in home
 * and current path info, it copies every entry of the session's "LastExtendedSearch" table onto
 * the form as attributes and marks the form with lastSearch "true".
 * ExtendedSearchMainTabSaveAction writes that table. Without a stored search the form gets neither
 * the entries nor the flag.
 */
package valdator.roiwebui.editmasks.extendedsearch.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExtendedSearchMainTabLoadAction implements EditMaskLoadActionInterface{
	public ActionForward
		preLoadTabValues(EditMaskContext editMaskContext, 
				GenericEditMaskActionForm actionForm,
				HttpServletRequest request,
				SessionController sessionController,
				ActionMapping mapping) throws Exception { 

		ActionForward actionForward = null;
		// Homepath and actual path Infos besorgen
		EditMaskHelper editMaskHelper=new EditMaskHelper();		
		editMaskHelper.handlePathInfos(sessionController, request, actionForm);

		// Wenn wir einen Last Search Informationsatz gespeichert haben, stehen der in 
		// der Session
		Hashtable myAttributes = (Hashtable)WebHelper.getSession(request).getAttribute("LastExtendedSearch");

		if (myAttributes!=null) {
			// Diese Variablen bekommt die ActionForm als attribute
			for( Enumeration enu=myAttributes.keys(); enu.hasMoreElements(); ) {
				String key = (String)enu.nextElement();
				Object value = myAttributes.get(key);
				// Values go over as stored, so date fields arrive as Date objects parsed by the
				// save action rather than as the typed text.
				actionForm.setAttribute(key, value);
			}
			actionForm.setAttribute("lastSearch", "true");
		}
		// Always null, so the mask loads without a redirect.
		return actionForward;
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
