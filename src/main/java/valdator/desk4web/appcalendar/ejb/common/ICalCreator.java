/*
 * Turns the fields of one appointment into iCalendar REQUEST text with a single VEVENT, using
 * ical4j. createICalendar builds the event and adds optional properties only when their input is
 * present. It maps the repeat code through getRecur, derives the organizer from the user's default
 * mail profile via getOrganizer, and attaches a display alarm when a reminder is set. It then
 * wraps the event in a calendar and serialises it. Every date goes through toDateTime, so all
 * timestamps are written in UTC.
 */
package valdator.desk4web.appcalendar.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarAppClientBean;

import java.io.StringWriter;
import java.util.Date;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.Cn;
import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Clazz;
import net.fortuna.ical4j.model.property.Created;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.LastModified;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

/**
 * Builds the iCalendar text (METHOD:REQUEST, one VEVENT) of an appointment for a mail invitation.
 */
public class ICalCreator {

    /**
     * Indexed by the last two digits of a weekday repeat code, from 0 for Sunday to 6 for
     * Saturday, which is why getRecur accepts weekday values only up to 6.
     */
    private static final String[] WEEKDAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

    /**
     * @param reminder seconds before the start for the alarm; 0 or less means no alarm
     * @param repeatType repeat code of D4wAppCalendarAppClientBean (REPEATETYP_*)
     * @param organizer owner of the appointment, may be null
     */
    public static String createICalendar(String uid, boolean isPrivate, String summary, Date startDate, Date endDate,
            Date createDate, Date lastModifyDate, int reminder, int repeatType, Date repeatEndDate,
            String description, DirectoryUserObjectClientBean organizer) throws Exception {

        // Start and end are converted to UTC, and a null summary becomes an empty string rather
        // than being passed on as null.
        VEvent event = new VEvent(toDateTime(startDate), toDateTime(endDate), summary != null ? summary : "");
        event.getProperties().add(new Uid(uid));
        // Private appointments get CLASS:PRIVATE; all others get CLASS:PUBLIC.
        event.getProperties().add(isPrivate ? Clazz.PRIVATE : Clazz.PUBLIC);
        if (createDate != null) {
            event.getProperties().add(new Created(toDateTime(createDate)));
        }
        if (lastModifyDate != null) {
            event.getProperties().add(new LastModified(toDateTime(lastModifyDate)));
        }
        if (description != null && description.length() > 0) {
            event.getProperties().add(new Description(description));
        }
        // A code that getRecur does not map gives null, and the event then has no RRULE, so it is
        // a single occurrence.
        String recur = getRecur(repeatType, repeatEndDate);
        if (recur != null) {
            event.getProperties().add(new RRule(new Recur(recur)));
        }
        // Null when there is no organizer or no usable mail address; in that case no ORGANIZER
        // line is written.
        Organizer organizerProperty = getOrganizer(organizer);
        if (organizerProperty != null) {
            event.getProperties().add(organizerProperty);
        }
        if (reminder > 0) {
            // The reminder in seconds is split into days, hours, minutes and seconds, then negated
            // so the alarm fires before the start. For example, 5400 gives 0 days, 5400 % 86400 /
            // 3600 = 1 hour, 5400 % 3600 / 60 = 30 minutes and 0 seconds, which is a trigger of
            // -PT1H30M.
            VAlarm alarm = new VAlarm(new Dur(reminder / 86400, reminder % 86400 / 3600, reminder % 3600 / 60, reminder % 60).negate());
            alarm.getProperties().add(Action.DISPLAY);
            // The alarm carries the summary as its description, with the same empty-string
            // fallback as the event.
            alarm.getProperties().add(new Description(summary != null ? summary : ""));
            event.getAlarms().add(alarm);
        }

        Calendar calendar = new Calendar();
        calendar.getProperties().add(new ProdId("-//valdator//desk4web appcalendar//EN"));
        calendar.getProperties().add(Version.VERSION_2_0);
        calendar.getProperties().add(CalScale.GREGORIAN);
        // METHOD:REQUEST marks the text as an iTIP request that recipients can answer.
        calendar.getProperties().add(Method.REQUEST);
        calendar.getComponents().add(event);

        StringWriter writer = new StringWriter();
        // Validation is off (false), so output does not stop on checks ical4j would otherwise run;
        // the whole text is built in memory and returned.
        new CalendarOutputter(false).output(calendar, writer);
        return writer.toString();
    }

