/*
 * Keeps MetaDb property bundles in step with the global MetaDb cache. Bundles are created in area
 * MetaDbProperty, adding a property first runs a duplicate check, and adds, removals and updates
 * invalidate the cache entries keyed by the object ids as text. A rename also walks from each
 * parent down through all folder sub items, and a removal walks down from the removed item; the
 * recursive invalidateSubItems sends an update event and invalidates the cache for each node it
 * visits.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.common.MetaDbGlobalCacheHandler;
import valdator.roi.metadb.common.MetaDbUtils;

public class MetaDbPropertyBundleObjectCallBack extends CustomFolderObjectCallBack {
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		// AreaName des bundle auf MetaDbProperty setzen
		def.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE, AttributeValue.newAttributeValueObject("MetaDbProperty"));
		super.executeBeforeCreate(sessionController, def);
	}

	public void executeBeforeAddItem(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBeanDefinition relDef, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception {
		// Doppelte Property mit gleichen Namen + Typ in einem Bundle nicht zulassen
		MetaDbUtils mdbu = new MetaDbUtils(sessionController);
		// The result is not used, so only an exception from the check can stop the add before the
		// cache is touched.
		mdbu.hasDuplicatEntry((GlobalObjectClientBean) lo, (GlobalObjectClientBean) ro);
		// globalen Cache des Property Bundles invalidieren
		MetaDbGlobalCacheHandler.getInstance().invalidate("" + lo.getId());
		MetaDbGlobalCacheHandler.getInstance().invalidate("" + ro.getId());
		
		super.executeBeforeAddItem(sessionController, def, relDef, lo, ro);
	}

	public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// Cache invalidieren
		MetaDbGlobalCacheHandler.getInstance().invalidate("" + clientBean.getId());

		// After the superclass update, a rename is found by comparing the bean's name with the
		// name in the definition; a definition without a name attribute counts as no rename.
		super.executeBeforeUpdate(sessionController, def, clientBean);

		// bei Namensänderung die Elternobjekte aktualisieren
		AttributeValue avName = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
		if (avName != null) {
			String name = avName.getString();
			// Any difference, e.g. "A" renamed to "B", refreshes every parent and all of its
			// descendants.
			if (!((GlobalObjectClientBean) clientBean).getName().equals(name)) {
				GlobalObjectClientBean[] parents = ((GlobalObjectClientBean) clientBean).getParents();
				if (parents != null) {
					int len = parents.length;
					for (int i = 0; i < len; i++) {
						invalidateSubItems(parents[i]);
					}
				}
			}
		}
	}

	public void executeBeforeRemoveItem(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception {
		// globalen Cache des Property Bundles invalidieren
		MetaDbGlobalCacheHandler.getInstance().invalidate("" + lo.getId());
		MetaDbGlobalCacheHandler.getInstance().invalidate("" + ro.getId());

		// The superclass removal runs before the removed item's subtree is refreshed.
		super.executeBeforeRemoveItem(sessionController, def, lo, ro);
		
		// entferntes Element und seine Unterelemente aktualisieren
		invalidateSubItems((GlobalObjectClientBean) ro);
	}
	
	/**
	 * Depth first: each node gets its event and cache invalidation, and only folder beans recurse
	 * into their items, so other beans end the walk.
	 */
	private void invalidateSubItems(GlobalObjectClientBean clientBean) throws Exception {
		sendUpdateEvent(clientBean,null);			
		MetaDbGlobalCacheHandler.getInstance().invalidate("" + clientBean.getId());
		if(clientBean instanceof FolderObjectClientBean){
			GlobalObjectClientBean[] subItems=((FolderObjectClientBean)clientBean).getItems();
			if (subItems != null) {
				int len = subItems.length;
				for (int i = 0; i < len; i++) {
					invalidateSubItems(subItems[i]);
				}
			}
		}	
	}
}
