/*
 * Extends the yes/no new-items answer with details of the latest entry: its time as a long, its
 * text, its object's text, an action text, a who value and a mail flag. The boolean getters use
 * the getX form (getIsMail, and the inherited getHasNewItems) rather than isX. Unset fields stay
 * 0, null or false.
 */
package valdator.ngos.dynawebservices.client.beans.eventassistance;

/**
 * New-items answer with the texts of the latest entry.
 */
public class EventAssistanceHasNewItemsExtendedResponseBean extends EventAssistanceHasNewItemsResponseBean {

    private long lastItemTime;
    private String lastItemText;
    private String lastItemObjectText;
    private String actionText;
    private String who;
    private boolean isMail;

    public long getLastItemTime() {
        return lastItemTime;
    }

    public void setLastItemTime(long lastItemTime) {
        this.lastItemTime = lastItemTime;
    }

    public String getLastItemText() {
        return lastItemText;
    }

    public void setLastItemText(String lastItemText) {
        this.lastItemText = lastItemText;
    }

    public String getLastItemObjectText() {
        return lastItemObjectText;
    }

    public void setLastItemObjectText(String lastItemObjectText) {
        this.lastItemObjectText = lastItemObjectText;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getWho() {
        return who;
    }

    public void setWho(String who) {
        this.who = who;
    }

    public boolean getIsMail() {
        return isMail;
    }

    public void setIsMail(boolean isMail) {
        this.isMail = isMail;
    }
}
