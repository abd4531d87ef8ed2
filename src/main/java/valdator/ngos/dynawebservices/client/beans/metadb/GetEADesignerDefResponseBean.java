/*
 * Response with a single string, the whole definition of the requested tree; it is null when
 * unset.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * The MetaDb tree as a designer definition string.
 */
public class GetEADesignerDefResponseBean extends DynaGenericResponseBean {

    private String defString;

    public String getDefString() {
        return defString;
    }

    public void setDefString(String defString) {
        this.defString = defString;
    }
}
