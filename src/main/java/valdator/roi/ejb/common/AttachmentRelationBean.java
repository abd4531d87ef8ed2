/*
 * Immutable pair of an attached global object and the relation object that links it, handed out
 * together so callers need not look up the relation separately.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;

import java.io.Serializable;

/**
 * An attached object together with the relation that attaches it.
 */
public class AttachmentRelationBean implements Serializable {

    private GlobalObjectClientBean globalObject = null;
    private RelationObjectClientBean relation = null;

    public AttachmentRelationBean(GlobalObjectClientBean globalObject, RelationObjectClientBean relation) {
        this.globalObject = globalObject;
        this.relation = relation;
    }

    public GlobalObjectClientBean getGlobalObject() {
        return globalObject;
    }

    public RelationObjectClientBean getRelation() {
        return relation;
    }
}
