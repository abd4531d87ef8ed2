/*
 * Prepares relations at creation and announces their lifecycle on messaging topics. Before
 * creation it names the relation after the classes of its two ends, defaults the filter flag and
 * filter date from the right object, and takes the definition's id as sort sequence. After
 * creation and before deletion it publishes a message with the ids and class names of the relation
 * and both ends to addRelationListener or removeRelationListener. Publishing errors are swallowed
 * so the superclass hook always runs.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

public class RelationObjectCallBack extends CustomInternalObjectCallBack {
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		// Namen setzen
		RelationObjectClientBeanDefinition relDef = (RelationObjectClientBeanDefinition) def;
		// E.g. left class Folder and right class Document give the name "Folder,Document".
		relDef.setName(relDef.getLeftObject().getClassName() + "," + relDef.getRightObject().getClassName());

		// falls nicht gesetzt, den Filter übernehmen
		if (relDef.getAttribute(RelationObjectClientBean.FILTERFLAG_ATTRIBUTE) == null) {
			// A right object that is a folder yields filter flag true; a flag already in the
			// definition is kept.
			relDef.setFilterFlag(relDef.getRightObject().getIsFolder());
		}
		// falls nicht gesetzt, das Filterdatum übernehmen
		if (relDef.getAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE) == null) {
			// The right object's create date serves as filter date unless one is set.
			relDef.setFilterDate(relDef.getRightObject().getCreateDate());
		}
		// Sortierfolge
		relDef.setSortSequence(def.getId());
		super.executeBeforeCreate(sessionController, def);
	}

	public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// Any failure while building or publishing the message is ignored, so creation never fails
		// on messaging.
		try {
			RelationObjectClientBean relation = (RelationObjectClientBean) clientBean;
			MessageUtils mu = new MessageUtils();
			MessageBean mb = new MessageBean();
			mb.setObjectProperty("eventType", "addRelationListener");
			// "value" carries the left object's id; the removal message uses the same set of
			// property names.
			mb.setObjectProperty("value", relation.getLeftObject().getId());
			mb.setObjectProperty("valueRelationObject", relation.getId());
			mb.setObjectProperty("valueRightObject", relation.getRightObject().getId());
			mb.setObjectProperty("className", relation.getClassName());
			mb.setObjectProperty("classNameLeftObject", relation.getLeftObject().getClassName());
			mb.setObjectProperty("classNameRightObject", relation.getRightObject().getClassName());
			mu.publishToTopic("addRelationListener", mb, true);
		} catch (Exception e) {
		}

		super.executeAfterCreate(sessionController, def, clientBean);
	}

	public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// Event für die entfernte Relation versenden
		try {
			RelationObjectClientBean relation = (RelationObjectClientBean) clientBean;
			MessageUtils mu = new MessageUtils();
			MessageBean mb = new MessageBean();
			mb.setObjectProperty("eventType", "removeRelationListener");
			mb.setObjectProperty("value", relation.getLeftObject().getId());
			mb.setObjectProperty("valueRelationObject", relation.getId());
			mb.setObjectProperty("valueRightObject", relation.getRightObject().getId());
			mb.setObjectProperty("className", relation.getClassName());
			mb.setObjectProperty("classNameLeftObject", relation.getLeftObject().getClassName());
			mb.setObjectProperty("classNameRightObject", relation.getRightObject().getClassName());
			mu.publishToTopic("removeRelationListener", mb, true);
		} catch (Exception e) {
		}

		super.executeBeforeDelete(sessionController, def, clientBean);
	}

}
