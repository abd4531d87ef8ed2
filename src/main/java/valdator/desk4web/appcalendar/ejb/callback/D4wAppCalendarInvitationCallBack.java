package valdator.desk4web.appcalendar.ejb.callback;

import valdator.roi.ejb.callback.CustomGlobalObjectCallBack;

/**
 * Callback of the calendar class D4WAPPCALENDARINVITATION; no rules beyond those of its base.
 */
public class D4wAppCalendarInvitationCallBack extends CustomGlobalObjectCallBack {
}
