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
 * exporter of the CSV export in the MetaDb.
 */
public class AddressAutoUpdateTest {

    private static final String FINISHED = "valdator.roi.autoupdate.Finished";

    private static String version(SessionController sc, String module) throws Exception {
        SuperObjectClientBean[] found = sc.getSuperObjectByAttribute(sc, VersionObjectClientBean.MODUL_ATTRIBUTE, module, false,
            sc.getClassObject(VersionObjectClientBean.CLASS_NAME));
        assertEquals(1, found.length);
        return ((VersionObjectClientBean) found[0]).getApplicationVersion();
    }

    @Test
    public void moduleStepsRun() throws Exception {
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

        assertEquals("4.3.12", version(sc, "addressmodule"));
        assertEquals("1.1.0", version(sc, "projecttimemodule"));
        MetaDb metaDb = sc.getMetaDbInstance();
        String exporter = "MAIN_MODULE_MANAGEMENT/desk4web/address/control/Exporter";
        assertTrue(Arrays.asList(metaDb.listSimplePropertyBundle(exporter)).contains("1"));
        assertEquals("false", metaDb.getSimplePropertyValue(exporter + "/1/Active")[0]);
        assertEquals("D4WADDRESSCONTAINER", metaDb.getSimplePropertyValue(exporter + "/1/ObjectTypes")[0]);
        sc.disconnect();
    }
}
