/*
 * Does all its work in the constructor: it logs in with the system credentials, then takes the
 * users "roi" and "guest" in turn. For each one it builds a DirectoryUserObjectSessionFacade with
 * transactions enabled, sets the looked-up user as its object and calls update.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;

public class TestUpdateUserMetaDbWithBean {

    public TestUpdateUserMetaDbWithBean() {
        try {
            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            credential.setModulInfo("TestUpdateUserMetaDbWithBean");

            SessionController sessionController = SessionController.connect(credential);

            DirectoryUserObjectSessionFacade facade = new DirectoryUserObjectSessionFacade(sessionController);
            facade.setWithTransaction(true);
            facade.setGlobalObject(sessionController.getUserByName("roi"));
            facade.update();
            
            facade = new DirectoryUserObjectSessionFacade(sessionController);
            facade.setWithTransaction(true);
            facade.setGlobalObject(sessionController.getUserByName("guest"));
            facade.update();
            
            System.err.println("Finished");
        } catch (Exception e) {
            // Any exception stops the remaining steps, so a failure on "roi" means "guest" is not
            // updated; the trace goes to standard error and the message to standard output.
            e.printStackTrace();
            System.out.println("Exception: " + e.getMessage());
        }
    }
    
    public static void main(String[] args) {
        // The object is created only for the side effects of its constructor and is then dropped.
        new TestUpdateUserMetaDbWithBean();
    }
}
