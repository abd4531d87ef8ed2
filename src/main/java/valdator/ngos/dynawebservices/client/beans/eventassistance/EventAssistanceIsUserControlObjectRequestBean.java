/*
 * Request naming a user and an object, each by ObjectLookupBean. Only the user may be left null,
 * meaning the login user.
 */
package valdator.ngos.dynawebservices.client.beans.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Asks whether a user watches an object (the login user if user is null).
 */
public class EventAssistanceIsUserControlObjectRequestBean extends DynaGenericRequestBean {

    private ObjectLookupBean user;
    private ObjectLookupBean object;

    public ObjectLookupBean getUser() {
        return user;
    }

    public void setUser(ObjectLookupBean user) {
        this.user = user;
    }

    public ObjectLookupBean getObject() {
        return object;
    }

    public void setObject(ObjectLookupBean object) {
        this.object = object;
    }
}
