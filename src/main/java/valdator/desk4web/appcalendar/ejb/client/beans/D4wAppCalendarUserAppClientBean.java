/*
 * Client bean for the link between one user and one appointment, exposing the user's reminder and
 * feedback state as ints read from the bean's attributes. getNewDefinition returns
 * D4wAppCalendarUserAppClientBeanDefinition, which takes its class name from CLASS_NAME here.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Assignment of one user (APPOWNER) to an appointment (APPCALENDARAPP), with the user's reminder
 * (seconds before the start, 0 = none) and feedback state (0 = no feedback yet).
 */
public class D4wAppCalendarUserAppClientBean extends GlobalObjectClientBean implements Serializable {

    public static String CLASS_NAME = "D4WAPPCALENDARUSERAPP";

    /**
     * Keys for getAttribute; only the reminder and feedback keys are read in this class.
     */
    public static final String APPCALENDARAPP_ATTRIBUTE = "APPCALENDARAPP";
    public static final String APPOWNER_ATTRIBUTE = "APPOWNER";
    public static final String APPUSERREMINDER_ATTRIBUTE = "APPUSERREMINDER";
    public static final String APPUSERFEEDBACKSTATE_ATTRIBUTE = "APPUSERFEEDBACKSTATE";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new D4wAppCalendarUserAppClientBeanDefinition(sessionController);
    }

    /**
     * Reads APPUSERREMINDER afresh on each call. The unit, seconds, matches the reminder argument
     * of ICalCreator.createICalendar, which adds an alarm only for values above 0.
     */
    public int getAppUserReminder() throws Exception {
        return getAttribute(APPUSERREMINDER_ATTRIBUTE).getInteger();
    }

    /**
     * Reads APPUSERFEEDBACKSTATE afresh on each call; any getAttribute failure propagates.
     */
    public int getAppUserFeedbackState() throws Exception {
        return getAttribute(APPUSERFEEDBACKSTATE_ATTRIBUTE).getInteger();
    }
}
