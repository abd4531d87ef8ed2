/*
 * Relays folder-relation lifecycle events to the callback registered for the left object's class,
 * so that adding or removing an item through a relation runs the same folder hooks as a direct add
 * or remove. Each relay resolves that callback by class id through a fresh CallBackUtils, calls
 * it, and then calls finishCallBack. Creation and deletion also send an update event for the right
 * object's path, before the superclass hook ends the chain.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.CallBackUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageUtils;

public class FolderRelationObjectCallBack extends CustomRelationObjectCallBack {
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		// Before creation the relation exists only as its definition, so both ends are read from
		// its attributes instead of from a bean.
		GlobalObjectClientBean lo = def.getAttribute(RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
		SuperObjectClientBeanDefinition defLo = lo.getNewDefinition(sessionController);
		CallBackUtils cbu = new CallBackUtils();
		SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, defLo.getClassId());
		// This relation's own definition is passed as the relation definition, so the left class's
		// add hook sees it as relDef.
		callBack.executeBeforeAddItem(sessionController, defLo, def, lo, def.getAttribute(RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController));
		// If the relayed call throws, finishCallBack is not reached and the exception propagates.
		cbu.finishCallBack(sessionController);
		super.executeBeforeCreate(sessionController, def);
	}

	public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		GlobalObjectClientBean lo = ((RelationObjectClientBean) clientBean).getLeftObject();
		SuperObjectClientBeanDefinition defLo = lo.getNewDefinition(sessionController);
		CallBackUtils cbu = new CallBackUtils();
		SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, defLo.getClassId());
		GlobalObjectClientBean ro = ((RelationObjectClientBean) clientBean).getRightObject();
		callBack.executeAfterAddItem(sessionController, defLo, lo, ro);
		cbu.finishCallBack(sessionController);
		// Update-Event für den Pfad versenden
		Object sysOp = def.getSystemOption("addToFolderFromCreate");
		// Writes the option's value to standard output on every create.
		System.out.println("addToFolderFromCreate: " + sysOp);
		// The path event is sent when the option is absent or equals "false" ignoring case; any
		// other value suppresses it, and a non-String value would fail the cast.
		if ((sysOp == null) || ((sysOp != null) && (((String) sysOp).equalsIgnoreCase("false")))) {
			MessageUtils mu = new MessageUtils();
			mu.sendUpdateToPathEvent(ro, def);
		}
		super.executeAfterCreate(sessionController, def, clientBean);
	}

	public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		GlobalObjectClientBean lo = ((FolderRelationObjectClientBean) clientBean).getLeftObject();
		GlobalObjectClientBean ro = ((FolderRelationObjectClientBean) clientBean).getRightObject();
		SuperObjectClientBeanDefinition defLo = lo.getNewDefinition(sessionController);
		// The fresh definition of the left object receives all system options of this deletion, so
		// the relayed hook sees the same options.
		defLo.setAllSystemOption(def.getAllSystemOption());
		CallBackUtils cbu = new CallBackUtils();
		SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, defLo.getClassId());
		callBack.executeBeforeDeleteRelation(sessionController, defLo, lo, ro);
		cbu.finishCallBack(sessionController);
		// Update-Event für den Pfad versenden
		MessageUtils mu = new MessageUtils();
		// Sent before the superclass delete, while the relation is still in place.
		mu.sendUpdateToPathEvent(ro, def);
		super.executeBeforeDelete(sessionController, def, clientBean);
	}
}
