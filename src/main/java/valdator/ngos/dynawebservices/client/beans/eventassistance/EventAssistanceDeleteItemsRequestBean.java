/*
 * Request holding an array of ObjectLookupBean, each picking one object by path, id or class name
 * with name. A null array leaves the request without objects.
 */
package valdator.ngos.dynawebservices.client.beans.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Objects whose event-assistance entries are to be marked read.
 */
public class EventAssistanceDeleteItemsRequestBean extends DynaGenericRequestBean {

    private ObjectLookupBean[] objects;

    public ObjectLookupBean[] getObjects() {
        return objects;
    }

    public void setObjects(ObjectLookupBean[] objects) {
        this.objects = objects;
    }
}
