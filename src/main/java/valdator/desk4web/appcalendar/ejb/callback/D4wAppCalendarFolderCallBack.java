package valdator.desk4web.appcalendar.ejb.callback;

import valdator.roi.ejb.callback.CustomFolderObjectCallBack;

/**
 * Callback of the calendar class D4WAPPCALENDARFOLDER; no rules beyond those of its base.
 */
public class D4wAppCalendarFolderCallBack extends CustomFolderObjectCallBack {
}
