/*
 * Builds a small forum thread in the Files folder and checks how it reads back. The create helper
 * makes each post, and the media file, through a file facade that sets subject, text, author name,
 * current date and the text as content. topic.setAnswer links direct answers, one answer gets its
 * own answer, and addRelationship ties the media file to the topic through a media relation. The
 * topic is then reloaded, and its answers, nested answer, medias, files and XML are compared with
 * what was linked.
 */
package valdator.desk4web.forum.ejb.client.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

import valdator.commons.string.StringUtils;
import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MediaRelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * A forum topic gets answers through answer relations (an answer can be answered in turn) and a
 * media file through a media relation; the topic's XML lists them.
 */
public class D4wForumClientBeanTest {

    /**
     * Every object gets the same base name "forum_" with setNameWithId(true). The later XML checks
     * therefore locate objects by their stored getName(), never by "forum_". The definition
     * decides the object's class.
     */
    private static GlobalObjectClientBean create(SessionController sc, GlobalObjectClientBeanDefinition def, FolderObjectClientBean folder,
            String subject, String text) throws Exception {
        FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setGlobalObjectClientBeanDefinition(def);
        facade.setDestinationFolder(folder);
        facade.setNameWithId(true);
        facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "forum_");
        facade.setAttribute(D4wForumClientBean.SUBJECT_ATTRIBUTE, subject);
        facade.setAttribute(D4wForumClientBean.TEXT_ATTRIBUTE, text);
        facade.setAttribute(D4wForumClientBean.USERNAME_ATTRIBUTE, sc.getLoginUser().getName());
        facade.setAttribute(D4wForumClientBean.DATEFROM_ATTRIBUTE, new Date());
        // The text is also stored as the content stream; for the media file that content is just
        // "png".
        facade.setContentStream(new StringUtils().stringToStream(text));
        return facade.create();
    }

    @Test
    public void topicHasAnswersAndMedia() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean files = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files");
        // All four posts are separate objects in the same folder; the thread structure comes only
        // from the setAnswer calls below.
        D4wForumClientBean topic = (D4wForumClientBean) create(sc, new D4wForumClientBeanDefinition(sc), files, "Frage", "Wie geht das?");
        D4wForumClientBean answer1 = (D4wForumClientBean) create(sc, new D4wForumClientBeanDefinition(sc), files, "Re: Frage", "So.");
        D4wForumClientBean answer2 = (D4wForumClientBean) create(sc, new D4wForumClientBeanDefinition(sc), files, "Re: Frage", "Oder so.");
        D4wForumClientBean answer3 = (D4wForumClientBean) create(sc, new D4wForumClientBeanDefinition(sc), files, "Re: Re: Frage", "Danke.");
        topic.setAnswer(answer1);
        topic.setAnswer(answer2);
        // answer3 answers answer1 rather than the topic, so the topic must still show only two
        // direct answers.
        answer1.setAnswer(answer3);
        // The media file uses a plain file definition with the forum media class name and the same
        // helper, so it also receives the forum attributes.
        GlobalObjectClientBean media = create(sc, new FileObjectClientBeanDefinition(sc, D4wForumMediaClientBean.CLASS_NAME), files, "Bild", "png");
        topic.addRelationship(media, new AllocationRelationObjectClientBeanDefinition(sc, MediaRelationObjectClientBean.CLASS_NAME));

        // The topic is reloaded by id so the checks read the stored relations, not state held in
        // this bean.
        topic = (D4wForumClientBean) sc.getGlobalObjectById(topic.getId());
        assertEquals("Frage", topic.getSubject());
        assertEquals("Wie geht das?", topic.getText());
        D4wForumClientBean[] answers = topic.getAnswers();
        assertEquals(2, answers.length);
        // Ids are collected into a set because the order of the answers is not asserted; both
        // direct answers carry the subject "Re: Frage".
        HashSet ids = new HashSet();
        for (int i = 0; i < answers.length; i++) {
            ids.add(answers[i].getId());
            assertEquals("Re: Frage", answers[i].getSubject());
        }
        assertTrue(ids.contains(answer1.getId()) && ids.contains(answer2.getId()));
        // The nested answer is read from a reload of answer1 and identified by its text "Danke.".
        D4wForumClientBean[] nested = ((D4wForumClientBean) sc.getGlobalObjectById(answer1.getId())).getAnswers();
        assertEquals(1, nested.length);
        assertEquals("Danke.", nested[0].getText());
        D4wForumMediaClientBean[] medias = topic.getMedias();
        assertNotNull(medias);
        assertEquals(1, medias.length);
        assertEquals(media.getId(), medias[0].getId());
        D4wForumFileClientBean[] forumFiles = topic.getFiles();
        // No forum file was related, so either null or an empty array is accepted.
        assertTrue(forumFiles == null || forumFiles.length == 0);

        String xml = topic.getXml();
        assertTrue(xml, xml.contains("<ANSWERS>"));
        assertTrue(xml, xml.contains("<MEDIAS>"));
        // indexOf finds the first occurrence, so each related object's name must first appear
        // after its section's opening tag.
        assertTrue(xml, xml.indexOf(media.getName()) > xml.indexOf("<MEDIAS>"));
        assertTrue(xml, xml.indexOf(answer2.getName()) > xml.indexOf("<ANSWERS>"));
        sc.disconnect();
    }
}
