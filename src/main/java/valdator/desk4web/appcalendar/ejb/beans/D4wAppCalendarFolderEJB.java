package valdator.desk4web.appcalendar.ejb.beans;

/**
 * This is the bean class for the D4wAppCalendarFolderEJB enterprise bean.
 */
public class D4wAppCalendarFolderEJB extends valdator.roi.ejb.beans.FolderObjectEJB implements javax.ejb.SessionBean {
}
