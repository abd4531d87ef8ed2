/*
 * Builds list entries for search results: each result object gets its display name, last-modified
 * date, own id and main object id, and, for admins, its access-control data. The main object's
 * parents are resolved into a primary path and extra path entries the same way as for event
 * entries. Results without a path are kept only when the object can be found without one, and any
 * exception yields null.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.list.common.FillAclHelper;
import valdator.roiwebui.list.entrybeans.PathEntryBean;
import valdator.roiwebui.list.entrybeans.SearchListEntryBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.PathHolder;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

import java.util.ArrayList;
import java.util.Vector;

public class SearchListEntryController implements ListEntryControllerInterface {
	
	/**
	 * Passed to FillAclHelper and to PathHelper.getPath; null until setConfigurator is called.
	 */
	private AreaNameControllerConfigurator configurator = null;
	private WebContext webContext = null;

	/**
	 * Returns null, without logging, when no path exists and findWithoutPath is false or when any
	 * exception occurs.
	 */
	public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception {
		
		this.webContext=webContext;
		
		try {
			GlobalObjectClientBean folder = (GlobalObjectClientBean) object;
			GlobalObjectClientBean mainObject = folder.getMainObject();
			SearchListEntryBean entryBean = new SearchListEntryBean(object); 
			entryBean.setWebContext(webContext);

			/*
			 *  Fill the entrybean with name and date
			 */
			WebHelper webHelper = new WebHelper();
			String objectName = webHelper.getObjectDisplayName(webContext, folder);
			
			entryBean.setName(objectName);
			
			entryBean.setDate(folder.getLastModifyDate());
			
			// The entry id is the result's own id; the main object's id is stored separately
			// below.
			entryBean.setId(""+folder.getId());
			
			entryBean.setMainObjectId(""+mainObject.getId());
			// The access-control data is filled only when the session attribute is "true" in any
			// letter case; a missing attribute skips it.
			String isAdmin = (String) webContext.getHttpSession().getAttribute("isAdmin");

		    if(isAdmin!=null && isAdmin.equalsIgnoreCase("true")){
		    	
			    FillAclHelper fillAclHelper = new FillAclHelper(this.webContext,entryBean,configurator);
				fillAclHelper.fillAcl();
		    }
			
			/*
			 * Fill the path and pathList
			 */

			GlobalObjectClientBean[] parents = mainObject.getParents();
			
			ArrayList pathList = new ArrayList();

			entryBean.setPathList(pathList);
			
			boolean pathFound=false;
			
			int count = 0;
			// getParents is not guarded here, so a failure goes to the outer catch and the result
			// is null.
			if (parents != null) {

				// Iterate through the parents

				for (int p = 0, lenP = parents.length; p < lenP; p++) {

					if (parents[p] != null) {

						PathHelper pathHelper = new PathHelper();
						PathInfoBean pathInfoBean = pathHelper.getPath(parents[p], configurator, webContext);

						if (pathInfoBean != null) {

							String path = pathInfoBean.getPath();
							// Long paths keep their last 90 characters behind ".../", e.g. 120
							// characters become ".../" plus characters 30 to 119.
							if (path.length() > 90) {
								path = ".../" + path.substring(path.length() - 90, path.length());
							}		
							PathHolder pathHolder = PathHolder.getInstance(webContext
									.getHttpSession());
							// Cloned so that appending the result's id does not change the chain
							// kept by the holder.
							Vector chainIds = (Vector) pathHolder
									.getChainIdsFromChainId(pathInfoBean.getChainId())
									.clone();

							chainIds.addElement("" + folder.getId());
							String newChainId = pathHolder.getPathChainId(chainIds);

							// The first resolved parent supplies the main path; every later
							// resolved parent becomes a PathEntryBean.
							if (entryBean.getPath() == null) {

								entryBean.setFolderId("" + parents[p].getId());
								entryBean.setPath(path);
								entryBean.setPathChainId(pathInfoBean.getChainId());
								entryBean.setChainId(newChainId);
								entryBean.setStartFolderId(pathInfoBean
										.getStartFolderId());
								pathFound=true;
							} else {

								PathEntryBean peb = new PathEntryBean();

								peb.setPath(path);
								peb.setPathChainId(pathInfoBean.getChainId());
								peb.setChainId(newChainId);
								peb
										.setStartFolderId(pathInfoBean
												.getStartFolderId());
								peb.setFolderId("" + parents[p].getId());
								
								pathList.add(peb);
							}
							if (count > 5) {
								break;
							}
						}

					}

				}

			} 
			if (pathFound) {
				return entryBean;
			} else {
				// Path fields are set to empty strings so a pathless entry can still be shown.
				if (folder.findWithoutPath()) {
					entryBean.setPath( "");
					entryBean.setPathChainId( "");
					entryBean.setChainId( "");
					entryBean.setStartFolderId("");
					return entryBean;
				} else {
					// Unlike event entries, nothing is marked read before the entry is dropped.
					return null;
				}

			}

		} catch (Exception e) {
			return null;
		}
	}

	public AreaNameControllerConfigurator getConfigurator() {
		return configurator;
	}

	public void setConfigurator(AreaNameControllerConfigurator configurator) {
		this.configurator = configurator;
	}

}
