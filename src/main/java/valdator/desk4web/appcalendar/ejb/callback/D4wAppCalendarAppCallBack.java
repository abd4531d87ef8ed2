package valdator.desk4web.appcalendar.ejb.callback;

import valdator.roi.ejb.callback.CustomFolderDocumentObjectCallBack;

/**
 * Callback of the calendar class D4WAPPCALENDARAPP; no rules beyond those of its base.
 */
public class D4wAppCalendarAppCallBack extends CustomFolderDocumentObjectCallBack {
}
