/*
 * Carries the numbers for one IMAP STATUS reply. ImapMailboxBean.getMailboxStatus creates it
 * inside the mailbox lock, fills it through the setters and returns it.
 */
package valdator.roiprotocols.imap.server.beans;

public class ImapMailboxStatusBean {

    private long mailboxId = 0;
    private int mailCount = 0;
    /**
     * Left at 0 unless the asking connection is allowed to count recent messages.
     */
    private int recentCount = 0;
    private int unseenCount = 0;
    /**
     * This is the 1-based position of the first unseen message in the sorted UID list, not its
     * UID; UIDs 3, 7, 9 with only 7 unseen give 2, and it stays 0 when all are seen.
     */
    private int firstUnseenID = 0;
    /**
     * Highest UID plus one, so UIDs 3, 7, 9 give 10; stays 0 for an empty mailbox.
     */
    private long nextUID = 0;

    public ImapMailboxStatusBean() {
    }

    public long getMailboxId() {
        return this.mailboxId;
    }

    public void setMailboxId(long mailboxId) {
        this.mailboxId = mailboxId;
    }

    public int getMailCount() {
        return this.mailCount;
    }

    public void setMailCount(int mailCount) {
        this.mailCount = mailCount;
    }

    public int getRecentCount() {
        return this.recentCount;
    }

    public void setRecentCount(int recentCount) {
        this.recentCount = recentCount;
    }

    public int getUnseenCount() {
        return this.unseenCount;
    }

    public void setUnseenCount(int unseenCount) {
        this.unseenCount = unseenCount;
    }

    public int getFirstUnseenID() {
        return this.firstUnseenID;
    }

    public void setFirstUnseenID(int firstUnseenID) {
        this.firstUnseenID = firstUnseenID;
    }

    public long getNextUID() {
        return this.nextUID;
    }

    public void setNextUID(long nextUID) {
        this.nextUID = nextUID;
    }
}
