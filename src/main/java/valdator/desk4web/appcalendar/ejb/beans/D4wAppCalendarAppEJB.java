package valdator.desk4web.appcalendar.ejb.beans;

/**
 * This is the bean class for the D4wAppCalendarAppEJB enterprise bean.
 */
public class D4wAppCalendarAppEJB extends valdator.roi.ejb.beans.FolderDocumentObjectEJB implements javax.ejb.SessionBean {
}
