/*
 * Turns an event-assistance record into a list entry for display: it takes the display name and
 * update date of the record's object, uses session attributes to decide which entry shows the one
 * "already read" separator line, and resolves the main object's parents into a primary path plus
 * extra path entries. The session keys "lastAccessTimeRead", "lineSet" and "entryBean" carry state
 * from one call to the next, so the result depends on the order in which records are filled. An
 * entry without any resolvable path is returned only if its object can be found without a path;
 * otherwise it is marked read and dropped.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.list.entrybeans.EventAssistanceListEntryBean;
import valdator.roiwebui.list.entrybeans.PathEntryBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.PathHolder;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class EventAssistanceListEntryController implements ListEntryControllerInterface {
	
	/**
	 * Passed to PathHelper.getPath for every parent; stays null until setConfigurator is called.
	 */
	private AreaNameControllerConfigurator configurator = null;
	private WebContext webContext = null;
	

	/**
	 * Returns the filled bean, or null when no path exists and the object cannot be found without
	 * one, or when any exception is thrown (its stack trace is printed).
	 */
	public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception {
		
		try { 
		
			this.webContext=webContext;
			
			// A record of another type throws ClassCastException here, which the outer catch turns
			// into a null result.
			EventAssistanceBean eventBean = (EventAssistanceBean) object;
			EventAssistanceListEntryBean entryBean = new EventAssistanceListEntryBean(object);
			entryBean.setWebContext(webContext);
			
	
			/*
			 *  Fill the entrybean with name and date
			 */
			valdator.roi.ejb.client.beans.GlobalObjectClientBean folder = eventBean.getGlobalObject();
			GlobalObjectClientBean mainObject = folder.getMainObject();
			WebHelper webHelper = new WebHelper();
			String objectName = webHelper.getObjectDisplayName(webContext, folder);
			Date lastUpdateDate = folder.getUpdateDate();
			
			
			entryBean.setName(objectName);
			entryBean.setDate(lastUpdateDate);

			// Starts false and is switched on only when the read boundary below is crossed.
			entryBean.setDrawLine(false);
	
			long lastUpdateTime = lastUpdateDate.getTime();
			HttpSession session = webContext.getHttpSession();
	
			// Line is only drawn once
	
			if (eventBean.getSubId() == null) {
	
				// A missing attribute gives 0, and no update time is below 0, so no line is drawn
				// until a last-read time exists.
				Object lLastAccessTimeRead = session.getAttribute("lastAccessTimeRead");
				long lastAccessTimeRead = lLastAccessTimeRead != null ? (((Date)lLastAccessTimeRead ).getTime()) : 0;
	
				Boolean oIsLineAlreadySet = (Boolean) session.getAttribute("lineSet");
				boolean isLineAlreadySet = false;
	
				if (oIsLineAlreadySet != null) {
					isLineAlreadySet = oIsLineAlreadySet.booleanValue();
				}
				
	
				// Example: last read at 5000 ms, entry updated at 4000 ms, "lineSet" absent, so
				// this is the first entry older than the last read and gets the line.
				if (lastUpdateTime < lastAccessTimeRead && !isLineAlreadySet) {
	
					// line should be set
	
					EventAssistanceListEntryBean eB = (EventAssistanceListEntryBean) session.getAttribute("entryBean");
					
	
					// An entry with a sub id that was filled just before this one takes the line
					// in place of the current entry.
					if (eB != null) {
						eB.setDrawLine(true);
					} else {
						entryBean.setDrawLine(true);
					}
					// Stays true in the session, so later entries in the same session never draw a
					// second line.
					session.setAttribute("lineSet", new Boolean(true));
					
				}
	
				// Clearing after each entry without a sub id means a stored bean only carries over
				// to the very next such entry.
				session.removeAttribute("entryBean");
	
			} else {
				// Remembered so that the next entry without a sub id can move the line onto this
				// one.
				session.setAttribute("entryBean", entryBean);
			}
			
			/*
			 * Fill the path and pathList
			 */
			
			entryBean.setUpdateDate(folder.getUpdateDate());
			// The id comes from the main object, while eaId below comes from the sub id or the
			// folder.
			entryBean.setId(""+mainObject.getId());
			if (eventBean.getSubId()!=null) {
				entryBean.setEaId(eventBean.getSubId());
			} else {
				entryBean.setEaId(folder.getId());
			}
			
			
			FolderObjectClientBean[] parents=null;
			
			// Any failure leaves parents null, so no path is found and the findWithoutPath branch
			// decides.
			try{
				parents = mainObject.getParents();
			} catch (Exception e) { 
				// ignore
			}
			
			// The list is attached before it is filled; entries added later still show up through
			// the bean.
			ArrayList pathList = new ArrayList();
			int count=0;
			
			entryBean.setPathList(pathList);
					
			boolean pathFound=false;
			
			if (parents!=null) {
			
				// Iterate through the parents
				
				for (int p = 0, lenP = parents.length; p < lenP; p++) {
					
					if (parents[p] != null) {
			
						PathHelper pathHelper = new PathHelper();
						PathInfoBean pathInfoBean = pathHelper.getPath(parents[p], configurator, webContext);
			
						if (pathInfoBean != null) {
			
							String tPath = pathInfoBean.getPath();
							// Keeps the last 90 characters; a 100-character path becomes ".../"
							// plus characters 10 to 99.
							if (tPath.length() > 90) {
								tPath = ".../" + tPath.substring(tPath.length() - 90, tPath.length());
							}		
							PathHolder pathHolder = PathHolder.getInstance(webContext.getHttpSession());
							// Cloning keeps the holder's stored chain unchanged when the folder id
							// is appended.
							Vector chainIds = (Vector) pathHolder.getChainIdsFromChainId(pathInfoBean.getChainId()).clone();
			
							chainIds.addElement("" + folder.getId());
							// The new chain is the parent's chain followed by this folder's id.
							String newChainId = pathHolder.getPathChainId(chainIds);
							
							PathEntryBean peb = new PathEntryBean();
							
							// The first resolved parent becomes the main path; each later one is
							// added to pathList.
							if (entryBean.getPath() == null) {
								entryBean.setFolderId("" + parents[p].getId());
								entryBean.setPath(tPath);
								entryBean.setPathChainId(pathInfoBean.getChainId());
								entryBean.setChainId(newChainId);
								entryBean.setStartFolderId(pathInfoBean.getStartFolderId());
								pathFound=true;
							} 
							else {
								
								peb.setPath(tPath);
								peb.setPathChainId(pathInfoBean.getChainId());
								peb.setChainId(newChainId);
								peb.setStartFolderId(pathInfoBean.getStartFolderId());
								peb.setFolderId("" + parents[p].getId());
								
								pathList.add(peb);
							}
							
									
						// Checked before incrementing, so the loop stops at the seventh resolved
						// parent: one main path and at most six list entries.
						if (count>5) { break;}
							count++;
						}
						
					}
				
					
				}
				
			}
			if (pathFound) {
				return entryBean;
			} else {
				// Found without a path: path and chain fields are set to empty strings so they are
				// not null.
				if (folder.findWithoutPath()) {
					entryBean.setPath( "");
					entryBean.setPathChainId( "");
					entryBean.setChainId( "");
					entryBean.setStartFolderId("");
					return entryBean;
				}  else {
					// No path found: mark the entry as read
					folder.getSessionController().setEventAssistanceEntryRead(eventBean.getId());
					return null;
				}
				
				
			}
			
		} catch ( Exception e) {
			// Every failure, including the casts above, becomes a null entry.
			e.printStackTrace();
			return null;
		}
		
		
	}

	public AreaNameControllerConfigurator getConfigurator() {
		return configurator;
	}

	/**
	 * Must be set before fillEntryBean for path lookups to use it.
	 */
	public void setConfigurator(AreaNameControllerConfigurator configurator) {
		this.configurator = configurator;
	}

}
