/*
 * Holds one calendar appointment as a JavaBean, with every appointment date stored as a String
 * rather than a Date. Each date property can be reached three ways. The transientGet/transientSet
 * pair converts between Date and the stored string through changeDateFromDateString and
 * changeDateStringFromDate. The plain Date getter delegates to the transient getter, and the plain
 * Date setter does nothing. The matching ...String getter and setter expose the raw string, so
 * setting either the Date form or the String form changes what both getters return. Setting the
 * short description also derives a shortened copy that is kept alongside it.
 */
package valdator.desk4web.appcalendar.webservices.beans;

import java.util.Date;

public class AppCalendarAppointmentBean extends AppCalendarAppointmentBase {

	/**
	 * Stored form of the appointment start; the Date getters parse it again on every call, so no
	 * Date object is cached.
	 */
	private String appStartDateString = null;
	private String appEndDateString = null;
	private String identifier = null;
	private String shortDescription = null;
	/**
	 * Only setShortDescription writes this field and no setter exists, so it stays null until that
	 * method has run.
	 */
	private String shortDescription15 = null;
	private String longDescription = null;

	private String owner = null;
	private String invitationDescription = null;
	
	/**
	 * -1 marks an unset type, repeat type, internal type or status; these ints are stored exactly
	 * as given, with no range check.
	 */
	private int appTyp = -1;
	private int appRepeatType = -1;
	private String appRepeatEndDateString = null;
	private boolean appPrivate = false;
	private int appInternalType = -1;
	private int appStatus = -1;
	private long[] attachments = null;
	private String feedback = null;
	/**
	 * feedbackState and reminder default to the string "0" rather than null, unlike most other
	 * String fields here.
	 */
	private String feedbackState = "0";
	private String reminder = "0";
	private String displayUsername = "";
	
	/**
	 * Everything from here down is stored exactly as callers set it; nothing in this class
	 * computes or checks these values.
	 */
	private long timeDiff = 0;
	private String startDateString = null;
	private String endDateString = null;
	private int colSpan = 0;
	private int rowSpan = 0;
	private String colType = "appointment";	
	private int columnWidth = 0;
	private boolean isOwner = false;
	private boolean isForeignApp = false;
	private boolean hasMoreDays = false;
	private boolean showMinimalInfo = false;
	
	public String getIdentifier() {
		return identifier;
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	public String getShortDescription() {
		return shortDescription;
	}
	
	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
		// Precondition: the argument must be non-null, since length() is called on it. Texts
		// longer than 15 characters keep their first 11 and gain "...", giving 14 characters, so a
		// 20-character text becomes 11 characters plus "...". A text of exactly 15 characters is
		// kept unchanged.
		if(shortDescription.length() > 15)
			this.shortDescription15 = shortDescription.substring(0, 11) + "...";
		else
			this.shortDescription15 = shortDescription;
	}
	
	public String getShortDescription15() {
		return this.shortDescription15;
	}
	
	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public int getAppTyp() {
		return appTyp;
	}

	public void setAppTyp(int appTyp) {
		this.appTyp = appTyp;
	}

	public long getTimeDiff() {
		return timeDiff;
	}

	public void setTimeDiff(long timeDiff) {
		this.timeDiff = timeDiff;
	}

	/**
	 * Converts the stored string back to a Date on each call, so the result reflects whichever
	 * setter, Date or String, ran last.
	 */
	public Date transientGetAppStartDate() {
		return changeDateFromDateString(appStartDateString);
	}
	
	public void transientSetAppStartDate(Date appStartDate) {
		this.appStartDateString = changeDateStringFromDate(appStartDate);
	}
	
	/**
	 * Delegates to the transient getter, so the property reads as a Date while storage stays a
	 * string. Because setAppStartDate ignores its argument, writing this property through the bean
	 * setter changes nothing; only transientSetAppStartDate or setAppStartDateString do.
	 */
	public Date getAppStartDate() {
		return transientGetAppStartDate();
	}
	
	public void setAppStartDate(Date appStartDate) {
		// we wont do anything, use transientSetAppStartDate
	}

	public Date transientGetAppEndDate() {
		return changeDateFromDateString(appEndDateString);
	}
	
	public void transientSetAppEndDate(Date appEndDate) {
		this.appEndDateString = changeDateStringFromDate(appEndDate);
	}
	
	public Date getAppEndDate() {
		return transientGetAppEndDate();
	}
	
	public void setAppEndDate(Date appEndDate) {
		// we wont do anything, use transientSetAppEndDate
	}

