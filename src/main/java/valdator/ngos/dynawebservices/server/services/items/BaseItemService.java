/*
 * Builds ItemBeans from repository objects for item-based handlers: the caller's attribute names
 * are read in order from one object, two sentinels mark "no depth" and "no path", and unreadable
 * values become the text null. It also copies a Vector of built beans into an array and resolves
 * an ObjectLookupBean through the session controller. Subclasses collect beans with fillItemBean
 * and convert them with getItemBeans.
 */
package valdator.ngos.dynawebservices.server.services.items;

import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.server.services.DynaWebservicesNgOsHandlerImpl;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.Vector;

public class BaseItemService extends DynaWebservicesNgOsHandlerImpl {

	/**
	 * Passes -1000, the value the four-argument form treats as no depth.
	 */
	protected ItemBean fillItemBean(GlobalObjectClientBean globalObject, String[] requestedAttributes, String myPath) {
		return fillItemBean(globalObject, requestedAttributes, myPath, -1000);
	}

	/**
	 * Returns one string per requested name in the same order, so responseAttributes[i] answers
	 * requestedAttributes[i]; the array must be non-null, and names match without regard to case.
	 */
	protected ItemBean fillItemBean(GlobalObjectClientBean globalObject, String[] requestedAttributes, String myPath, int depth) {
		ItemBean itemBean = new ItemBean();

		int len = requestedAttributes.length;
		String[] responseAttributes = new String[len];

		for (int i = 0; i < len; i++) {
			String attribute = requestedAttributes[i];

			if (attribute.equalsIgnoreCase("anyPath")) {
				try {
					// A path supplied by the caller, such as one found below a search start
					// folder, wins over the object's own folder path.
					if (myPath != null) {
						responseAttributes[i] = myPath;
					} else {
						responseAttributes[i] = globalObject.getAnyFolderPath();
					}
				} catch (Exception e) {
					// Any failure stores the literal text null rather than aborting the whole
					// item.
					responseAttributes[i] = "null";
				}
			} else if (attribute.equalsIgnoreCase("depth") && depth != -1000) {
				responseAttributes[i] = "" + depth;
			} else if (attribute.equalsIgnoreCase("id")) {
				try {
					responseAttributes[i] = globalObject.getId().toString();
				} catch (Exception e) {
					responseAttributes[i] = "null";
				}
			} else if (attribute.equalsIgnoreCase("displayname")) {
				try {
					responseAttributes[i] = globalObject.getDisplayName();
				} catch (Exception e) {
					responseAttributes[i] = "null";
				}
			} else if (attribute.equalsIgnoreCase("classname")) {
				try {
					responseAttributes[i] = globalObject.getClassName();
				} catch (Exception e) {
					responseAttributes[i] = "null";
				}
			} else if (attribute.toLowerCase().startsWith("extended:")) {
				try {
					// The prefix is matched case-insensitively and cut by length, so
					// Extended:color becomes color.
					attribute = attribute.substring("extended:".length());
					responseAttributes[i] = globalObject.getExtendedAttribute(attribute).toString(globalObject.getSessionController());
				} catch (Exception e) {
					responseAttributes[i] = "null";
				}
			} else {
				try {
					responseAttributes[i] = globalObject.getAttribute(attribute).toString(globalObject.getSessionController());
				} catch (Exception e) {
					responseAttributes[i] = "null";
				}
			}
		}

		itemBean.setAttributes(responseAttributes);

		return itemBean;
	}

	/**
	 * Casts each element to ItemBean, so any other element type throws ClassCastException; a null
	 * Vector gives null and an empty one an empty array.
	 */
	protected ItemBean[] getItemBeans(Vector itemList) throws Exception {
		if (itemList != null) {
			int len = itemList.size();
			ItemBean[] itemBeans = new ItemBean[len];
			for (int i = 0; i < len; i++) {
				itemBeans[i] = (ItemBean) itemList.elementAt(i);
			}

			return itemBeans;
		} else {
			return null;
		}
	}

	/**
	 * Tries the keys in order: a non-empty full path, then an id above zero, then class name and
	 * name together. Once one key is set, the later ones are ignored. A null bean or no usable key
	 * gives null.
	 */
	protected GlobalObjectClientBean lookupObject(SessionController sessionController, ObjectLookupBean olBean) throws Exception {
		GlobalObjectClientBean object = null;

		if (olBean == null) {
			return null;
		} else if (olBean.getFullPath() != null && olBean.getFullPath().length() > 0) {
			object = sessionController.findGlobalObjectByPath(olBean.getFullPath());
		} else if (olBean.getObjectId() > 0) {
			object = sessionController.getGlobalObjectById(new Long(olBean.getObjectId()));
		} else if (olBean.getClassName() != null && olBean.getName() != null && olBean.getClassName().length() > 0 && olBean.getName().length() > 0) {
			ClassObjectClientBean classObject = sessionController.getClassObject(olBean.getClassName());
			SuperObjectClientBean[] soArr = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, olBean.getName(), true,
					classObject);
			// Only the first match is used when several objects share the name; no match leaves
			// the result null.
			if (soArr != null && soArr.length > 0) {
				object = (GlobalObjectClientBean) soArr[0];
			}
		} else {
			return null;
		}

		return object;
	}

	protected boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
