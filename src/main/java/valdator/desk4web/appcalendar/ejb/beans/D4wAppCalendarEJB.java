package valdator.desk4web.appcalendar.ejb.beans;

/**
 * This is the bean class for the D4wAppCalendarEJB enterprise bean.
 */
public class D4wAppCalendarEJB extends valdator.roi.ejb.beans.FolderObjectEJB implements javax.ejb.SessionBean {
}
