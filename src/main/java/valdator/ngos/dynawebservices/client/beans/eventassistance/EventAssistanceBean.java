/*
 * Serializable entry of an event-assistance list, carried in EventAssistanceGetItemsResponseBean.
 * id is a Long, so unlike primitive fields it can be null. itemBean holds the attribute values of
 * the entry's object.
 */
package valdator.ngos.dynawebservices.client.beans.eventassistance;

import valdator.ngos.dynawebservices.client.beans.common.ItemBean;

import java.io.Serializable;

/**
 * One event-assistance entry: object id, event type, class name and the object's item.
 */
public class EventAssistanceBean implements Serializable {

    private Long id;
    private String type;
    private String className;
    private ItemBean itemBean;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public ItemBean getItemBean() {
        return itemBean;
    }

    public void setItemBean(ItemBean itemBean) {
        this.itemBean = itemBean;
    }
}
