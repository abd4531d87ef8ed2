package valdator.desk4web.appcalendar.ejb.callback;

import valdator.roi.ejb.callback.CustomGlobalObjectCallBack;

/**
 * Callback of the calendar class D4WAPPCALENDARUSERAPP; no rules beyond those of its base.
 */
public class D4wAppCalendarUserAppCallBack extends CustomGlobalObjectCallBack {
}
