/*
 * Exercises calendar appointments end to end on the test host. Each test makes its own calendar
 * through newCalendar and its objects through the generic create helper. Creation order matters:
 * the appointment (app) comes first, then the per-user entries (user apps) and the invitation,
 * which all take the app as an attribute value. One test checks the folder class chosen inside a
 * calendar. The others check who receives event assistance for an invitation, how an app is filed
 * into a date folder and rendered as iCalendar, and how an app attached to an outgoing mail
 * becomes its first MIME part.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.TimeZone;

import javax.mail.BodyPart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

import valdator.commons.string.StringUtils;
import valdator.host.TestHost;
import valdator.roi.ejb.agents.mail.SendMail;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.parser.ical.ICalParser;
import valdator.commons.xml.XMLUtils;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

/**
 * An appointment added to a calendar goes into a date folder; with the user's assignment
 * (reminder) it becomes the iCalendar invitation attached to a mail of that user: a REQUEST whose
 * event ICalParser reads back (times, summary, weekly rule, reminder, description with the mail).
 * The invitation of a future appointment is an event assistance entry of each invited user who
 * has not answered yet, not of the appointment's owner.
 */
public class D4wAppCalendarAppClientBeanTest {

    /**
     * Builds a Date at a whole hour in UTC with a 1-based month, so utc(2027, 3, 1, 10) is 1 March
     * 2027 10:00 UTC. clear() zeroes the milliseconds that set() leaves untouched, so these Dates
     * can equal the times ICalParser reads back.
     */
    private static Date utc(int year, int month, int day, int hour) {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day, hour, 0, 0);
        return calendar.getTime();
    }

    /**
     * Names and values are paired by index, so values needs at least as many entries as names, and
     * extra values are ignored. No destination folder is set here; apps are put into their
     * calendar afterwards with addItem.
     */
    private static GlobalObjectClientBean create(SessionController sc, GlobalObjectClientBeanDefinition def, String[] names, Object[] values)
            throws Exception {
        GlobalObjectSessionFacade facade = new GlobalObjectSessionFacade(sc);
        facade.setWithTransaction(true);
        facade.setGlobalObjectClientBeanDefinition(def);
        for (int i = 0; i < names.length; i++) {
            facade.setAttribute(names[i], values[i]);
        }
        return facade.create();
    }

    /**
     * Each call makes a new calendar in /valdator/roi/Files named with the current milliseconds,
     * so tests never share one; its ACL is reused for every object the tests create for it.
     */
    private static D4wAppCalendarClientBean newCalendar(SessionController sc) throws Exception {
        FolderObjectSessionFacade calendarFacade = new FolderObjectSessionFacade(sc);
        calendarFacade.setWithTransaction(true);
        calendarFacade.setGlobalObjectClientBeanDefinition(new D4wAppCalendarClientBeanDefinition(sc));
        calendarFacade.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Files"));
        calendarFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Calendar_" + System.currentTimeMillis());
        return (D4wAppCalendarClientBean) calendarFacade.create();
    }

    /** A folder made in a calendar of the class the calendar gives (as an IMAP CREATE makes it) is a calendar folder. */
    @Test
    public void folderInCalendarIsCalendarFolder() throws Exception {
        SessionController sc = TestHost.adminSession();
        D4wAppCalendarClientBean calendar = newCalendar(sc);
        FolderObjectSessionFacade folderFacade = new FolderObjectSessionFacade(sc);
        folderFacade.setWithTransaction(true);
        // The class comes from the destination folder rather than from a definition, which is what
        // lets the calendar decide that the new folder is a calendar folder.
        folderFacade.setClassnameFromDestinationFolder(true);
        folderFacade.setDestinationFolder(calendar);
        folderFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Sub");
        folderFacade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, calendar.getAcl());
        assertTrue(folderFacade.create() instanceof D4wAppCalendarFolderClientBean);
        sc.disconnect();
    }

    @Test
    public void invitationNotifiesTheInvitedUsers() throws Exception {
        SessionController sc = TestHost.adminSession();
        String suffix = "" + System.currentTimeMillis();
        // A throwaway user with a time-stamped name and password, so reruns do not collide with a
        // user left from before.
        new UserManager(sc).createUser("invited" + suffix, "secret" + suffix, false);
        CredentialObject credential = new CredentialObject();
        credential.setUserName("invited" + suffix);
        credential.setPassWord("secret" + suffix);
        SessionController invited = SessionController.connect(credential);
        // Both users' existing entries are marked read before the appointment exists, so the
        // checks below concern only what this test produces.
        invited.setEventAssistanceAllRead();
        sc.setEventAssistanceAllRead();

        D4wAppCalendarClientBean calendar = newCalendar(sc);
        // Rounds now down to the whole hour and adds 30 × 24 hours: at 10:37 the start becomes
        // 10:00 thirty days later, so the appointment is certainly in the future.
        long start = (System.currentTimeMillis() / 3600000L + 30 * 24) * 3600000L;
        D4wAppCalendarAppClientBean app = (D4wAppCalendarAppClientBean) create(sc, new D4wAppCalendarAppClientBeanDefinition(sc),
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, GlobalObjectClientBean.ACL_ATTRIBUTE,
                    D4wAppCalendarAppClientBean.APPSTARTDATE_ATTRIBUTE, D4wAppCalendarAppClientBean.APPENDDATE_ATTRIBUTE,
                    D4wAppCalendarAppClientBean.APPREPEATTYPE_ATTRIBUTE },
                new Object[] { "review", "Review", calendar.getAcl(), new Date(start), new Date(start + 3600000L),
                    new Integer(D4wAppCalendarAppClientBean.REPEATETYP_NOREPEATE) });
        calendar.addItem(app);
        // Attribute order shared by both user apps below: name, ACL, owner, app, app owner,
        // reminder, feedback state; both get reminder 0 and feedback state 0.
        String[] names = new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, GlobalObjectClientBean.ACL_ATTRIBUTE, GlobalObjectClientBean.OWNER_ATTRIBUTE,
            D4wAppCalendarUserAppClientBean.APPCALENDARAPP_ATTRIBUTE, D4wAppCalendarUserAppClientBean.APPOWNER_ATTRIBUTE,
            D4wAppCalendarUserAppClientBean.APPUSERREMINDER_ATTRIBUTE, D4wAppCalendarUserAppClientBean.APPUSERFEEDBACKSTATE_ATTRIBUTE };
        create(sc, new D4wAppCalendarUserAppClientBeanDefinition(sc), names,
                new Object[] { "userapp", calendar.getAcl(), sc.getLoginUser(), app, sc.getLoginUser(), new Integer(0), new Integer(0) });
        // The invited user's entry is created by the admin session, but its owner and app owner
        // are the invited login user.
        create(sc, new D4wAppCalendarUserAppClientBeanDefinition(sc), names,
                new Object[] { "userapp", calendar.getAcl(), invited.getLoginUser(), app, invited.getLoginUser(), new Integer(0), new Integer(0) });
        // The invitation is created only after both user apps exist, so both users are already
        // linked to the app when it is made.
        GlobalObjectClientBean invitation = create(sc, new D4wAppCalendarInvitationClientBeanDefinition(sc),
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, GlobalObjectClientBean.ACL_ATTRIBUTE, D4wAppCalendarInvitationClientBean.APPCALENDARAPP_ATTRIBUTE },
                new Object[] { "invitation", calendar.getAcl(), app });

        // Looks at up to 100 entries per user: the invited user must have an entry with the
        // invitation's id, and the admin, the app's owner, must not.
        assertTrue(containsEntry(invited.getEventAssistanceList(100), invitation));
        assertFalse(containsEntry(sc.getEventAssistanceList(100), invitation));
        invited.disconnect();
        sc.disconnect();
    }

    /**
     * Linear scan that matches by id, since the list holds EventAssistanceBean entries rather than
     * client beans; it returns false for an empty list.
     */
    private static boolean containsEntry(ArrayList list, GlobalObjectClientBean object) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            if (((EventAssistanceBean) list.get(i)).getId().equals(object.getId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appointmentBecomesICalInvitation() throws Exception {
        SessionController sc = TestHost.adminSession();
        D4wAppCalendarClientBean calendar = newCalendar(sc);

        // Fixed UTC times make both the date-folder name and the parsed iCal times predictable.
        Date start = utc(2027, 3, 1, 10);
        FileObjectSessionFacade appFacade = new FileObjectSessionFacade(sc);
        appFacade.setWithTransaction(true);
        appFacade.setGlobalObjectClientBeanDefinition(new D4wAppCalendarAppClientBeanDefinition(sc));
        appFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "meeting");
        appFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Team meeting");
        appFacade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, calendar.getAcl());
        appFacade.setAttribute(D4wAppCalendarAppClientBean.APPSTARTDATE_ATTRIBUTE, start);
        appFacade.setAttribute(D4wAppCalendarAppClientBean.APPENDDATE_ATTRIBUTE, utc(2027, 3, 1, 11));
        // Weekly repetition until 1 June 2027 is what later yields the WEEKLY recurrence frequency
        // in the parsed iCal.
        appFacade.setAttribute(D4wAppCalendarAppClientBean.APPREPEATTYPE_ATTRIBUTE, new Integer(D4wAppCalendarAppClientBean.REPEATETYP_EVERYWEEK));
        appFacade.setAttribute(D4wAppCalendarAppClientBean.APPREPEATENDDATE_ATTRIBUTE, utc(2027, 6, 1, 0));
        appFacade.setAttribute(D4wAppCalendarAppClientBean.APPPRIVATE_ATTRIBUTE, Boolean.FALSE);
        appFacade.setAttribute(D4wAppCalendarAppClientBean.APPCALENDAR_ATTRIBUTE, calendar);
        D4wAppCalendarAppClientBean app = (D4wAppCalendarAppClientBean) appFacade.create();
        // The content is set after create; this "Agenda" text is later expected at the start of
        // the iCal description.
        app.setContent(new StringUtils().stringToStream("Agenda"));
        calendar.addItem(app);
        // The app is reloaded by id so its parents reflect the filing done by addItem. It must sit
        // in exactly one folder: a calendar folder other than the calendar itself, named by the
        // start's two-digit day in the JVM's default time zone, e.g. "01".
        FolderObjectClientBean[] parents = sc.getGlobalObjectById(app.getId()).getParents();
        assertEquals(1, parents.length);
        assertFalse(calendar.getId().equals(parents[0].getId()));
        assertTrue(parents[0] instanceof D4wAppCalendarFolderClientBean);
        assertEquals(new java.text.SimpleDateFormat("dd").format(start), parents[0].getName());

        // A single user app for the admin with a reminder of 900; unlike
        // invitationNotifiesTheInvitedUsers, no owner attribute is set.
        create(sc, new D4wAppCalendarUserAppClientBeanDefinition(sc),
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, GlobalObjectClientBean.ACL_ATTRIBUTE, D4wAppCalendarUserAppClientBean.APPCALENDARAPP_ATTRIBUTE,
                    D4wAppCalendarUserAppClientBean.APPOWNER_ATTRIBUTE, D4wAppCalendarUserAppClientBean.APPUSERREMINDER_ATTRIBUTE,
                    D4wAppCalendarUserAppClientBean.APPUSERFEEDBACKSTATE_ATTRIBUTE },
                new Object[] { "userapp", calendar.getAcl(), app, sc.getLoginUser(), new Integer(900), new Integer(0) });
        create(sc, new D4wAppCalendarInvitationClientBeanDefinition(sc),
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, GlobalObjectClientBean.ACL_ATTRIBUTE, D4wAppCalendarInvitationClientBean.APPCALENDARAPP_ATTRIBUTE },
                new Object[] { "invitation", calendar.getAcl(), app });
        // The app is reloaded so the new user app and invitation show as linked: exactly one user
        // app, its reminder 900, and an invitation.
        app = (D4wAppCalendarAppClientBean) sc.getGlobalObjectById(app.getId());
        assertEquals(1, app.getAllD4wAppCalendarUserApp().length);
        assertEquals(900, app.getD4wAppCalendarUserApp(sc.getLoginUser()).getAppUserReminder());
        assertNotNull(app.getD4wAppCalendarInvitation());

        EmlParser emlParser = new EmlParser(sc);
        emlParser.setDestinationFolder(calendar);
        // A minimal RFC 822 message, encoded as ISO-8859-1, is parsed into the calendar as an
        // outbox mail; its subject and body are what the iCal description must later carry.
        emlParser.setInputStream(new ByteArrayInputStream(("From: admin@example.org\r\nTo: erika@example.org\r\nSubject: Einladung\r\n"
                + "Date: Mon, 1 Feb 2027 10:00:00 +0000\r\n\r\nHallo\r\n").getBytes("ISO-8859-1")));
        emlParser.setMailStatus(MailObjectClientBean.MAILSTATUS_OUTBOX);
        MailObjectClientBean mail = emlParser.doParse();
        // cleanUp follows doParse, and the mail is then reloaded by id before it is used.
        emlParser.cleanUp();
        mail = (MailObjectClientBean) sc.getGlobalObjectById(mail.getId());

        // Rendering the app against this mail gives the iCal text. The content type declares
        // utf-8, so the text is encoded as UTF-8 for ICalParser.
        String ical = app.getSendableContentString(mail);
        assertNotNull(ical);
        assertTrue(ical, ical.contains("METHOD:REQUEST"));
        assertEquals("text/calendar; method=REQUEST; charset=utf-8", app.getSendableContentType());
        ICalParser parser = new ICalParser(new ByteArrayInputStream(ical.getBytes("UTF-8")), "UTF-8");
        // Start and end must round-trip exactly, which relies on utc() leaving no milliseconds.
        assertEquals(start, parser.getStartDate());
        assertEquals(utc(2027, 3, 1, 11), parser.getEndDate());
        // The summary comes from the description attribute "Team meeting", not the name "meeting".
        assertEquals("Team meeting", parser.getSummary());
        assertEquals(ICalParser.WEEKLY, parser.getRecurFrequency());
        // The user app's reminder 900 comes back as the text "900".
        assertEquals("900", parser.getReminderValue());
        // The description starts with the app's content and also includes the mail's subject and
        // body.
        String description = parser.getDescription();
        assertTrue(description, description.startsWith("Agenda"));
        assertTrue(description, description.contains("Einladung"));
        assertTrue(description, description.contains("Hallo"));
        sc.disconnect();
    }
    /**
     * A weekly appointment without end date attached to a mail: the mail's RFC 822 content carries
     * it as the text/calendar part of ICalCreator before the body, the index XML of the mail parses,
     * and the invitation's event assistance check runs.
     */
    @Test
    public void attachedAppointmentGoesOutAsCalendarPart() throws Exception {
        SessionController sc = TestHost.adminSession();
        D4wAppCalendarClientBean calendar = newCalendar(sc);
        // The start is the current hour rounded down plus one day (10:37 now gives 10:00 tomorrow)
        // and the end is one hour later; no repeat end date is set.
        long start = (System.currentTimeMillis() / 3600000L + 24) * 3600000L;
        D4wAppCalendarAppClientBean app = (D4wAppCalendarAppClientBean) create(sc, new D4wAppCalendarAppClientBeanDefinition(sc),
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, GlobalObjectClientBean.ACL_ATTRIBUTE,
                    D4wAppCalendarAppClientBean.APPSTARTDATE_ATTRIBUTE, D4wAppCalendarAppClientBean.APPENDDATE_ATTRIBUTE,
                    D4wAppCalendarAppClientBean.APPREPEATTYPE_ATTRIBUTE },
                new Object[] { "weekly", "Weekly", calendar.getAcl(), new Date(start), new Date(start + 3600000L),
                    new Integer(D4wAppCalendarAppClientBean.REPEATETYP_EVERYWEEK) });
        calendar.addItem(app);
        create(sc, new D4wAppCalendarUserAppClientBeanDefinition(sc),
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, GlobalObjectClientBean.ACL_ATTRIBUTE, D4wAppCalendarUserAppClientBean.APPCALENDARAPP_ATTRIBUTE,
                    D4wAppCalendarUserAppClientBean.APPOWNER_ATTRIBUTE, D4wAppCalendarUserAppClientBean.APPUSERREMINDER_ATTRIBUTE,
                    D4wAppCalendarUserAppClientBean.APPUSERFEEDBACKSTATE_ATTRIBUTE },
                new Object[] { "userapp", calendar.getAcl(), app, sc.getLoginUser(), new Integer(0), new Integer(0) });
        D4wAppCalendarInvitationClientBean invitation = (D4wAppCalendarInvitationClientBean) create(sc, new D4wAppCalendarInvitationClientBeanDefinition(sc),
                new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, GlobalObjectClientBean.ACL_ATTRIBUTE, D4wAppCalendarInvitationClientBean.APPCALENDARAPP_ATTRIBUTE },
                new Object[] { "invitation", calendar.getAcl(), app });
        // For the admin, whose own user app is the only one, makeEventAssistance returns false.
        assertFalse(invitation.makeEventAssistance(sc.getLoginUser().getId()));

        EmlParser emlParser = new EmlParser(sc);
        emlParser.setDestinationFolder(calendar);
        emlParser.setInputStream(new ByteArrayInputStream("From: admin@example.org\r\nTo: erika@example.org\r\nSubject: Invitation\r\n\r\nHello\r\n"
                .getBytes("ISO-8859-1")));
        emlParser.setMailStatus(MailObjectClientBean.MAILSTATUS_OUTBOX);
        MailObjectClientBean mail = emlParser.doParse();
        emlParser.cleanUp();
        mail = (MailObjectClientBean) sc.getGlobalObjectById(mail.getId());
        // The app is attached before generateRFC822 builds the mail's RFC 822 content, which is
        // then read back through getContentStream.
        mail.addMailAttachment(app);
        new SendMail(sc).generateRFC822(mail);

        // A Session built from empty Properties is enough because the message is only parsed,
        // never sent.
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), mail.getContentStream());
        MimeMultipart mixed = (MimeMultipart) message.getContent();
        // Part 0 must be the calendar part, named after the description plus ".ics"
        // ("Weekly.ics"). Its RRULE line must end right after FREQ=WEEKLY, since no repeat end
        // date was set. Part 1 is the plain-text body.
        BodyPart calendarPart = mixed.getBodyPart(0);
        assertTrue(calendarPart.getContentType().startsWith("text/calendar; method=REQUEST; charset=utf-8"));
        assertEquals("Weekly.ics", calendarPart.getFileName());
        String ical = new StringUtils().streamToString(calendarPart.getInputStream());
        assertTrue(ical, ical.contains("RRULE:FREQ=WEEKLY\r\n") && ical.contains("SUMMARY:Weekly"));
        assertTrue(mixed.getBodyPart(1).getContentType().startsWith("text/plain"));
        // The mail's index XML must still parse after the calendar attachment is added.
        assertNotNull(new XMLUtils().parseXML(mail.getParseableForIndexXml(), true));
        sc.disconnect();
    }
}
