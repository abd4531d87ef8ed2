/*
 * Decides whether an object stays when something is deleted. isThisTheMainObject looks only at the
 * MAINOBJECT attribute. checkFolderRelation counts the folder relations still holding the object
 * against the number that go away anyway. Neither method reads the sessionController or def
 * parameters.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;

/**
 * Checks on relations before an object is deleted.
 */
public class CheckUtils {

    /**
     * True if the object is its own main object (MAINOBJECT unset or its own id), so it does not
     * belong to the object being deleted.
     */
    public boolean isThisTheMainObject(SessionController sessionController, GlobalObjectClientBeanDefinition def, GlobalObjectClientBean globalObject) throws Exception {
        AttributeValue mainObject = globalObject.getAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE);
        // A missing MAINOBJECT attribute counts as 0, so the object is then treated as its own
        // main object.
        long mainObjectId = mainObject == null ? 0 : mainObject.getLong();
        // Example: an object with id 42 and MAINOBJECT 42 or 0 gives true. MAINOBJECT 17 gives
        // false.
        return mainObjectId == 0 || mainObjectId == globalObject.getId().longValue();
    }

    /**
     * True if the object is still held by another folder relation, so it stays: it counts the
     * folder relations (not those of the recycle bin) whose folder is not in the recycle bin and
     * compares them with relationOffset, the number of such relations that go away anyway.
     */
    public boolean checkFolderRelation(SessionController sessionController, GlobalObjectClientBeanDefinition def, GlobalObjectClientBean globalObject, int relationOffset) throws Exception {
        int count = 0;
        RelationObjectClientBean[] relations = globalObject.getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
        // A null relation array leaves the count at 0, so the result is false for any
        // relationOffset of 0 or more.
        for (int i = 0; relations != null && i < relations.length; i++) {
            // Recycle-bin relations are skipped, so they never count as holding the object.
            if (relations[i] instanceof FolderDeleteRelationObjectClientBean) {
                continue;
            }
            GlobalObjectClientBean folder = null;
            try {
                folder = relations[i].getLeftObject();
            } catch (Exception e) {
                // folder not readable => it does not hold the object
            }
            if (folder != null) {
                AttributeValue deletor = folder.getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE);
                // Only a folder whose DELETOR is missing or 0 counts. Any other DELETOR value
                // leaves the relation uncounted.
                if (deletor == null || deletor.getLong() == 0) {
                    count++;
                }
            }
        }
        // Example: three counted relations with relationOffset 2 give true, since one relation
        // still holds the object. With relationOffset 3 the result is false.
        return count > relationOffset;
    }
}
