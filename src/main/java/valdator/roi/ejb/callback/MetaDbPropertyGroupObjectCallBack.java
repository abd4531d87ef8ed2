/*
 * Keeps MetaDb property groups in step with the global MetaDb cache, creating them in area
 * MetaDbProperty. Adding an item runs the duplicate check and then walks upward with
 * invalidateParentItems, which sends an update event and invalidates the cache for the receiving
 * group and, while the node is a property group, for its parents. Updates and removals invalidate
 * only the ids directly involved, with no walk.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.common.MetaDbGlobalCacheHandler;
import valdator.roi.metadb.common.MetaDbUtils;

public class MetaDbPropertyGroupObjectCallBack extends CustomFolderObjectCallBack {

	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		// AreaName der Gruppe auf MetaDbProperty setzen
		def.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE, AttributeValue.newAttributeValueObject("MetaDbProperty"));
		super.executeBeforeCreate(sessionController, def);
	}
	
	public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// globalen Cache der Property Group invalidieren
		MetaDbGlobalCacheHandler.getInstance().invalidate("" + clientBean.getId());
		super.executeBeforeUpdate(sessionController, def, clientBean);
	}

	public void executeBeforeAddItem(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBeanDefinition relDef, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception {
		//Doppelte Property mit gleichen Namen + Typ in einer Gruppe nicht zulassen
		MetaDbUtils mdbu = new MetaDbUtils(sessionController);
		// The result is not used, so only an exception from the check can stop the add.
		mdbu.hasDuplicatEntry((GlobalObjectClientBean )lo, (GlobalObjectClientBean )ro);
		//übergeordnete Gruppen und globalen Cache invalidieren
		invalidateParentItems((GlobalObjectClientBean)lo);
		MetaDbGlobalCacheHandler.getInstance().invalidate("" + lo.getId());
		MetaDbGlobalCacheHandler.getInstance().invalidate("" + ro.getId());
		super.executeBeforeAddItem(sessionController, def, relDef, lo, ro);
	}

	public void executeBeforeRemoveItem(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception {
		//globalen Cache der Property Group invalidieren
		MetaDbGlobalCacheHandler.getInstance().invalidate("" + lo.getId());
		MetaDbGlobalCacheHandler.getInstance().invalidate("" + ro.getId());
		super.executeBeforeRemoveItem(sessionController, def, lo, ro);
	}
	
	
	/**
	 * The climb continues only through property groups: for group G in group P in bundle B, G, P
	 * and B are each refreshed, but B's parents are not.
	 */
	private void invalidateParentItems(GlobalObjectClientBean clientBean) throws Exception {
		sendUpdateEvent(clientBean,null);
		MetaDbGlobalCacheHandler.getInstance().invalidate("" + clientBean.getId());
		if(clientBean instanceof MetaDbPropertyGroupObjectClientBean){
			GlobalObjectClientBean[] parents=clientBean.getParents();
			if (parents != null) {
				int len = parents.length;
				for (int i = 0; i < len; i++) {
					invalidateParentItems(parents[i]);
				}
			}
		}	
	}
	
	
	
}
