/*
 * Hooks that the object framework runs around folder lifecycle events, each doing its own
 * preparation and calling the matching superclass method last. Before an item is added, a folder
 * child with no area name takes its parent's, both ends get their before-added notification, and a
 * child whose ACL differs from the parent's records its first associated relation. Removing and
 * adding items likewise notify both ends before the superclass runs, and deleting a relation
 * updates the ACL relation bookkeeping while ignoring failures. Creation defaults IsFolder to
 * true, and copies marked with the change-history option skip copying objects from relations.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.FirstAssociatedRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class FolderObjectCallBack extends CustomGlobalObjectCallBack {
	public void executeBeforeAddItem(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBeanDefinition relDef, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception {
		// Only folder children get an area name; the casts below also treat lo as a folder bean
		// whenever ro is a folder.
		if (sessionController.isFolder(ro)) {
			// Falls keine AreaName gesetzt wurde wird diese von "lo" übernommen
			String areaname = null;
			// A failing getter is swallowed, so the area name counts as missing and the parent's
			// value is copied over.
			try {
				areaname = ((FolderObjectClientBean) ro).getAreaName();
			} catch (Exception e) {
			}
			// Null and empty are handled alike, e.g. an area name of "" is replaced by lo's area
			// name.
			if ((areaname == null) || ((areaname != null) && (areaname.length() <= 0))) {
				((FolderObjectClientBean) ro).setAreaName(((FolderObjectClientBean) lo).getAreaName());
			}
		}
		GlobalObjectClientBean loGlobalObject = (GlobalObjectClientBean) lo;
		GlobalObjectClientBean roGlobalObject = (GlobalObjectClientBean) ro;
		// The left object is notified before the right one; both receive the same pair and the
		// relation definition.
		loGlobalObject.executeBeforeItemAdded(sessionController, loGlobalObject, roGlobalObject, relDef);
		roGlobalObject.executeBeforeItemAdded(sessionController, loGlobalObject, roGlobalObject, relDef);
		// bei abweichender ACL die erste zugeordnete Relation merken
		FirstAssociatedRelationObjectClientBean rel = ((GlobalObjectClientBean) ro).getAcl().getFirstAssociatedRelationObject((GlobalObjectClientBean) ro);
		// An existing first associated relation is never replaced here; one is only recorded when
		// ro has none yet.
		if (rel == null) {
			long loAclId = loGlobalObject.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE).getLong();
			long roAclId = roGlobalObject.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE).getLong();
			// Example: parent ACL 5 and child ACL 7 records the relation; equal ACLs record
			// nothing.
			if (loAclId != roAclId) {
				((GlobalObjectClientBean) ro).getAcl().addFirstAssociatedRelationObject((GlobalObjectClientBean) ro);
			}
		}
		super.executeBeforeAddItem(sessionController, def, relDef, lo, ro);
	}

	public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		super.executeBeforeUpdate(sessionController, def, clientBean);
	}

	public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		super.executeBeforeDelete(sessionController, def, clientBean);
	}

	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		// falls nicht gesetzt, wird IsFolder auf true gesetzt
		FolderObjectClientBeanDefinition focbd = (FolderObjectClientBeanDefinition) def;
		// Only a missing IsFolder value is defaulted, so an explicit false set by the caller is
		// kept.
		if (focbd.getIsFolderAV() == null) {
			focbd.setIsFolder(true);
		}
		super.executeBeforeCreate(sessionController, def);
	}

	public void executeBeforeRemoveItem(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception {
		GlobalObjectClientBean loGlobalObject = (GlobalObjectClientBean) lo;
		GlobalObjectClientBean roGlobalObject = (GlobalObjectClientBean) ro;
		loGlobalObject.executeBeforeItemRemoved(sessionController, loGlobalObject, roGlobalObject);
		roGlobalObject.executeBeforeItemRemoved(sessionController, loGlobalObject, roGlobalObject);
		super.executeBeforeRemoveItem(sessionController, def, lo, ro);
	}

	public void executeAfterDeleteRelation(SessionController sessionController, SuperObjectClientBeanDefinition def, GlobalObjectClientBean lo, GlobalObjectClientBean ro) throws Exception {
		// Any failure in the ACL relation update is ignored so that the superclass hook still
		// runs.
		try {
			sessionController.updateFirstAssociatedAclRelation(ro, ro, ro.getAcl(), lo);
		} catch (Exception e) {
		}
		super.executeAfterDeleteRelation(sessionController, def, lo, ro);
	}

	public void executeAfterAddItem(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception {
		GlobalObjectClientBean loGlobalObject = (GlobalObjectClientBean) lo;
		GlobalObjectClientBean roGlobalObject = (GlobalObjectClientBean) ro;
		loGlobalObject.executeAfterItemAdded(sessionController, loGlobalObject, roGlobalObject);
		roGlobalObject.executeAfterItemAdded(sessionController, loGlobalObject, roGlobalObject);
		super.executeAfterAddItem(sessionController, def, lo, ro);
	}

	public void executeAfterCopy(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBeanSource, SuperObjectClientBean clientBeanDestination) throws Exception {
		// Only the presence of the option counts, whatever its value.
		if (def.getSystemOption("ChangeHistoryCopy") != null) {
			// Keine Objekte aus Relationen übernehmen
			def.setSystemOption("NoCopyObjectsFromRelations", "");
		}
		super.executeAfterCopy(sessionController, def, clientBeanSource, clientBeanDestination);
	}

}
