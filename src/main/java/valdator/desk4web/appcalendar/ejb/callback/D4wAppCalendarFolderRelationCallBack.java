package valdator.desk4web.appcalendar.ejb.callback;

import valdator.roi.ejb.callback.FolderRelationObjectCallBack;

/**
 * Callback of the calendar class D4WAPPCALENDARFOLDERRELATION; no rules beyond those of its base.
 */
public class D4wAppCalendarFolderRelationCallBack extends FolderRelationObjectCallBack {
}
