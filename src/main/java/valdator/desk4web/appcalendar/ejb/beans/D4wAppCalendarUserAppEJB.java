package valdator.desk4web.appcalendar.ejb.beans;

/**
 * This is the bean class for the D4wAppCalendarUserAppEJB enterprise bean.
 */
public class D4wAppCalendarUserAppEJB extends valdator.roi.ejb.beans.GlobalObjectEJB implements javax.ejb.SessionBean {
}
