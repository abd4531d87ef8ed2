/*
 * Creates a GlobalObjectSessionFacade whose client bean definition is a
 * D4wAppCalendarFeedbackClientBeanDefinition tied to the controller that the facade was given.
 */
package valdator.desk4web.appcalendar.sessionfacade.beans;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarFeedbackClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

public class D4wAppCalendarFeedbackSessionFacade extends GlobalObjectSessionFacade {

    public D4wAppCalendarFeedbackSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        // The facade and its bean definition get one and the same controller, so both act within
        // the same session.
        setGlobalObjectClientBeanDefinition(new D4wAppCalendarFeedbackClientBeanDefinition(
                sessionController));
    }

}