	public int getColSpan() {
		return colSpan;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public String getColType() {
		return colType;
	}

	public void setColType(String colType) {
		this.colType = colType;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getInvitationDescription() {
		return invitationDescription;
	}

	public void setInvitationDescription(String invitationDescription) {
		this.invitationDescription = invitationDescription;
	}

	public int getAppRepeatType() {
		return appRepeatType;
	}

	public void setAppRepeatType(int appRepeatType) {
		this.appRepeatType = appRepeatType;
	}

	/**
	 * The repeat end date follows the same string-backed pattern, and its plain Date setter is
	 * likewise a no-op.
	 */
	public Date transientGetAppRepeatEndDate() {
		return changeDateFromDateString(appRepeatEndDateString);
	}
	
	public void transientSetAppRepeatEndDate(Date appRepeatEndDate) {
		this.appRepeatEndDateString = changeDateStringFromDate(appRepeatEndDate);
	}
	
	public Date getAppRepeatEndDate() {
		return transientGetAppRepeatEndDate();
	}
	
	public void setAppRepeatEndDate(Date appRepeatEndDate) {
		// we wont do anything, use transientSetAppRepeatEndDate
	}

	public String getFeedbackState() {
		return feedbackState;
	}

	public void setFeedbackState(String feedbackState) {
		this.feedbackState = feedbackState;
	}

	public String getReminder() {
		return reminder;
	}

	public void setReminder(String reminder) {
		this.reminder = reminder;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	/**
	 * Works on startDateString, a field separate from appStartDateString, so this start and the
	 * appointment start can hold different values.
	 */
	public Date transientGetStartDate() {
		return changeDateFromDateString(startDateString);
	}
	
	public void transientSetStartDate(Date startDate) {
		this.startDateString = changeDateStringFromDate(startDate);
	}
	
	public Date getStartDate() {
		return transientGetStartDate();
	}
	
	public void setStartDate(Date startDate) {
		// we wont do anything, use transientSetStartDate
	}

	public Date transientGetEndDate() {
		return changeDateFromDateString(endDateString);
	}
	
	public void transientSetEndDate(Date endDate) {
		this.endDateString = changeDateStringFromDate(endDate);
	}
	
	public Date getEndDate() {
		return transientGetEndDate();
	}
	
	public void setEndDate(Date endDate) {
		// we wont do anything, use transientSetEndDate
	}

	/**
	 * Returns the stored array itself rather than a copy, so changes a caller makes to it show up
	 * in the bean.
	 */
	public long[] getAttachments() {
		return attachments;
	}

	public void setAttachments(long[] attachments) {
		this.attachments = attachments;
	}

	public String getAppStartDateString() {
		return appStartDateString;
	}

	/**
	 * Skips conversion entirely; the Date getters can only read the value back if it is in a form
	 * changeDateFromDateString accepts.
	 */
	public void setAppStartDateString(String appStartDateString) {
		this.appStartDateString = appStartDateString;
	}

	public String getAppEndDateString() {
		return appEndDateString;
	}

	public void setAppEndDateString(String appEndDateString) {
		this.appEndDateString = appEndDateString;
	}

	public String getStartDateString() {
		return startDateString;
	}

	public void setStartDateString(String startDateString) {
		this.startDateString = startDateString;
	}

	public String getEndDateString() {
		return endDateString;
	}

	public void setEndDateString(String endDateString) {
		this.endDateString = endDateString;
	}

	public String getAppRepeatEndDateString() {
		return appRepeatEndDateString;
	}

	public void setAppRepeatEndDateString(String appRepeatEndDateString) {
		this.appRepeatEndDateString = appRepeatEndDateString;
	}

	/**
	 * Named getIsOwner rather than isOwner, so JavaBeans introspection exposes the property as
	 * "isOwner"; the other getIs... and getHas... accessors follow the same pattern.
	 */
	public boolean getIsOwner() {
		return isOwner;
	}

	public void setIsOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	public boolean getHasMoreDays() {
		return hasMoreDays;
	}

	public void setHasMoreDays(boolean hasMoreDays) {
		this.hasMoreDays = hasMoreDays;
	}

	public boolean getAppPrivate() {
		return appPrivate;
	}

	public void setAppPrivate(boolean appPrivate) {
		this.appPrivate = appPrivate;
	}

	public int getAppInternalType() {
		return appInternalType;
	}

	public void setAppInternalType(int appInternalType) {
		this.appInternalType = appInternalType;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	public boolean getIsForeignApp() {
		return isForeignApp;
	}

	public void setIsForeignApp(boolean isForeignApp) {
		this.isForeignApp = isForeignApp;
	}

	public boolean getShowMinimalInfo() {
		return showMinimalInfo;
	}

	public void setShowMinimalInfo(boolean showMinimalInfo) {
		this.showMinimalInfo = showMinimalInfo;
	}

	public String getDisplayUsername() {
		return displayUsername;
	}

	public void setDisplayUsername(String displayUsername) {
		this.displayUsername = displayUsername;
	}
}
