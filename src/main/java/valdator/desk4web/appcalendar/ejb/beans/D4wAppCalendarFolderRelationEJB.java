package valdator.desk4web.appcalendar.ejb.beans;

/**
 * This is the bean class for the D4wAppCalendarFolderRelationEJB enterprise bean.
 */
public class D4wAppCalendarFolderRelationEJB extends valdator.roi.ejb.beans.FolderPathRelationObjectEJB implements javax.ejb.SessionBean {
}
