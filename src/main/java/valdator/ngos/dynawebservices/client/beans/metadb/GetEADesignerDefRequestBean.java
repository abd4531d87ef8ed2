/*
 * Request holding one MetaDb path as a plain string rather than as a lookup bean; it stays null
 * until set.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * MetaDb path whose tree is to be written as a designer definition.
 */
public class GetEADesignerDefRequestBean extends DynaGenericRequestBean {

    private String metaDBPath;

    public String getMetaDBPath() {
        return metaDBPath;
    }

    public void setMetaDBPath(String metaDBPath) {
        this.metaDBPath = metaDBPath;
    }
}
