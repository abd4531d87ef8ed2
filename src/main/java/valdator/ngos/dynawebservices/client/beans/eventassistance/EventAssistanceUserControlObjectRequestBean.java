/*
 * Combines the inherited paging fields with a user and an array of objects, so one bean shape
 * serves watching, listing and unwatching.
 */
package valdator.ngos.dynawebservices.client.beans.eventassistance;

import valdator.ngos.dynawebservices.client.beans.common.BaseItemsRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Objects to watch, list or unwatch for a user (the login user if user is null).
 */
public class EventAssistanceUserControlObjectRequestBean extends BaseItemsRequestBean {

    private ObjectLookupBean user;
    private ObjectLookupBean[] objects;

    public ObjectLookupBean getUser() {
        return user;
    }

    public void setUser(ObjectLookupBean user) {
        this.user = user;
    }

    public ObjectLookupBean[] getObjects() {
        return objects;
    }

    public void setObjects(ObjectLookupBean[] objects) {
        this.objects = objects;
    }
}
