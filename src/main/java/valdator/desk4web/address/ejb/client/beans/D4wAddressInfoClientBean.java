/*
 * Read access to job information objects of class D4WADDRESSINFO: getJobTitle returns the job
 * title as text and getActivityRate returns the activity rate as a double, each looked up by name
 * on every call. It extends the global object bean directly rather than the entry base, so it has
 * no read-only flag.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Job information of an address container: job title and activity rate.
 */
public class D4wAddressInfoClientBean extends GlobalObjectClientBean implements Serializable {

    public static String CLASS_NAME = "D4WADDRESSINFO";

    public static final String JOBTITLE_ATTRIBUTE = "JOBTITLE";
    public static final String ACTIVITYRATE_ATTRIBUTE = "ACTIVITYRATE";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new GlobalObjectClientBeanDefinition(sessionController, CLASS_NAME);
    }

    public String getJobTitle() throws Exception {
        return getAttribute(JOBTITLE_ATTRIBUTE).getString();
    }

    public double getActivityRate() throws Exception {
        return getAttribute(ACTIVITYRATE_ATTRIBUTE).getDouble();
    }
}
