package valdator.roi.autoupdate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.UUID;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.SessionController;

/**
 * AutoUpdateApplicationService runs the application steps of royimodule once, in version order,
 * keeps the version reached in VERSIONOBJECT, then runs the post-start tasks of the MetaDb
 * (SetKeystore) and sets valdator.roi.autoupdate.Finished.
 */
public class AutoUpdateApplicationServiceTest {

    private static final String FINISHED = "valdator.roi.autoupdate.Finished";
    private static final String KEYSTORE = "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roi/control/keystore";

    /** The steps of royimodule after the base install (4.6.7), in version order. */
    private static final String[] STEPS = {"4_6_8", "4_6_9", "4_7_0", "4_7_1", "4_7_2", "4_7_3", "4_7_4", "4_7_5", "4_7_6", "4_7_7",
        "4_7_8", "4_7_9", "4_7_10", "4_8_0", "4_8_1"};

    private static VersionObjectClientBean royimodule(SessionController sc) throws Exception {
        SuperObjectClientBean[] found = sc.getSuperObjectByAttribute(sc, VersionObjectClientBean.MODUL_ATTRIBUTE, "royimodule", false,
            sc.getClassObject(VersionObjectClientBean.CLASS_NAME));
        assertEquals(1, found.length);
        return (VersionObjectClientBean) found[0];
    }

    private static void waitForFinished() throws Exception {
        for (int i = 0; i < 1800 && !"true".equals(System.getProperty(FINISHED)); i++) {
            Thread.sleep(100);
        }
        assertEquals("true", System.getProperty(FINISHED));
    }

    /** Starts a service as the service descriptor does and returns what it printed until it finished. */
    private static String runService() throws Exception {
        System.clearProperty(FINISHED);
        PrintStream err = System.err;
        final ByteArrayOutputStream captured = new ByteArrayOutputStream();
        final OutputStream original = err;
        System.setErr(new PrintStream(new OutputStream() {
            public synchronized void write(int b) throws java.io.IOException {
                captured.write(b);
                original.write(b);
            }
        }, true));
        try {
            AutoUpdateApplicationService service = new AutoUpdateApplicationService();
            service.setServerHomeEnv("valdator.roi.deploy.Path");
            service.setDeployDirectory("");
            service.start();
            waitForFinished();
        } finally {
            System.setErr(err);
        }
        return captured.toString("UTF-8");
    }

    /** The update classes of the royimodule steps the log shows (other modules have steps too). */
    private static ArrayList updateClasses(String log) {
        ArrayList classes = new ArrayList();
        String[] lines = log.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("UpdateClass: valdator.roi.autoupdate.updates.")) {
                classes.add(lines[i].substring("UpdateClass: ".length()).trim());
            }
        }
        return classes;
    }

    private static void delete(SessionController sc, String path) throws Exception {
        GlobalObjectClientBean entry = sc.findGlobalObjectByPath(path);
        if (entry != null) {
            SuperObjectClientBeanDefinition def = entry.getNewDefinition(sc);
            def.setSystemOption("parentFolderOfDeleteObject", sc.findGlobalObjectByPath(KEYSTORE));
            entry.delete(def);
        }
    }

    @Test
    public void runsTheStepsOnceInVersionOrderThenThePostStartTasks() throws Exception {
        SessionController sc = TestHost.adminSession();
        // the install keeps the version of the base install (set again, should an earlier run
        // on this database have raised it)
        royimodule(sc).setApplicationVersion("4.6.7");
        String log = runService();
        ArrayList expected = new ArrayList();
        for (int i = 0; i < STEPS.length; i++) {
            expected.add("valdator.roi.autoupdate.updates.UpdateApplicationRoyiVersion_" + STEPS[i]);
        }
        assertEquals(expected, updateClasses(log));
        assertEquals("4.8.1", royimodule(sc).getApplicationVersion());
        assertEquals("valdator.roi.ejb.poststart.SetKeystore",
            sc.getMetaDbInstance().getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/poststart/1")[0]);

        // keystore settings in the MetaDb, the password encrypted with the key pair "metadb"
        // that the service created
        String password = UUID.randomUUID().toString();
        String keyStorePath = new File(System.getProperty("java.io.tmpdir"), "roi-" + password + ".keystore").getPath();
        String encrypted = new CryptKeyController().encrypt(password, "metadb", sc);
        File dir = new File(System.getProperty("java.io.tmpdir"), "roi-autoupdate-test-" + password);
        dir.mkdirs();
        File xml = new File(dir, "Keystore.xml");
        OutputStream out = new FileOutputStream(xml);
        try {
            out.write(("<Objects><Object class=\"METADBPROPERTYBUNDLEOBJECT\" name=\"keystore\" path=\"/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roi/control\">"
                + "<Object class=\"METADBPROPERTYENTRYOBJECT\" name=\"KeystorePath\"><Attribute name=\"ENTRYDATATYPE\">1</Attribute>"
                + "<Attribute name=\"STRINGVALUE\">" + keyStorePath + "</Attribute></Object>"
                + "<Object class=\"METADBPROPERTYENTRYOBJECT\" name=\"KeystorePassword\"><Attribute name=\"ENTRYDATATYPE\">8192</Attribute>"
                + "<Attribute name=\"STRINGVALUE\">" + encrypted + "</Attribute></Object></Object></Objects>").getBytes("UTF-8"));
        } finally {
            out.close();
        }
        String oldKeyStore = System.getProperty("javax.net.ssl.keyStore");
        String oldKeyStorePassword = System.getProperty("javax.net.ssl.keyStorePassword");
        try {
            new InstallUtil().parseDocument(sc, "/DummyFolder", dir.getPath(), "/Keystore.xml");

            // a second run has no step to run, but runs the post-start tasks
            log = runService();
            assertEquals(new ArrayList(), updateClasses(log));
            assertTrue(log.indexOf("Perform Update") < 0);
            assertEquals("4.8.1", royimodule(sc).getApplicationVersion());
            assertEquals(keyStorePath, System.getProperty("javax.net.ssl.keyStore"));
            assertEquals(password, System.getProperty("javax.net.ssl.keyStorePassword"));
        } finally {
            delete(sc, KEYSTORE + "/KeystorePath");
            delete(sc, KEYSTORE + "/KeystorePassword");
            xml.delete();
            dir.delete();
            restore("javax.net.ssl.keyStore", oldKeyStore);
            restore("javax.net.ssl.keyStorePassword", oldKeyStorePassword);
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
