package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Base of the session beans of the repository classes; holds the session context.
 */
public abstract class SuperObjectEJB implements SessionBean {

    protected SessionContext context = null;

    public void ejbCreate() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext sc) {
        context = sc;
    }
}