    /**
     * Maps a repeat code to an RRULE value: 1 daily, 2 weekly, 3 monthly, 4 yearly, 32-36 every 2-6
     * months, week*100+weekday the n-th weekday of the month (11xx the last one). Null for no repeat.
     */
    static String getRecur(int repeatType, Date repeatEndDate) {
        // Branches are tried in order, so the fixed codes are matched before the range checks
        // below.
        String rule = null;
        if (repeatType == D4wAppCalendarAppClientBean.REPEATETYP_EVERYDAY) {
            rule = "FREQ=DAILY";
        } else if (repeatType == D4wAppCalendarAppClientBean.REPEATETYP_EVERYWEEK) {
            rule = "FREQ=WEEKLY";
        } else if (repeatType == D4wAppCalendarAppClientBean.REPEATETYP_EVERYMONTH) {
            rule = "FREQ=MONTHLY";
        } else if (repeatType == D4wAppCalendarAppClientBean.REPEATETYP_EVERYYEAR) {
            rule = "FREQ=YEARLY";
        } else if (repeatType >= D4wAppCalendarAppClientBean.REPEATETYP_EVERY_2_MONTH && repeatType <= D4wAppCalendarAppClientBean.REPEATETYP_EVERY_6_MONTH) {
            // Codes from REPEATETYP_EVERY_2_MONTH to REPEATETYP_EVERY_6_MONTH give an interval of
            // the code minus 30; for example, 34 gives FREQ=MONTHLY;INTERVAL=4.
            rule = "FREQ=MONTHLY;INTERVAL=" + (repeatType - 30);
        } else if (repeatType >= 100 && repeatType % 100 <= 6) {
            int week = repeatType / 100;
            int weekDay = repeatType % 100;
            // Weeks other than 1 to 4 and 11, such as the 5 in 500, match no branch and leave the
            // rule null.
            if (week >= 1 && week <= 4) {
                rule = "FREQ=MONTHLY;BYDAY=" + WEEKDAYS[weekDay] + ";BYSETPOS=" + week;
            } else if (week == 11) {
                // Week 11 maps to BYSETPOS=-1, the last such weekday of the month; for example,
                // 1105 is the last Friday.
                rule = "FREQ=MONTHLY;BYDAY=" + WEEKDAYS[weekDay] + ";BYSETPOS=-1";
            }
        }
        // An end date that is null or at epoch time 0 means open-ended, and no UNTIL is added.
        // Otherwise the end is appended as a UTC date-time.
        if (rule != null && repeatEndDate != null && repeatEndDate.getTime() != 0) {
            rule += ";UNTIL=" + toDateTime(repeatEndDate).toString();
        }
        return rule;
    }

    /**
     * Looks up the default mail profile through the organizer's own session controller. Without a
     * non-empty address it returns null, so a user without mail yields no ORGANIZER.
     */
    private static Organizer getOrganizer(DirectoryUserObjectClientBean organizer) throws Exception {
        if (organizer == null) {
            return null;
        }
        EmailUserProfileObjectClientBean mailProfile = organizer.getDefaultEmailUserProfile(organizer.getSessionController());
        String address = mailProfile != null ? mailProfile.getEmailAddress() : null;
        if (address == null || address.length() == 0) {
            return null;
        }
        // The full name from the info profile becomes the CN parameter only when it is non-empty;
        // otherwise the organizer is the bare mailto address.
        ParameterList parameters = new ParameterList();
        InfoUserProfileObjectClientBean info = organizer.getInfoUserProfile();
        String fullName = info != null ? info.getFullName() : null;
        if (fullName != null && fullName.length() > 0) {
            parameters.add(new Cn(fullName));
        }
        return new Organizer(parameters, "mailto:" + address);
    }

    /**
     * Wraps the date and switches it to UTC so that it serialises with a trailing Z; getRecur
     * relies on the same form for UNTIL.
     */
    private static DateTime toDateTime(Date date) {
        DateTime dateTime = new DateTime(date);
        dateTime.setUtc(true);
        return dateTime;
    }
}
