/*
 * Builds a GlobalObjectSessionFacade and gives it a D4wAppCalendarUserAppClientBeanDefinition that
 * is made from the caller's session controller.
 */
package valdator.desk4web.appcalendar.sessionfacade.beans;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarUserAppClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

public class D4wAppCalendarUserAppSessionFacade extends GlobalObjectSessionFacade {

    public D4wAppCalendarUserAppSessionFacade(SessionController pSessionController)
            throws Exception {
        super(pSessionController);
        // pSessionController goes to both super and the bean definition, so the facade and the
        // bean work within the same session.
        setGlobalObjectClientBeanDefinition(new D4wAppCalendarUserAppClientBeanDefinition(
                pSessionController));
    }

}
