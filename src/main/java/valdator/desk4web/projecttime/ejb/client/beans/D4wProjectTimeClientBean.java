/*
 * Client bean for a project time booking that gives typed read access to its stored attributes.
 * Hours, travel time and travel range come back as doubles, the work date as a Date, and
 * everything else as strings. Each getter looks its attribute up by the matching constant on every
 * call, with no caching. getNewDefinition returns a generic file-object definition built for
 * CLASS_NAME.
 */
package valdator.desk4web.projecttime.ejb.client.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * One project time booking: hours, date and kind of work, workman, customer and travel; the
 * status is held in the FLAGS attribute.
 */
public class D4wProjectTimeClientBean extends FileObjectClientBean implements Serializable {

    /**
     * Class name handed to the generic FileObjectClientBeanDefinition in getNewDefinition.
     */
    public static String CLASS_NAME = "D4WPROJECTTIME";

    /**
     * Attribute keys used by the getters below; renaming a constant changes which stored attribute
     * its getter reads.
     */
    public static final String HOURSOFWORK_ATTRIBUTE = "HOURSOFWORK";
    public static final String WORKDATE_ATTRIBUTE = "WORKDATE";
    public static final String WORKCLASSIFICATION_ATTRIBUTE = "WORKCLASSIFICATION";
    public static final String WORKMAN_ATTRIBUTE = "WORKMAN";
    public static final String WORKMANCOMPANY_ATTRIBUTE = "WORKMANCOMPANY";
    public static final String CUSTOMERNAME_ATTRIBUTE = "CUSTOMERNAME";
    public static final String ACTIVITYTYPE_ATTRIBUTE = "ACTIVITYTYPE";
    public static final String PAYSCALE_ATTRIBUTE = "PAYSCALE";
    public static final String WORKSKILL_ATTRIBUTE = "WORKSKILL";
    public static final String TRAVELTIME_ATTRIBUTE = "TRAVELTIME";
    public static final String TRAVELRANGE_ATTRIBUTE = "TRAVELRANGE";

    /**
     * Builds a new definition on each call, tied to the given session controller.
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new FileObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    /**
     * Reads HOURSOFWORK as a double; any getAttribute failure propagates as Exception.
     */
    public double getHoursOfWork() throws Exception {
        return getAttribute(HOURSOFWORK_ATTRIBUTE).getDouble();
    }

    /**
     * Returns whatever Date the attribute holds; no time zone handling happens here.
     */
    public Date getWorkDate() throws Exception {
        return getAttribute(WORKDATE_ATTRIBUTE).getDate();
    }

    /**
     * The string getters return the stored text as is, without trimming or mapping.
     */
    public String getWorkClassification() throws Exception {
        return getAttribute(WORKCLASSIFICATION_ATTRIBUTE).getString();
    }

    public String getWorkman() throws Exception {
        return getAttribute(WORKMAN_ATTRIBUTE).getString();
    }

    public String getWorkmanCompany() throws Exception {
        return getAttribute(WORKMANCOMPANY_ATTRIBUTE).getString();
    }

    public String getCustomerName() throws Exception {
        return getAttribute(CUSTOMERNAME_ATTRIBUTE).getString();
    }

    public String getActivityType() throws Exception {
        return getAttribute(ACTIVITYTYPE_ATTRIBUTE).getString();
    }

    public String getPayScale() throws Exception {
        return getAttribute(PAYSCALE_ATTRIBUTE).getString();
    }

    public String getWorkSkill() throws Exception {
        return getAttribute(WORKSKILL_ATTRIBUTE).getString();
    }

    /**
     * Travel time is read as a double, like the hours, without any unit conversion.
     */
    public double getTravelTime() throws Exception {
        return getAttribute(TRAVELTIME_ATTRIBUTE).getDouble();
    }

    /**
     * Travel range is also read as a plain double, with no unit or range check.
     */
    public double getTravelRange() throws Exception {
        return getAttribute(TRAVELRANGE_ATTRIBUTE).getDouble();
    }
}
