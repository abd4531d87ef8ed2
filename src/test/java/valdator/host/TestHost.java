package valdator.host;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Properties;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;

/**
 * Boots the host for the tests with the example settings (conf/roi-server.properties) and the
 * database of the System properties valdator.roi.database.Url (and .Interface, if set); the broker
 * listens on a free port.
 */
public class TestHost {

    public static void boot() throws Exception {
        Properties settings = new Properties();
        InputStream in = new FileInputStream("conf/roi-server.properties");
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        settings.setProperty("valdator.roi.database.Url",
            System.getProperty("valdator.roi.database.Url", "jdbc:postgresql://localhost:5432/roi"));
        settings.setProperty("valdator.roi.database.Interface",
            System.getProperty("valdator.roi.database.Interface", settings.getProperty("valdator.roi.database.Interface")));
        ServerSocket free = new ServerSocket(0);
        settings.setProperty("valdator.roi.jms.Port", String.valueOf(free.getLocalPort()));
        free.close();
        RoiServer.boot(settings);
    }

    /** A session of the administrator of the settings. */
    public static SessionController adminSession() throws Exception {
        boot();
        CredentialObject credential = new CredentialObject();
        credential.setUserName(System.getProperty("valdator.roi.admin.User"));
        credential.setPassWord(System.getProperty("valdator.roi.admin.Password"));
        return SessionController.connect(credential);
    }
}
