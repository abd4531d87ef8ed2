/*
 * Creates a file through FileObjectSessionFacade, then a note on it through
 * NoteObjectSessionFacade, and reads both back through the same admin session to check the link,
 * ACL, main object, name and content. The second test builds its own parent file and hands only
 * its id to CreateNoteObject.main. That main logs in separately with the admin user and password
 * taken from System properties. Both tests need TestHost to provide an admin session and an
 * existing /valdator/roi/Files folder.
 */
package valdator.roi.sessionfacade.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import valdator.commons.string.StringUtils;
import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.test.CreateNoteObject;

/**
 * A note created for a parent through NoteObjectSessionFacade (as the CreateNoteObject main does)
 * is linked to the parent and takes the parent's ACL and main object; the CreateNoteObject main run
 * in the booted host.
 */
public class NoteObjectSessionFacadeTest {

    @Test
    public void noteIsLinkedAndInheritsTheParentsAcl() throws Exception {
        SessionController sc = TestHost.adminSession();
        AccessControlListObjectClientBean privateAcl = sc.getAclByName("Private");
        FolderObjectClientBean files = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files");
        FileObjectSessionFacade fileFacade = new FileObjectSessionFacade(sc);
        fileFacade.setWithTransaction(true);
        fileFacade.setDestinationFolder(files);
        // The millisecond timestamp gives each run a new file name in the shared Files folder.
        fileFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "NoteParent_" + System.currentTimeMillis() + ".txt");
        // If no ACL named Private exists, the parent keeps whatever ACL the facade assigns, and
        // only the parent-versus-note comparison below applies.
        if (privateAcl != null) {
            fileFacade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, privateAcl);
        }
        fileFacade.setContentStream(new ByteArrayInputStream("parent".getBytes("UTF-8")));
        // create returns a GlobalObjectClientBean, which is cast to FileObjectClientBean here
        // because a FileObjectSessionFacade built it.
        FileObjectClientBean parent = (FileObjectClientBean) fileFacade.create();

        NoteObjectSessionFacade noteFacade = new NoteObjectSessionFacade(sc);
        noteFacade.setWithTransaction(true);
        // With setNameWithId on, the $$ID$$ marker in the name below is replaced by the new
        // object's id. For id 42 the name becomes CLASS_NAME + "_42.txt", which is what the
        // assertion after create checks.
        noteFacade.setNameWithId(true);
        // The parent has to be set before create, because the note takes its ACL and main object
        // from it.
        noteFacade.setParentObject(parent);
        noteFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, NoteObjectClientBean.CLASS_NAME + "_$$ID$$.txt");
        noteFacade.setContentStream(new StringUtils().stringToStream("Das ist eine Notiz!"));
        NoteObjectClientBean note = (NoteObjectClientBean) noteFacade.create();

        assertNotNull(note);
        assertEquals(NoteObjectClientBean.CLASS_NAME + "_" + note.getId() + ".txt", note.getName());
        // Fetches the parent again by id rather than reading the bean returned by create, so the
        // notes come from what was stored after the note existed.
        NoteObjectClientBean[] notes = sc.getGlobalObjectById(parent.getId()).getNotes();
        assertNotNull(notes);
        assertEquals(1, notes.length);
        assertEquals(note.getId(), notes[0].getId());
        NoteObjectClientBean loaded = (NoteObjectClientBean) sc.getGlobalObjectById(note.getId());
        // This check holds whichever ACL the parent got; the check under it is added only when the
        // Private ACL was used.
        assertEquals(parent.getAcl().getId(), loaded.getAcl().getId());
        if (privateAcl != null) {
            assertEquals(privateAcl.getId(), loaded.getAcl().getId());
        }
        assertEquals(parent.getMainObject().getId(), loaded.getMainObject().getId());
        assertEquals("Das ist eine Notiz!", new StringUtils().streamToString(loaded.getContentStream()));
        assertTrue(loaded.getContentSize() > 0);
        sc.disconnect();
    }

    @Test
    public void createNoteObjectMainAddsANote() throws Exception {
        SessionController sc = TestHost.adminSession();
        FolderObjectClientBean files = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files");
        FileObjectSessionFacade fileFacade = new FileObjectSessionFacade(sc);
        fileFacade.setWithTransaction(true);
        fileFacade.setDestinationFolder(files);
        fileFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "NoteMain_" + System.currentTimeMillis() + ".txt");
        GlobalObjectClientBean parent = fileFacade.create();

        // main takes user, password and parent id as strings, in that order. It writes the same
        // note text that the first test sets explicitly.
        CreateNoteObject.main(new String[] { System.getProperty("valdator.roi.admin.User"), System.getProperty("valdator.roi.admin.Password"),
                parent.getId().toString() });

        NoteObjectClientBean[] notes = sc.getGlobalObjectById(parent.getId()).getNotes();
        assertNotNull(notes);
        assertEquals(1, notes.length);
        assertEquals("Das ist eine Notiz!", new StringUtils().streamToString(notes[0].getContentStream()));
        sc.disconnect();
    }
}
