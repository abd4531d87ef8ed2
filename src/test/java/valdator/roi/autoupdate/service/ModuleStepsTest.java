package valdator.roi.autoupdate.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * The install puts the document service, IMAP and web-services modules at the versions their
 * first steps update, so the autoupdate runs their steps with their data; the SMB and FTP modules
 * stay uninstalled.
 */
public class ModuleStepsTest {

    private static final String FINISHED = "valdator.roi.autoupdate.Finished";

    private static String version(SessionController sc, String module) throws Exception {
        SuperObjectClientBean[] found = sc.getSuperObjectByAttribute(sc, VersionObjectClientBean.MODUL_ATTRIBUTE, module, false,
            sc.getClassObject(VersionObjectClientBean.CLASS_NAME));
        return found == null || found.length == 0 ? null : ((VersionObjectClientBean) found[0]).getApplicationVersion();
    }

    @Test
    public void moduleStepsRunWithTheirData() throws Exception {
        SessionController sc = TestHost.adminSession();
        System.clearProperty(FINISHED);
        AutoUpdateApplicationService service = new AutoUpdateApplicationService();
        service.setServerHomeEnv("valdator.roi.deploy.Path");
        service.setDeployDirectory("");
        service.start();
        for (int i = 0; i < 1800 && !"true".equals(System.getProperty(FINISHED)); i++) {
            Thread.sleep(100);
        }
        assertEquals("true", System.getProperty(FINISHED));

        assertEquals("1.0.8", version(sc, "documentservice"));
        assertEquals("1.0.3", version(sc, "roiprotocols_imap"));
        assertEquals("1.0.11", version(sc, "ngoswebservicesmodule"));
        assertEquals(null, version(sc, "roiprotocols_smb"));
        assertEquals(null, version(sc, "roiprotocols_ftp"));
        MetaDb metaDb = sc.getMetaDbInstance();
        String services = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/";
        assertEquals("valdator.documentservice.server.impl.OOfficePDFConverter", metaDb.getSimplePropertyValue(services + "convertPDF2Preview/Class")[0]);
        assertEquals("valdator.documentservice.server.impl.ProxyConverter", metaDb.getSimplePropertyValue(services + "convertPDF2TXTProxy/Class")[0]);
        assertEquals("valdator.ngos.dynawebservices.server.services.metadb.MetaDbService",
            metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/dynawebservices/services/MetaDbService/Class")[0]);
        sc.disconnect();
    }
}
