/*
 * Creates a folder and a file through FolderObjectSessionFacade and FileObjectSessionFacade, reads
 * them back by id and by path, then changes the file's description through a facade. Each facade
 * is configured first (transaction, destination folder or object, attributes), and create or
 * update is called last.
 */
package valdator.roi.sessionfacade.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import valdator.host.TestHost;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Objects made through the session facades are stored and read back by id and by path.
 */
public class GlobalObjectSessionFacadeTest {

    private SessionController session() throws Exception {
        return TestHost.adminSession();
    }

    @Test
    public void folderAndFileCreatedThroughFacadesAreFoundByIdAndPath() throws Exception {
        SessionController sc = session();
        FolderObjectClientBean files = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files");
        assertNotNull(files);
        // The time stamp keeps the folder name unique across runs.
        String folderName = "c1test_" + System.currentTimeMillis();

        FolderObjectSessionFacade folderFacade = new FolderObjectSessionFacade(sc);
        folderFacade.setWithTransaction(true);
        folderFacade.setDestinationFolder(files);
        folderFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, folderName);
        folderFacade.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE, "c1area");
        FolderObjectClientBean folder = (FolderObjectClientBean) folderFacade.create();

        FileObjectSessionFacade fileFacade = new FileObjectSessionFacade(sc);
        fileFacade.setWithTransaction(true);
        fileFacade.setDestinationFolder(folder);
        // With setNameWithId(true), the $$ID$$ placeholder in the name is replaced by the new id;
        // an id of 42 would give "file_42.txt", as the assertion below checks.
        fileFacade.setNameWithId(true);
        fileFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "file_$$ID$$.txt");
        fileFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "a file");
        FileObjectClientBean file = (FileObjectClientBean) fileFacade.create();
        assertEquals("file_" + file.getId() + ".txt", file.getName());

        GlobalObjectClientBean folderById = sc.getGlobalObjectById(folder.getId());
        assertTrue(folderById instanceof FolderObjectClientBean);
        assertEquals(folderName, folderById.getName());
        assertEquals("c1area", ((FolderObjectClientBean) folderById).getAreaName());
        assertTrue(folderById.getIsFolder());
        assertTrue(sc.isFolder(folderById));

        GlobalObjectClientBean fileById = sc.getGlobalObjectById(file.getId());
        assertTrue(fileById instanceof FileObjectClientBean);
        assertEquals("a file", fileById.getDescription());
        assertFalse(fileById.getIsFolder());
        // A plain file is its own main object.
        assertEquals(file.getId(), fileById.getMainObject().getId());
        assertEquals("FILEOBJECT", fileById.getClassName());
        // Creator and owner are the logged-in user. Neither the folder nor the file was given an
        // ACL, and the file ends up with the ACL of /valdator/roi/Files.
        assertEquals(sc.getLoginUserId(), fileById.getCreator().getId());
        assertEquals(sc.getLoginUserId(), fileById.getOwner().getId());
        assertEquals(files.getAcl().getId(), fileById.getAcl().getId());

        GlobalObjectClientBean folderByPath = sc.findGlobalObjectByPath("/valdator/roi/Files/" + folderName);
        assertNotNull(folderByPath);
        assertEquals(folder.getId(), folderByPath.getId());
        GlobalObjectClientBean fileByPath = sc.findGlobalObjectByPath("/valdator/roi/Files/" + folderName + "/" + file.getName());
        assertNotNull(fileByPath);
        assertEquals(file.getId(), fileByPath.getId());
        // A path lookup of a missing name returns null rather than throwing.
        assertNull(sc.findGlobalObjectByPath("/valdator/roi/Files/" + folderName + "/nothing.txt"));

        FileObjectSessionFacade updateFacade = new FileObjectSessionFacade(sc);
        updateFacade.setWithTransaction(true);
        // Setting an existing object instead of a destination folder makes the facade update that
        // object. update returns the changed bean, and a fresh path lookup confirms the stored
        // value.
        updateFacade.setGlobalObject(fileById);
        updateFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "changed");
        assertEquals("changed", updateFacade.update().getDescription());
        assertEquals("changed", sc.findGlobalObjectByPath("/valdator/roi/Files/" + folderName + "/" + file.getName()).getDescription());
    }
}
