/*
 * Single-flag answer. The getter is getIsUserControl, not isUserControl, and an unset bean reads
 * false, the same as not watched.
 */
package valdator.ngos.dynawebservices.client.beans.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Tells whether the object is watched by the user.
 */
public class EventAssistanceIsUserControlObjectResponseBean extends DynaGenericResponseBean {

    private boolean isUserControl;

    public boolean getIsUserControl() {
        return isUserControl;
    }

    public void setIsUserControl(boolean isUserControl) {
        this.isUserControl = isUserControl;
    }
}
