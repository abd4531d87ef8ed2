/*
 * Item container that sets its area name to "Search" and otherwise behaves like
 * BaseOpenItemContainer.
 */
package valdator.roiwebui.list.common;

public class SearchItemContainer extends BaseOpenItemContainer {

	public SearchItemContainer(Object obj, Object parentObj, String displayIdentifier) {
		super(obj, parentObj, displayIdentifier);
		areaName = "Search";
	}

}
