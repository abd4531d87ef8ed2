package valdator.roi.ejb.agents.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailAttachmentsRelationObjectClientBean;
import valdator.roi.ejb.client.beans.MailBodyRelationObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MailDocumentObjectSessionFacade;

/**
 * A mail object without content gets its RFC 822 content generated from its attributes, body and
 * attachment when its size is asked for.
 */
public class SendMailTest {

    /** A mail object in /DummyFolder with the attributes, a text body and an attachment, without content. */
    public static MailObjectClientBean createMail(SessionController sc, String subject, String[] to) throws Exception {
        GlobalObjectSessionFacade facade = new GlobalObjectSessionFacade(sc);
        facade.setGlobalObjectClientBeanDefinition(new MailObjectClientBeanDefinition(sc));
        facade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/DummyFolder"));
        facade.setNameWithId(true);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "$$ID$$.eml");
        facade.setAttribute(MailObjectClientBean.SUBJECT_ATTRIBUTE, subject);
        facade.setAttribute(MailObjectClientBean.FROMADDRESS_ATTRIBUTE, new String[] {"Jürgen Sender <sender@example.org>"});
        facade.setAttribute(MailObjectClientBean.TOADDRESS_ATTRIBUTE, to);
        facade.setAttribute(MailObjectClientBean.MAILSTATUS_ATTRIBUTE, MailObjectClientBean.MAILSTATUS_OUTBOX);
        MailObjectClientBean mail = (MailObjectClientBean) facade.create();
        mail.addRelationship(document(sc, mail, "Body_1.txt", "Grüße aus dem Body."),
            new AllocationRelationObjectClientBeanDefinition(sc, MailBodyRelationObjectClientBean.CLASS_NAME));
        mail.addRelationship(document(sc, mail, "notes.txt", "attached text"),
            new AllocationRelationObjectClientBeanDefinition(sc, MailAttachmentsRelationObjectClientBean.CLASS_NAME));
        return mail;
    }

    private static GlobalObjectClientBean document(SessionController sc, MailObjectClientBean mail, String name, String text) throws Exception {
        MailDocumentObjectSessionFacade facade = new MailDocumentObjectSessionFacade(sc);
        facade.setAccessControlList(mail.getAcl());
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        facade.setContentStream(new ByteArrayInputStream(text.getBytes("UTF-8")));
        return facade.create();
    }

    @Test
    public void generatesTheContentFromTheAttributes() throws Exception {
        SessionController sc = TestHost.adminSession();
        try {
            MailObjectClientBean mail = createMail(sc, "Generated ä", new String[] {"Tester <tester@example.org>", "other@example.org"});
            assertTrue(mail.getContentSize() > 0);
            InputStream is = mail.getRFC822Stream();
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), is);
            is.close();
            assertEquals("Generated ä", message.getSubject());
            assertEquals("Jürgen Sender", ((InternetAddress) message.getFrom()[0]).getPersonal());
            assertEquals(2, message.getRecipients(MimeMessage.RecipientType.TO).length);
            Multipart multipart = (Multipart) message.getContent();
            assertEquals(2, multipart.getCount());
            assertEquals("Grüße aus dem Body.", multipart.getBodyPart(0).getContent());
            assertEquals("notes.txt", multipart.getBodyPart(1).getFileName());
        } finally {
            sc.disconnect();
        }
    }
}
