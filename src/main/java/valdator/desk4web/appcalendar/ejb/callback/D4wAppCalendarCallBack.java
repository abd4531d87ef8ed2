package valdator.desk4web.appcalendar.ejb.callback;

import valdator.roi.ejb.callback.CustomFolderObjectCallBack;

/**
 * Callback of the calendar class D4WAPPCALENDAR; no rules beyond those of its base.
 */
public class D4wAppCalendarCallBack extends CustomFolderObjectCallBack {
}
