/*
 * Turns the extended search form into a query string. Before the save, the selected tab picks a
 * search handler, fields listed under keys ending in "_dateAttributes" are parsed as dates, and
 * non-blank fields are kept in the session for ExtendedSearchMainTabLoadAction to restore.
 * ExtendedSearchUtils then builds the query, narrowed to the form's folder when one is set. The
 * query travels on the request as "SearchQuery" to the post-save step, which masks special
 * characters and asks the tab to close with a refresh.
 */
package valdator.roiwebui.editmasks.extendedsearch.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.extendedsearch.ExtendedSearchUtils;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExtendedSearchMainTabSaveAction implements
EditMaskSaveActionInterface{
	public ActionForward
	preSaveTabValues(EditMaskContext editMaskContext, 
			GenericEditMaskActionForm actionForm,
			HttpServletRequest request,
			SessionController sessionController,
			ActionMapping mapping) throws Exception {
		ActionForward actionForward = null;

		// Wir benötigen den Suchhandler-Namen, falls vorhanden sind es mehrere und wir benutzen den des ausgewählten Tabs
		String[] searchHandlers=actionForm.getAttributeList();
		Hashtable attributes=actionForm.getAttributes();
		String[] currentSearchHandlers = new String[1];
		int selectedTab=0;
		Object oSelTab=actionForm.getAttribute("selectedTab");
		
		// Sicherheit
		currentSearchHandlers[0]=searchHandlers[0];

		if(oSelTab!=null) {
			selectedTab=Integer.parseInt(oSelTab.toString());
			// With handlers [a, b, c], selectedTab "2" picks c, while "5" or "-1" keeps a. A
			// non-numeric value makes parseInt throw NumberFormatException.
			if(selectedTab>=0 && selectedTab<searchHandlers.length) currentSearchHandlers[0]=searchHandlers[selectedTab];
		}

		Enumeration enu = attributes.keys();
		Hashtable dateAttributes=new Hashtable();
		while(enu.hasMoreElements()) {
			String key=enu.nextElement().toString();
			// A key such as "x_dateAttributes" with value "from,to" marks the fields from and to
			// as dates. The marker key itself is still copied into the session table below.
			if(key.endsWith("_dateAttributes")) {
				String value=(String)attributes.get(key);
				StringTokenizer st=new StringTokenizer(value,",");
				while(st.hasMoreTokens()) dateAttributes.put(st.nextToken(),"");
			}
		}

		// Speichern des Search Handlers und der Attribute in der Session, damit diese bei einem erneuten Aufruf 
		// wiederverwendet werden können
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");

		enu = attributes.keys();
		Hashtable myAttributes = new Hashtable();
		while(enu.hasMoreElements()) {
			String key=enu.nextElement().toString();
			Object value=attributes.get(key);

			// Blank or whitespace-only values are dropped, so they reach neither the session nor
			// the query builder.
			if(value!=null && value.toString().trim().length()>0) {
				if(dateAttributes.containsKey(key)) {
					// A date field must begin with a yyyyMMdd date. Otherwise parse throws
					// ParseException, and the save stops before the session is updated.
					myAttributes.put(key,sdf.parse(value.toString().trim()));
				} else {
					myAttributes.put(key,value);
				}
			}
		}			
		WebHelper.getSession(request).setAttribute("LastExtendedSearch", myAttributes);

		ExtendedSearchUtils searchUtils=new ExtendedSearchUtils();

		String query=null;

		query=searchUtils.makeQuery(currentSearchHandlers, myAttributes, sessionController);
		// A null query from the selected handler triggers a second attempt with every handler.
		if(query==null) {
			// Fallback auf alle Search Handler
			query=searchUtils.makeQuery(searchHandlers, myAttributes, sessionController);
		}

		// Wir checken noch ob der FolderId gesetzt ist. wenn ja hängen wir inpath:FOLDERID an
		String folderId=actionForm.getFolderId();
		if (folderId!=null && folderId.trim().length()>0) {
			// With query "a" and folder id 17 this yields "(a) AND inpath:17".
			query="("+query+") AND inpath:"+folderId;
		}
		request.setAttribute("SearchQuery",query);
		return actionForward;
	}
	public ActionForward
	postSaveTabValues(EditMaskContext editMaskContext, 
			GenericEditMaskActionForm actionForm,
			HttpServletRequest request,
			SessionController sessionController,
			ActionMapping mapping) throws Exception {

		// Relies on preSaveTabValues having stored the query on the same request.
		String query = (String)request.getAttribute("SearchQuery");
		System.err.println("Query: "+query);

		//Hier werden Anführungszeichen gesondert behandelt.
		StringUtils strReplace=new StringUtils();
		// Each character becomes a placeholder that contains none of the three characters, so
		// later replacements cannot alter earlier ones. For example, a"b$ becomes
		// aXXXhokoXXXbXXXdollarXXX.
		query=strReplace.strReplace(query,"\"","XXXhokoXXX");
		query=strReplace.strReplace(query,"\\","XXXbackslashXXX");
		query=strReplace.strReplace(query,"$","XXXdollarXXX");
		request.setAttribute("SearchQuery",query);

		// Wir setzen den Close Tab Info Bean
		CloseTabInfoBean closeTabInfo=new CloseTabInfoBean();
		closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
		closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
		closeTabInfo.setRefresh(true);
		request.setAttribute("CloseTabInfoBean", closeTabInfo);

		return null;
	}
}
