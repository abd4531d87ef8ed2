/*
 * Keeps a static set of message ids for each thread id. Every method is synchronized on the class,
 * so the lookup and lazy creation of a thread's set in addMessage cannot interleave with clear.
 */
package valdator.roi.ejb.common;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * Messages already sent per thread within the current transaction; cleared when the outermost
 * transaction of the thread ends.
 */
public class TransactionTracker {

    private static Hashtable threads = new Hashtable();

    public static synchronized boolean containsMessage(String threadId, String msgId) {
        // A thread with no entry yet, or one already removed by clear, counts as having no
        // messages.
        HashSet messages = (HashSet) threads.get(threadId);
        return messages != null && messages.contains(msgId);
    }

    public static synchronized void addMessage(String threadId, String msgId) {
        HashSet messages = (HashSet) threads.get(threadId);
        // The first message for a thread creates its set; later ones reuse it.
        if (messages == null) {
            messages = new HashSet();
            threads.put(threadId, messages);
        }
        messages.add(msgId);
    }

    public static synchronized void clear(String threadId) {
        threads.remove(threadId);
    }
}
