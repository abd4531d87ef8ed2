/*
 * Runs one auto-update step by passing the session controller, the deploy path and a fixed XML
 * resource path to InstallUtil.parseDocument.
 */
package valdator.ngos.dynawebservices.server.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationNgOSWebservicesVersion_1_0_11 implements UpdateApplicationModuleInterface {
  public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
    InstallUtil installUtil = new InstallUtil();
    // Nothing is caught here, so any exception from parseDocument propagates out of runUpdate to
    // its caller.
    installUtil.parseDocument(sessionController, "/dummyFolder", deployPath, "/roi.ear/autoupdate/xml/ngoswebservicesmodule_application_version_1_0_11/RegisterNewMetaDbWebservices.xml");
  }
}
