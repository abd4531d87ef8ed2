/*
 * Runs the auto-update service against the test host and waits for it to report completion through
 * a system property. It then reads the installed module versions and selected MetaDb properties to
 * check the effect of each step. The helper looks up a module's version object by its module
 * attribute; the check for modules that must be absent uses the same query and accepts no result.
 */
package valdator.desk4web.address.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.host.TestHost;
import valdator.roi.autoupdate.service.AutoUpdateApplicationService;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * The application steps of the address book (4.3.5 to 4.3.12) and project time (1.0.9, 1.1.0)
 * modules run from their install versions; the last address step leaves the inactive sample
 * exporter of the CSV export in the MetaDb. So do those of the document service, IMAP and
 * web-services modules with their data; the SMB and FTP modules stay uninstalled.
 */
public class AddressAutoUpdateTest {

    /**
     * Cleared before the start and polled until it equals "true".
     */
    private static final String FINISHED = "valdator.roi.autoupdate.Finished";

    /**
     * Exactly one version object per module is required, so a duplicate also fails here.
     */
    private static String version(SessionController sc, String module) throws Exception {
        SuperObjectClientBean[] found = sc.getSuperObjectByAttribute(sc, VersionObjectClientBean.MODUL_ATTRIBUTE, module, false,
            sc.getClassObject(VersionObjectClientBean.CLASS_NAME));
        assertEquals(1, found.length);
        return ((VersionObjectClientBean) found[0]).getApplicationVersion();
    }

    @Test
    public void moduleStepsRun() throws Exception {
        SessionController sc = TestHost.adminSession();
        // Clearing first stops a "true" left in the same JVM from ending the wait at once.
        System.clearProperty(FINISHED);
        AutoUpdateApplicationService service = new AutoUpdateApplicationService();
        service.setServerHomeEnv("valdator.roi.deploy.Path");
        service.setDeployDirectory("");
        service.start();
        // Up to 1800 polls of 100 ms, about three minutes; the assert below fails if the flag
        // never turned "true".
        for (int i = 0; i < 1800 && !"true".equals(System.getProperty(FINISHED)); i++) {
            Thread.sleep(100);
        }
        assertEquals("true", System.getProperty(FINISHED));

        assertEquals("4.3.12", version(sc, "addressmodule"));
        assertEquals("1.1.0", version(sc, "projecttimemodule"));
        MetaDb metaDb = sc.getMetaDbInstance();
        String exporter = "MAIN_MODULE_MANAGEMENT/desk4web/address/control/Exporter";
        // The exporter bundle must contain entry "1", inactive and set to the address container
        // type.
        assertTrue(Arrays.asList(metaDb.listSimplePropertyBundle(exporter)).contains("1"));
        assertEquals("false", metaDb.getSimplePropertyValue(exporter + "/1/Active")[0]);
        assertEquals("D4WADDRESSCONTAINER", metaDb.getSimplePropertyValue(exporter + "/1/ObjectTypes")[0]);

        assertEquals("1.0.8", version(sc, "documentservice"));
        assertEquals("1.0.3", version(sc, "roiprotocols_imap"));
        assertEquals("1.0.11", version(sc, "ngoswebservicesmodule"));
        // Uninstalled modules have no version object; the query may return null or an empty array,
        // so both count as absent.
        for (String module : new String[] {"roiprotocols_smb", "roiprotocols_ftp"}) {
            SuperObjectClientBean[] found = sc.getSuperObjectByAttribute(sc, VersionObjectClientBean.MODUL_ATTRIBUTE, module, false,
                sc.getClassObject(VersionObjectClientBean.CLASS_NAME));
            assertTrue(module, found == null || found.length == 0);
        }
        // The class names configured for two document-service conversions and for the web-services
        // MetaDb service must be present after the steps.
        String services = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/";
        assertEquals("valdator.documentservice.server.impl.OOfficePDFConverter", metaDb.getSimplePropertyValue(services + "convertPDF2Preview/Class")[0]);
        assertEquals("valdator.documentservice.server.impl.ProxyConverter", metaDb.getSimplePropertyValue(services + "convertPDF2TXTProxy/Class")[0]);
        assertEquals("valdator.ngos.dynawebservices.server.services.metadb.MetaDbService",
            metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/dynawebservices/services/MetaDbService/Class")[0]);
        sc.disconnect();
    }
}
