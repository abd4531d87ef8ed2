package valdator.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Test;

import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roiprotocols.imap.ejb.beans.ImapMailboxEJB;
import valdator.roiprotocols.imap.ejb.interfaces.home.ImapMailboxHome;
import valdator.roiprotocols.imap.ejb.interfaces.remote.ImapMailboxRemote;

public class RoiServerTest {

    @Test
    public void bootBindsHomesWhoseCreateCallsTheBean() throws Exception {
        TestHost.boot();
        assertEquals("true", System.getProperty("valdator.roi.server.Started"));
        assertTrue(EJBHomeHolder.getHome("java:/RoiDS") instanceof DataSource);

        ImapMailboxHome home = (ImapMailboxHome) new InitialContext().lookup("ejb/ImapMailbox");
        ImapMailboxRemote remote = home.create();
        assertSame(home, remote.getEJBHome());
        try {
            remote.getMailbox(null, null, null);
            fail("the bean dereferences its arguments");
        } catch (NullPointerException e) {
            assertEquals(ImapMailboxEJB.class.getName(), e.getStackTrace()[0].getClassName());
        }
    }

    @Test
    public void topicsReachSubscribers() throws Exception {
        TestHost.boot();
        TopicConnectionFactory factory = (TopicConnectionFactory) EJBHomeHolder.getHome("java:/ConnectionFactory");
        Topic topic = (Topic) EJBHomeHolder.getHome("topic/updateObjectListener");
        TopicConnection connection = factory.createTopicConnection();
        try {
            TopicSession session = connection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
            javax.jms.TopicSubscriber subscriber = session.createSubscriber(topic);
            connection.start();
            Message message = session.createMessage();
            message.setObjectProperty("value", new Long(42));
            session.createPublisher(topic).publish(message);
            Message received = subscriber.receive(5000);
            assertEquals(new Long(42), received.getObjectProperty("value"));
        } finally {
            connection.close();
        }
    }
}
