/*
 * Serializable holder for one entry of a text-index queue. It keeps the object id, an indexed flag
 * and a delete flag. The id starts as null and both flags start as false until they are set.
 */
package valdator.roi.common.beans;

import java.io.Serializable;

/**
 * An object id taken from a text-index queue: whether it is indexed and whether it is to be
 * removed from the index.
 */
public class IndexObjectHolder implements Serializable {

    private Long id = null;
    private boolean indexed = false;
    private boolean delete = false;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isIndexed() {
        return indexed;
    }

    public void setIndexed(boolean indexed) {
        this.indexed = indexed;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
