/*
 * Struts form bean that the paste action builds itself and hands to the finish page as a request
 * attribute, naming the tab and whether to refresh it.
 */
package valdator.roiwebui.clipboard.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Result of a clipboard action for the finish page: the portal tab and whether to reload it.
 */
public class FinishClipBoardActionForm extends ActionForm {

	private int portalTabNumber = -1;
	private boolean reloadTab = false;

	public int getPortalTabNumber() { return portalTabNumber; }
	public void setPortalTabNumber(int portalTabNumber) { this.portalTabNumber = portalTabNumber; }
	public boolean getReloadTab() { return reloadTab; }
	public void setReloadTab(boolean reloadTab) { this.reloadTab = reloadTab; }

}
