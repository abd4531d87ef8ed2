package valdator.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.junit.Test;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

/**
 * A tool run in its own JVM (RoiServer with a class name after the settings file) is a client of
 * the running program: its events reach the program's broker, and its JVM ends by itself.
 */
public class RoiServerTest {

    @Test
    public void aToolsEventsReachTheRunningProgram() throws Exception {
        SessionController sc = TestHost.adminSession();
        final LinkedBlockingQueue classNames = new LinkedBlockingQueue();
        MessageUtils messageUtils = new MessageUtils();
        MessageConnectionHolder holder = messageUtils.registerSubScriber(new MessageListener() {
            public void onMessage(Message msg) {
                try {
                    classNames.add(msg.getObjectProperty("className"));
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            }
        }, "createObjectListener");
        File settingsFile = File.createTempFile("roi-tool", ".properties");
        try {
            Properties settings = new Properties();
            InputStream in = new FileInputStream("conf/roi-server.properties");
            settings.load(in);
            in.close();
            settings.setProperty("valdator.roi.database.Url", System.getProperty("valdator.roi.database.Url"));
            settings.setProperty("valdator.roi.jms.Port", System.getProperty("valdator.roi.jms.Port"));
            OutputStream out = new FileOutputStream(settingsFile);
            settings.store(out, null);
            out.close();
            Process tool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), RoiServer.class.getName(), settingsFile.getPath(),
                "valdator.roi.test.CreateNoteObject", System.getProperty("valdator.roi.admin.User"),
                System.getProperty("valdator.roi.admin.Password"),
                String.valueOf(sc.findGlobalObjectByPath("/valdator/roi/Files").getId())).inheritIO().start();
            assertTrue("the tool's JVM ends by itself", tool.waitFor(180, TimeUnit.SECONDS));
            assertEquals(0, tool.exitValue());
            Object className = null;
            while (!"NOTEOBJECT".equals(className)) {
                className = classNames.poll(10, TimeUnit.SECONDS);
                assertNotNull("the note's create event", className);
            }
        } finally {
            settingsFile.delete();
            messageUtils.unregisterSubScriber(holder);
        }
    }
}
