/*
 * Carries the settings of a calendar filter as a JavaBean: whether it is active or saved, whether
 * it filters by users and by appointment types, and the users, types and internal types to match.
 * It only stores values; no method checks that the flags agree with the arrays.
 */
package valdator.desk4web.appcalendar.webservices.beans;

public class AppCalendarFilterBean {
	private boolean isActive = false;
	private boolean isSavedFilter = false;
	private boolean filterUsers = false;
	private boolean filterAppTypes = false;
	/**
	 * The arrays default to null and are stored and returned by reference, so later changes a
	 * caller makes to an array show up here.
	 */
	private String[] users = null;
	private boolean appTypesAll = false;
	private int[] appTypes = null;
	private int[] internalTypes = null;
	
	public boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean getIsSavedFilter() {
		return isSavedFilter;
	}

	public void setIsSavedFilter(boolean isSavedFilter) {
		this.isSavedFilter = isSavedFilter;
	}

	public boolean getFilterUsers() {
		return filterUsers;
	}

	public void setFilterUsers(boolean filterUsers) {
		this.filterUsers = filterUsers;
	}

	public boolean getFilterAppTypes() {
		return filterAppTypes;
	}

	public void setFilterAppTypes(boolean filterAppTypes) {
		this.filterAppTypes = filterAppTypes;
	}

	public String[] getUsers() {
		return users;
	}

	public void setUsers(String[] users) {
		this.users = users;
	}

	public boolean getAppTypesAll() {
		return appTypesAll;
	}

	public void setAppTypesAll(boolean appTypesAll) {
		this.appTypesAll = appTypesAll;
	}

	public int[] getAppTypes() {
		return appTypes;
	}

	public void setAppTypes(int[] appTypes) {
		this.appTypes = appTypes;
	}

	public int[] getInternalTypes() {
		return internalTypes;
	}

	public void setInternalTypes(int[] internalTypes) {
		this.internalTypes = internalTypes;
	}

}
