/*
 * Mutable record of one object id with its pending event type and a remove flag, all zero or false
 * until set.
 */
package valdator.roi.ejb.mbeans;

/**
 * A pending text-index event of one object. A lower event type takes precedence over a higher
 * one: DELETE before CREATE before UPDATE before UPDATEPATH.
 */
public class ToTextIndexInfoBean {

    /**
     * Because the lower number takes precedence, two events for one object resolve to the smaller
     * value: UPDATE (3) against DELETE (1) leaves 1.
     */
    public static final int EVENT_TYPE_DELETE = 1;
    public static final int EVENT_TYPE_CREATE = 2;
    public static final int EVENT_TYPE_UPDATE = 3;
    public static final int EVENT_TYPE_UPDATEPATH = 4;

    private long id = 0;
    private int eventType = 0;
    private boolean remove = false;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }
}
