/*
 * Models a calendar appointment stored as a folder document. Typed getters and setters read and
 * write named attributes through the inherited attribute store. Lookup methods ask the session
 * controller for invitation, feedback and per-user records whose "APPCALENDARAPP" attribute points
 * back at this appointment. Those per-user records drive the read check for non-admins, the owner
 * list written by getXml, and the reminder put into the iCalendar text. The sendable-content
 * methods let a mail carry the appointment as a "text/calendar" part, which is built only when the
 * mail owner has a per-user record.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.commons.string.StringUtils;
import valdator.roi.common.utils.JavaUtil;
import valdator.desk4web.appcalendar.ejb.common.ICalCreator;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SendableContentInterface;
import valdator.roi.ejb.common.SessionController;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The inherited folder-document behaviour comes from the superclass. The two content interfaces
 * are served by the getSendable* methods, isBeforeBodyPart and findWithoutPath below.
 */
public class D4wAppCalendarAppClientBean extends FolderDocumentObjectClientBean
		implements Serializable, ContentInterface, SendableContentInterface {

	// constants:::::::::::::::::::::::::::::::::::::::::::::::::
	public static String CLASS_NAME = "D4WAPPCALENDARAPP"; // Name of RM class

	/*
	 * ATTRIBUTE
	 */
	public static final String APPSTARTDATE_ATTRIBUTE = "APPSTARTDATE";
	public static final String APPENDDATE_ATTRIBUTE = "APPENDDATE";
	/**
	 * These keys are what the typed accessors below pass to setAttribute and getAttribute, so
	 * renaming one changes which stored attribute is read or written.
	 */
	public static final String APPTYP_ATTRIBUTE = "APPTYP";
	public static final String APPREPEATTYPE_ATTRIBUTE = "APPREPEATTYPE";
	public static final String APPREPEATENDDATE_ATTRIBUTE = "APPREPEATENDDATE";
	public static final String APPPRIVATE_ATTRIBUTE = "APPPRIVATE";
	public static final String APPINTERNALTYPE_ATTRIBUTE = "APPINTERNALTYPE";
	public static final String APPSTATUS_ATTRIBUTE = "APPSTATUS";
	public static final String APPCALENDAR_ATTRIBUTE = "APPCALENDAR";

	/*
	 * APPOINTMENTINTERNALTYP
	 */
	public static final int APPOINTMENTINTERNALTYP_APPOINTMENT = 0;
	/**
	 * Stored through setAppInternalType and read back as a plain int. Nothing in this class checks
	 * that a value is one of these three.
	 */
	public static final int APPOINTMENTINTERNALTYP_TASK = 1;
	public static final int APPOINTMENTINTERNALTYP_TASKFINISHED = 2;

	/*
	 * APPOINTMENTSTATUS
	 */
	public static final int APPOINTMENTSTATUS_NOSTATUS = 0;
	/**
	 * Zero means no status; 1 to 3 are the real states. The value is stored as a plain int without
	 * a range check.
	 */
	public static final int APPOINTMENTSTATUS_UNDONE = 1;
	public static final int APPOINTMENTSTATUS_INPROCES = 2;
	public static final int APPOINTMENTSTATUS_COMPLETED = 3;

	/*
	 * APPOINTMENTTYP
	 */
	public static final int APPOINTMENTTYP_NOTYPE = 0;
	/**
	 * Values are not contiguous and are not declared in value order; REMINDER is 1 and HOLIDAY is
	 * 9500. Callers must compare against these constants, not against ranges.
	 */
	public static final int APPOINTMENTTYP_ANNIVERSARY = 50;
	public static final int APPOINTMENTTYP_BILL_PAYMENT = 200;
	public static final int APPOINTMENTTYP_BIRTHDAY = 100;
	public static final int APPOINTMENTTYP_DEADLINE = 300;
	public static final int APPOINTMENTTYP_HOLIDAY = 9500;
	public static final int APPOINTMENTTYP_CONFERENCE = 7000;
	public static final int APPOINTMENTTYP_INTERNAL_MEETING = 7500;
	public static final int APPOINTMENTTYP_EXTERNAL_MEETING = 7600;
	public static final int APPOINTMENTTYP_OTHER = 4500;
	public static final int APPOINTMENTTYP_PARTY = 6000;
	public static final int APPOINTMENTTYP_PHONE_CALL = 5000;
	public static final int APPOINTMENTTYP_REMINDER = 1;
	public static final int APPOINTMENTTYP_TRAVEL = 8500;
	public static final int APPOINTMENTTYP_OUT_OF_OFFICE = 9000;

	/*
	 * REPEATETYP
	 */
	public static final int REPEATETYP_NOREPEATE = 0;
	/**
	 * The weekday codes follow a pattern: the hundreds part gives the occurrence (1 to 4, or 11
	 * for last) and the last digit gives the weekday, from 0 for Sunday to 6 for Saturday. For
	 * example, 203 is the second Wednesday and 1105 is the last Friday. Codes 32 to 36 are every N
	 * months with N = value - 30. The value is handed to ICalCreator unchanged.
	 */
	public static final int REPEATETYP_EVERYDAY = 1;
	public static final int REPEATETYP_EVERYWEEK = 2;
	public static final int REPEATETYP_EVERYMONTH = 3;
	public static final int REPEATETYP_EVERYYEAR = 4;
	public static final int REPEATETYP_EVERY_2_MONTH = 32;
	public static final int REPEATETYP_EVERY_3_MONTH = 33;
	public static final int REPEATETYP_EVERY_4_MONTH = 34;
	public static final int REPEATETYP_EVERY_5_MONTH = 35;
	public static final int REPEATETYP_EVERY_6_MONTH = 36;
	public static final int REPEATETYP_FIRST_SUNDAY_EVERYMONTH = 100;
	public static final int REPEATETYP_FIRST_MONDAY_EVERYMONTH = 101;
	public static final int REPEATETYP_FIRST_TUESDAY_EVERYMONTH = 102;
	public static final int REPEATETYP_FIRST_WEDNESDAY_EVERYMONTH = 103;
	public static final int REPEATETYP_FIRST_THURSDAY_EVERYMONTH = 104;
	public static final int REPEATETYP_FIRST_FRIDAY_EVERYMONTH = 105;
	public static final int REPEATETYP_FIRST_SATURDAY_EVERYMONTH = 106;
	public static final int REPEATETYP_SECOND_SUNDAY_EVERYMONTH = 200;
	public static final int REPEATETYP_SECOND_MONDAY_EVERYMONTH = 201;
	public static final int REPEATETYP_SECOND_TUESDAY_EVERYMONTH = 202;
	public static final int REPEATETYP_SECOND_WEDNESDAY_EVERYMONTH = 203;
	public static final int REPEATETYP_SECOND_THURSDAY_EVERYMONTH = 204;
	public static final int REPEATETYP_SECOND_FRIDAY_EVERYMONTH = 205;
	public static final int REPEATETYP_SECOND_SATURDAY_EVERYMONTH = 206;
	public static final int REPEATETYP_THIRD_SUNDAY_EVERYMONTH = 300;
	public static final int REPEATETYP_THIRD_MONDAY_EVERYMONTH = 301;
	public static final int REPEATETYP_THIRD_TUESDAY_EVERYMONTH = 302;
	public static final int REPEATETYP_THIRD_WEDNESDAY_EVERYMONTH = 303;
	public static final int REPEATETYP_THIRD_THURSDAY_EVERYMONTH = 304;
	public static final int REPEATETYP_THIRD_FRIDAY_EVERYMONTH = 305;
	public static final int REPEATETYP_THIRD_SATURDAY_EVERYMONTH = 306;
	public static final int REPEATETYP_FOURTH_SUNDAY_EVERYMONTH = 400;
	public static final int REPEATETYP_FOURTH_MONDAY_EVERYMONTH = 401;
	public static final int REPEATETYP_FOURTH_TUESDAY_EVERYMONTH = 402;
	public static final int REPEATETYP_FOURTH_WEDNESDAY_EVERYMONTH = 403;
	public static final int REPEATETYP_FOURTH_THURSDAY_EVERYMONTH = 404;
	public static final int REPEATETYP_FOURTH_FRIDAY_EVERYMONTH = 405;
	public static final int REPEATETYP_FOURTH_SATURDAY_EVERYMONTH = 406;
	public static final int REPEATETYP_LAST_SUNDAY_EVERYMONTH = 1100;
	public static final int REPEATETYP_LAST_MONDAY_EVERYMONTH = 1101;
	public static final int REPEATETYP_LAST_TUESDAY_EVERYMONTH = 1102;
	public static final int REPEATETYP_LAST_WEDNESDAY_EVERYMONTH = 1103;
	public static final int REPEATETYP_LAST_THURSDAY_EVERYMONTH = 1104;
	public static final int REPEATETYP_LAST_FRIDAY_EVERYMONTH = 1105;
	public static final int REPEATETYP_LAST_SATURDAY_EVERYMONTH = 1106;

	/**
	 * Class objects are resolved lazily by classForName on first use and then reused. The fields
	 * are static, so all instances share them.
	 */
	static Class invitationBeanClass;
	static Class feedbackBeanClass;
	static Class userAppBeanClass;

	/**
	 * createClientBeanDefinition
	 * 
	 * @param sessionController
	 *            SessionController
	 * @return SuperObjectClientBeanDefinition
	 * @throws Exception
	 */
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		// A new definition object is built on every call, bound to the given session controller.
		return new D4wAppCalendarAppClientBeanDefinition(sessionController);
	}


	// methods:::::::::::::::::::::::::::::::::::::::::::::::::::
	//Start Date
	public void setAppStartDate(Date value) throws Exception {
		// Each setter wraps its argument with the AttributeValue.newAttributeValueObject overload
		// for its Java type and stores it under the matching key.
		setAttribute(APPSTARTDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	//End Date
	public void setAppEndDate(Date value) throws Exception {
		setAttribute(APPENDDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	//Typ
	public void setAppTyp(int value) throws Exception {
		setAttribute(APPTYP_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	//Repeat Type
	public void setAppRepeatType(int value) throws Exception {
		setAttribute(APPREPEATTYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	//Repeat End Date
	public void setAppRepeatEndDate(Date value) throws Exception {
		setAttribute(APPREPEATENDDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	//Private
	public void setAppPrivate(boolean value) throws Exception {
		setAttribute(APPPRIVATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	//Internal Type
	public void setAppInternalType(int value) throws Exception {
		setAttribute(APPINTERNALTYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	//Status
	public void setAppStatus(int value) throws Exception {
		setAttribute(APPSTATUS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	//Appointment Calendar
	public void setAppCalendar(GlobalObjectClientBean value) throws Exception {
		setAttribute(APPCALENDAR_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	//Start Date
	public Date getAppStartDate() throws Exception {
		// Each getter fetches the stored AttributeValue and converts it with the accessor for its
		// type.
		return getAttribute(APPSTARTDATE_ATTRIBUTE).getDate();
	}
	//End Date
	public Date getAppEndDate() throws Exception {
		return getAttribute(APPENDDATE_ATTRIBUTE).getDate();
	}
	//Typ
	public int getAppTyp() throws Exception {
		return getAttribute(APPTYP_ATTRIBUTE).getInteger();
	}
	//Repeat type
	public int getAppRepeatType() throws Exception {
		return getAttribute(APPREPEATTYPE_ATTRIBUTE).getInteger();
	}
	//Repeat End Date
	public Date getAppRepeatEndDate() throws Exception {
		return getAttribute(APPREPEATENDDATE_ATTRIBUTE).getDate();
	}
	//Private
	public boolean getAppPrivate() throws Exception {
		return getAttribute(APPPRIVATE_ATTRIBUTE).getBoolean();
	}
	//Internal Type
	public int getAppInternalType() throws Exception {
		return getAttribute(APPINTERNALTYPE_ATTRIBUTE).getInteger();
	}
	//Status
	public int getAppStatus() throws Exception {
		return getAttribute(APPSTATUS_ATTRIBUTE).getInteger();
	}
	//Appointment Calendar
	public GlobalObjectClientBean getAppCalendar() throws Exception {
		// The calendar is stored as a reference, so the session controller is needed to turn it
		// back into a bean.
		return getAttribute(APPCALENDAR_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	public D4wAppCalendarInvitationClientBean getD4wAppCalendarInvitation() throws Exception {
		D4wAppCalendarInvitationClientBean bean = null;
		// Finds invitation objects whose APPCALENDARAPP attribute matches this appointment. The
		// parallel arrays hold one entry per attribute condition, so they must stay the same
		// length. Exceptions from this query are outside the try and reach the caller.
		SuperObjectClientBean[] superObjectClientBeans = getSessionController().getSuperObjectByAttributes(getSessionController(),
				getSessionController().getClassObject(D4wAppCalendarInvitationClientBean.CLASS_NAME),
				new String[] { "APPCALENDARAPP" }, new Object[] { this }, new int[] { 0 },
				new boolean[] { false }, new int[] { 1 }, null, null);
		try {
			if (superObjectClientBeans != null && superObjectClientBeans.length > 0) {
				JavaUtil ju = new JavaUtil();
				// convertArray turns the generic result into a typed array, given the class name.
				// The ternary caches the Class in the static field on its first call.
				D4wAppCalendarInvitationClientBean[] arr = (D4wAppCalendarInvitationClientBean[]) ju.convertArray(superObjectClientBeans,
						(invitationBeanClass == null ? (invitationBeanClass = classForName(
								"valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarInvitationClientBean"))
								: invitationBeanClass).getName());
				if (arr != null || arr.length > 0) {
					// Only the first match is used; any further matches are ignored.
					bean = arr[0];
				}
			}
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
		// Null when the query found nothing.
		return bean;
	}

	public D4wAppCalendarFeedbackClientBean getD4wAppCalendarFeedback() throws Exception {
		D4wAppCalendarFeedbackClientBean bean = null;
		// Same lookup as for the invitation, but against the feedback class.
		SuperObjectClientBean[] superObjectClientBeans = getSessionController().getSuperObjectByAttributes(getSessionController(),
				getSessionController().getClassObject(D4wAppCalendarFeedbackClientBean.CLASS_NAME),
				new String[] { "APPCALENDARAPP" }, new Object[] { this },
				new int[] { 0 }, new boolean[] { false },
				new int[] { 1 }, null, null);
		try {
			if (superObjectClientBeans != null && superObjectClientBeans.length > 0) {
				JavaUtil ju = new JavaUtil();
				D4wAppCalendarFeedbackClientBean[] arr = (D4wAppCalendarFeedbackClientBean[]) ju.convertArray(superObjectClientBeans,
						(feedbackBeanClass == null ? (feedbackBeanClass = classForName(
								"valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarFeedbackClientBean"))
								: feedbackBeanClass).getName());
				if (arr != null || arr.length > 0) {
					bean = arr[0];
				}
			}
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
		return bean;
	}

	public D4wAppCalendarUserAppClientBean getD4wAppCalendarUserApp(DirectoryUserObjectClientBean user) throws Exception {
		D4wAppCalendarUserAppClientBean bean = null;
		// Two conditions are used here: the appointment reference and the APPOWNER user. Every
		// parallel array therefore has two entries.
		SuperObjectClientBean[] superObjectClientBeans = getSessionController().getSuperObjectByAttributes(getSessionController(),
				getSessionController().getClassObject(D4wAppCalendarUserAppClientBean.CLASS_NAME),
				new String[] { "APPCALENDARAPP", "APPOWNER" },
				new Object[] { this, user }, new int[] { 0, 0 },
				new boolean[] { false, false }, new int[] { 1, 1 },
				null, null);
		try {
			if (superObjectClientBeans != null && superObjectClientBeans.length > 0) {
				JavaUtil ju = new JavaUtil();
				D4wAppCalendarUserAppClientBean[] arr = (D4wAppCalendarUserAppClientBean[]) ju.convertArray(superObjectClientBeans,
						(userAppBeanClass == null ? (userAppBeanClass = classForName(
								"valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarUserAppClientBean"))
								: userAppBeanClass).getName());
				if (arr != null || arr.length > 0) {
					bean = arr[0];
				}
			}
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
		return bean;
	}

	/**
	 * Returns every per-user record of this appointment. Unlike the single lookups, there is no
	 * empty check before convertArray. If handleException returns normally after a failure, the
	 * result is null.
	 */
	public D4wAppCalendarUserAppClientBean[] getAllD4wAppCalendarUserApp() throws Exception {
		SuperObjectClientBean[] superObjectClientBeans = getSessionController().getSuperObjectByAttributes(getSessionController(),
				getSessionController().getClassObject(D4wAppCalendarUserAppClientBean.CLASS_NAME),
				new String[] { "APPCALENDARAPP" }, new Object[] { this },
				new int[] { 0 }, new boolean[] { false },
				new int[] { 1 }, null, null);
		try {
			JavaUtil ju = new JavaUtil();
			return (D4wAppCalendarUserAppClientBean[]) ju.convertArray(superObjectClientBeans,
					(userAppBeanClass == null ? (userAppBeanClass = classForName(
							"valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarUserAppClientBean")) : userAppBeanClass).getName());
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}

		return null;
	}

	/**
	 * Admins skip the check. For others, access needs a per-user record for the login user. Lookup
	 * exceptions are swallowed, so a failed lookup counts the same as a missing record and ends in
	 * handleException with the no-access key.
	 */
	public void checkAdditionReadAccess() throws Exception {
		// Falls es kein Admin ist, darf er nur die Termine lesen, denen er
		// zugeordnet ist
		if (!sessionController.isAdminEnabled()) {
			D4wAppCalendarUserAppClientBean userApp = null;
			try {
				userApp = getD4wAppCalendarUserApp(sessionController.getLoginUser());
			} catch (Exception e) {
			}
			if (userApp == null) {
				ExceptionUtils.handleException("No Access for Object with id " + getId(), "valdator.roi.remote.exception.NoAccess");
			}
		}
	}

	public boolean checkEffectiveAccess(DirectoryObjectClientBean dObject, AccessLevel accessLevel) throws Exception {
		// Effective levels 4 and 1 grant access at once, whatever the directory object is.
		if (accessLevel.getEffectiveLevel() == 4L || accessLevel.getEffectiveLevel() == 1L) {
			return true;
		}

		boolean isAdmin = false;

		// Only user objects carry an admin flag. Any other directory object passes only by
		// matching the owner id.
		if (dObject instanceof DirectoryUserObjectClientBean) {
			DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) dObject;
			isAdmin = user.getAdminenabled();
		}

		// The ids are compared through longValue, so two separate Long objects with equal values
		// still match.
		if (isAdmin || dObject.getId().longValue() == getOwner().getId().longValue()) {
			return true;
		}

		return false;
	}

	public boolean checkEffectiveAccess(DirectoryObjectClientBean dObject, long accessLevel) throws Exception {
		// Each overload ends in the two-argument AccessLevel version. The forms without a
		// directory object use the session's login user.
		return checkEffectiveAccess(dObject, new AccessLevel(accessLevel));
	}

	public boolean checkEffectiveAccess(AccessLevel accessLevel) throws Exception {
		return checkEffectiveAccess(sessionController.getLoginUser(), accessLevel);
	}

	public boolean checkEffectiveAccess(long accessLevel) throws Exception {
		return checkEffectiveAccess(new AccessLevel(accessLevel));
	}

	/**
	 * getDisplayName
	 *
	 * @return String
	 */
	public String getDisplayName() throws Exception {
		// The description is also the base of the attachment file name in getSendableName.
		return this.getDescription();
	}

	/**
	 * Writes the start tag, then every attribute of each class in vXMLClassNames, walking from the
	 * last index to the first, then the end tag. Attribute order within one class follows
	 * Hashtable enumeration and is not fixed.
	 */
	public String getXml() throws Exception {
		StringBuffer sb = new StringBuffer();
		StringUtils stringUtils = new StringUtils();

		// ACL "Private" ersetzt im XML die ACL des Termins
		GlobalObjectClientBean privateAcl = sessionController.getAclByName("Private");

		sb.append(this.getXMLStartTag(sessionController));

		int len = vXMLClassNames.size();
		for (int i = len - 1; i >= 0; i--) {
			ClassObjectClientBean cocb = (ClassObjectClientBean) vXMLClassNames.elementAt(i);
			// values aller Metadaten dieser Ebene holen
			Hashtable myAttributes = sessionController.getAllAttributesFromClassId(cocb.getId());
			Enumeration enumeration = myAttributes.keys();
			while (enumeration.hasMoreElements()) {
				String key = enumeration.nextElement().toString();
				AttributeObjectClientBean aocb = (AttributeObjectClientBean) myAttributes.get(key);

				AttributeValue av = getAttribute(key);
				if (key.equalsIgnoreCase(GlobalObjectClientBean.OWNER_ATTRIBUTE)) {
					// mehrere items: die Owner-ID durch die IDs aller
					// zugeordneten Benutzer ersetzen
					String ownerXml = av.getXMLTag(sessionController, key, globalObjectOnly);
					// Owner ids of all per-user records are joined, each followed by a space. For
					// example, owner 17 with records owned by 17 and 42 gives "17 42 ", which
					// replaces the text "17" in the owner tag.
					StringBuffer owners = new StringBuffer();
					D4wAppCalendarUserAppClientBean[] userApps = getAllD4wAppCalendarUserApp();
					if (userApps != null) {
						int lenO = userApps.length;
						for (int o = 0; o < lenO; o++) {
							owners.append(userApps[o].getOwner().getId() + " ");
						}
						// If getAllD4wAppCalendarUserApp returns null, no replacement happens and
						// the owner tag is written unchanged.
						ownerXml = stringUtils.strReplace(ownerXml, getOwner().getId() + "", owners.toString());
					}

					sb.append(ownerXml);
				} else if (key.equalsIgnoreCase(GlobalObjectClientBean.ACL_ATTRIBUTE)) {
					// ACL-ID durch die ID der ACL "Private" ersetzen; the ACL attribute has no key, so it
					// is written under its description (none without one), as SuperObjectClientBean.getXml does
					String tag = aocb.getAttribute(AttributeObjectClientBean.DESCRIPTION_ATTRIBUTE).getString();
					// An ACL attribute with a null or empty description writes no tag. The newline
					// after it is still appended.
					if (tag != null && tag.length() > 0) {
						String aclXml = av.getXMLTag(sessionController, tag, globalObjectOnly);
						// The appointment's ACL id is swapped textually for the id of the ACL
						// looked up at the start of the method.
						aclXml = stringUtils.strReplace(aclXml, getAcl().getId() + "", privateAcl.getId() + "");
						sb.append(aclXml);
					}
				} else {
					sb.append(av.getXMLTag(sessionController, key, globalObjectOnly));
				}
				sb.append("\n");
			}
		}
		sb.append(this.getXMLEndTag(sessionController));

		return sb.toString();
	}

	public boolean noEventAssistance() {
		// Always true for appointments.
		return true;
	}

	/**
	 * getFolderRelationObjectCreateDefinition
	 *
	 * @param sessionController
	 *            SessionController
	 * @return SuperObjectClientBeanDefinition
	 */
	public SuperObjectClientBeanDefinition getFolderRelationObjectCreateDefinition(SessionController sessionController) throws Exception {
		// Folder relations of appointments are created through their own definition class, built
		// fresh per call.
		return new D4wAppCalendarFolderRelationClientBeanDefinition(sessionController);
	}

	public InputStream getSendableContentStream(MailObjectClientBean mailObject) throws Exception {
		// Null from the string builder, meaning the mail owner has no per-user record, gives a
		// null stream. The text is encoded as UTF-8 to match the charset in
		// getSendableContentType.
		String iCalString = getSendableContentString(mailObject);
		InputStream is = null;
		if (iCalString != null) {
			byte[] content = iCalString.getBytes("UTF-8");
			is = new ByteArrayInputStream(content);
		}
		return is;
	}

	public String getSendableContentString(MailObjectClientBean mailObject) throws Exception {
		// With a null mail, the owner, subject and body stay empty, and the per-user lookup runs
		// with a null user.
		DirectoryUserObjectClientBean userObject = null;
		StringUtils stringUtils = new StringUtils();
		String mailBody = "";
		String subject = "";

		if (mailObject != null) {
			userObject = mailObject.getOwner();
			// evtl. untergeordnete Body-Part hinzufügen
			MailDocumentObjectClientBean mdocb = (MailDocumentObjectClientBean) mailObject.getBestBodyPart();
			if (mdocb != null) {
				InputStream bodyPartStream = mdocb.getContentStream();
				mailBody = (bodyPartStream != null ? stringUtils.streamToString(bodyPartStream) : "");
			}
			subject = (mailObject.getSubject() != null ? mailObject.getSubject() : "");
		}

		// The per-user record is required because it supplies the reminder; without one, nothing
		// is produced.
		D4wAppCalendarUserAppClientBean userAppClientBean = getD4wAppCalendarUserApp(userObject);

		if (userAppClientBean == null) {
			return null;
		}

		// lange Beschreibung
		InputStream longDescriptionStream = getContentStream();
		// The appointment's own content is the start of the description. The mail subject and body
		// are appended after it.
		String vCalendarDescription = stringUtils.streamToString(longDescriptionStream);
		String longDescription = "";

		if (vCalendarDescription != null && vCalendarDescription.length() > 0) {
			longDescription = vCalendarDescription;
		}

		// For example, content "Agenda", subject "Re: X" and an empty body give
		// "Agenda\r\n\r\n-----\r\n\r\nRe: X". With empty content, the text starts with the
		// separator.
		if (subject.length() > 0) {
			longDescription += ("\r\n\r\n-----\r\n\r\n" + subject);
		}

		if (mailBody.length() > 0) {
			longDescription += ("\r\n\r\n\r\n" + mailBody);
		}

		// The id becomes a string by concatenation. The argument order must match
		// ICalCreator.createICalendar, with the reminder taken from the per-user record rather
		// than from this appointment.
		String iCalString = ICalCreator.createICalendar(getId() + "", getAppPrivate(), getDescription(), getAppStartDate(), getAppEndDate(),
				getCreateDate(), getLastModifyDate(), userAppClientBean.getAppUserReminder(), getAppRepeatType(), getAppRepeatEndDate(),
				longDescription, getOwner());

		return iCalString;

	}

	public String getSendableContentClass() {
		// A fixed content-class value for calendar messages, set alongside the MIME type.
		return "urn:content-classes:calendarmessage";
	}

	public String getSendableContentDisposition() {
		return null;
	}

	public String getSendableContentTransferEncoding() {
		// The iCalendar part is declared quoted-printable; this class only returns the name, and
		// encoding is left to the mail side.
		return "quoted-printable";
	}

	public String getSendableContentType() {
		// Gives "text/calendar; method=REQUEST; charset=utf-8"; the charset matches the UTF-8
		// bytes produced in getSendableContentStream.
		return getSendableMimeType() + "; method=REQUEST; charset=utf-8";
	}

	public String getSendableName() throws Exception {
		String displayName = getDisplayName();
		// Names longer than 30 characters are cut to their first 30, so a 45-character description
		// becomes 30 characters plus ".ics". A null display name yields "null.ics" through string
		// concatenation.
		if (displayName != null && displayName.length() > 30) {
			displayName = displayName.substring(0, 30);
		}
		return displayName + ".ics";
	}

	public String getSendableMimeType() {
		return "text/calendar";
	}

	public boolean isBeforeBodyPart() {
		// Constant true, returned to the sending code through the content interfaces.
		return true;
	}

	public boolean findWithoutPath() {
		// Constant true, returned to the calling code through the content interfaces.
		return true;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The lookup failure is rethrown as an Error, so the catch (Exception) blocks in the
			// lookup methods do not catch it and it reaches their callers.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
