/*
 * Connects with the system user from RoiProperties and runs one attribute search for format
 * objects by name and extension, printing how many it finds and the elapsed time.
 */
package valdator.roi.test;

import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class SearchTest {

	private SessionController sessionController = null;
	
	public SearchTest(SessionController sessionController) {
		this.sessionController = sessionController;
	}


	public void test() throws Exception {
		SuperObjectClientBean[] socbArr = null;
		// The attribute name and value arrays are parallel: the first value pairs with
		// NAME_ATTRIBUTE and DOCX with EXTENSION_ATTRIBUTE. The session controller is passed both
		// as target and as first argument.
		socbArr = sessionController.getSuperObjectByAttributes(
				sessionController,
			    sessionController.getClassObject(FormatObjectClientBean.CLASS_NAME),
			    new String[] {FormatObjectClientBean.NAME_ATTRIBUTE, FormatObjectClientBean.EXTENSION_ATTRIBUTE},
			    new Object[] {"Microsoft Word 2007 (docx)", "DOCX"},
			    new int[] {0, 0},
			    new boolean[] {true, true},
			    new int[] {3, 2, 1},
			    null,
			    null);
		System.out.println("Array length: " + socbArr.length);
	} 
	
	public static void main(String[] args) {

		// The start time and currentTimeMillis are both milliseconds since the epoch, so the
		// printed difference is the elapsed time in milliseconds, connect included.
		long time = new Date().getTime();
		try {
			RoiProperties rp = new RoiProperties();
			CredentialObject credential = new CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("SearchTest");
			SessionController sessionController = SessionController.connect(credential);

			SearchTest st = new SearchTest(sessionController);
			st.test();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This is printed after the catch, so the time appears even when connect or the search
		// fails.
		System.err.println("Finished: " + (System.currentTimeMillis() - time));
		
	}

}
