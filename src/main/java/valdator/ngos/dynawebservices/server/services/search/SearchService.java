/*
 * Answers a full-text search request. Index hits are resolved to their main objects, and repeated
 * main objects are dropped. An optional start path keeps only objects filed below that folder.
 * Each kept object becomes an ItemBean carrying the requested attributes, and collection stops at
 * the page size. Repository errors and other failures are reported as error keys on the response
 * rather than thrown.
 */
package valdator.ngos.dynawebservices.server.services.search;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.search.SearchRequestBean;
import valdator.ngos.dynawebservices.client.beans.search.SearchResponseBean;
import valdator.ngos.dynawebservices.server.services.items.BaseItemService;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.Hashtable;
import java.util.Vector;

public class SearchService extends BaseItemService {

	public SearchResponseBean search(SearchRequestBean requestBean) throws DynaWebservicesException {
		// Hands the request and a generic response bean to the inherited invoke and casts what
		// comes back.
		return (SearchResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
	}

	public SearchResponseBean searchImpl(SearchRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		SearchResponseBean responseBean = new SearchResponseBean();

		try {
			// Asks for five times the page size, for example 50 hits for 10 items, because
			// unresolvable ids, repeated main objects and objects outside the start path are
			// dropped.
			Vector vResult = sessionController.indexSearch(requestBean.getQuery(), requestBean.getItemsPerRequest() * 5);
			Vector itemList = new Vector();
			Hashtable mainObjectIds = new Hashtable();
			int resultCount = 0;

			if (vResult != null) {
				int len = vResult.size();

				for (int i = 0; i < len; i++) {
					Long id = new Long(vResult.elementAt(i).toString());
					GlobalObjectClientBean globalObject = null;

					try {
						globalObject = sessionController.getGlobalObjectById(id);
					} catch (Exception e) {
						/* skip */
					}

					GlobalObjectClientBean mainObject = null;
					if (globalObject != null) {
						try {
							mainObject = globalObject.getMainObject();
						} catch (Exception e) {
							/* skip */
						}
					}

					// Hits of one main object (a mail and its body, a folder and its note) list it once.
					if (mainObject != null && mainObjectIds.put(mainObject.getId(), "") == null) {
						boolean isValidObject = true;
						String startPath = requestBean.getStartPath();
						String myPath = null;
						if (startPath != null && startPath.length() > 0) {
							// The start folder is looked up again for each new main object; a path
							// that is not a folder fails the cast and ends the search in the
							// generic catch.
							FolderObjectClientBean startFolderObject = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(startPath);
							isValidObject = false;
							Hashtable folderHash = mainObject.getAllFolderPathObjects(startFolderObject.getId());
							if (folderHash != null && folderHash.size() > 0) {
								isValidObject = true;
								// If the object lies in several folders below the start, the first
								// key of the Hashtable enumeration is taken, and that order is
								// undefined.
								myPath = folderHash.keys().nextElement().toString();
							} else {
								isValidObject = false;
							}
						}

						if (isValidObject && mainObject != null) {
							ItemBean itemBean = fillItemBean(mainObject, requestBean.getRequestAttributes(), myPath);
							itemList.addElement(itemBean);
							resultCount++;

							// The count is checked right after each addition, so the loop stops
							// exactly at the page size.
							if (resultCount >= requestBean.getItemsPerRequest()) {
								break;
							}
						}
					}
				}

				ItemBean[] itemBeans = getItemBeans(itemList);

				responseBean.setResultCount(resultCount);
				responseBean.setItems(itemBeans);

				return responseBean;
			}
		} catch (RoiException re) {
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR");
			responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			responseBean.setErrorKey("valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR");
			responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
		}

		// Reached after an error, or when the index returns null, leaving a response with no items
		// and no error key.
		return responseBean;
	}

}
