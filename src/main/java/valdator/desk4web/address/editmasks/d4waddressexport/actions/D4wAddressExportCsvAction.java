/*
 * Exports selected addresses as a CSV file and shows the result in a message box. After the
 * session check, it turns the comma-separated address ids from the form into global objects.
 * AddressExportCsv writes them into a stored file object. The message box lists a download link
 * and offers a copy button and an abort button, and the action then forwards to
 * "showExportMsgBox". Any exception is printed and shown as an error message box.
 */
package valdator.desk4web.address.editmasks.d4waddressexport.actions;

import valdator.desk4web.address.beans.AddressCsvFileBean;
import valdator.desk4web.address.common.AddressExportCsv;
import valdator.desk4web.address.editmasks.d4waddressexport.actionforms.D4wAddressExportActionForm;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressExportCsvAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {
			//check login
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// A non-null forward means the session has timed out. It is returned as is, and no
			// export takes place.
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			
			if(actionForward==null) {
			    D4wAddressExportActionForm actionForm = (D4wAddressExportActionForm)form;
                SessionController sessionController = login.getSessionController();
                String addressIds = actionForm.getAddressIds();
                ArrayList exportList = new ArrayList();
                StringTokenizer st = new StringTokenizer(addressIds, ",");
                // The count is taken before the loop because nextToken consumes tokens. Ids
                // "12,15" produce two objects in that order. A non-numeric id makes the Long
                // constructor throw, and the catch below handles it.
                int len = st.countTokens();
                
                for(int i=0; i< len; i++) {
                	exportList.add(sessionController.getGlobalObjectById(new Long(st.nextToken())));
                }
                AddressExportCsv addressExport = new AddressExportCsv();
                GlobalObjectClientBean csvFile = addressExport.exportAsFile(exportList, request, sessionController);
                
            	MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
                ArrayList buttonList = new ArrayList();
        		// The doubled backslashes put \' into the generated JavaScript so the parameters
        		// can sit inside a single-quoted string. The copy call receives the CSV file's id
        		// and the id of its first parent as folderId, so the file must have at least one
        		// parent.
        		buttonList.add(msgBoxHelper.generateButton(
        				"valdator.d4w.editmask.addressexport.Copy", 
        				"atta_icon_copy.gif", 
        				"JavaScript:parent.executeWithParam(\\'parameter.clipboard.CopyFromHtmlList\\',\\'&p=objectIds||" +
        				csvFile.getId() +
        				"&p=folderId||" + 
        				csvFile.getParents()[0].getId() +
        				"\\');"));
        		buttonList.add(msgBoxHelper.generateButton(
        				"valdator.roiwebui.editmask.Abort",
        				"button_abort.gif",
        				"JavaScript:parent.hideMessageIFrame();"));
            	ArrayList csvFileList = new ArrayList();
            	AddressCsvFileBean csvFileBean = new AddressCsvFileBean();
            	csvFileBean.setName(csvFile.getName());
            	// The link combines the file id with the URL-encoded name. The one-argument
            	// URLEncoder.encode uses the platform default charset and turns spaces into '+',
            	// so "Export 1.csv" becomes "Export+1.csv".
            	csvFileBean.setUrl("/roiwebui/files/" + csvFile.getId() + "/" + URLEncoder.encode(csvFile.getName()));
            	csvFileList.add(csvFileBean);
                msgBoxHelper.generateMsgBox("valdator.d4w.editmask.addressexport.CsvMessageBox", null,
        				csvFileList, "2", buttonList, null);

                actionForward = mapping.findForward("showExportMsgBox");
            }
			return actionForward;
		}
		catch(Exception e) {
			e.printStackTrace(System.err);
			MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
			// Failures from the lookup, the export or the message-box setup all end here and are
			// shown to the user instead of being thrown on.
			return msgBoxHelper.showFunctionIFMsgBox("", e);
		}
	}

}
