/*
 * Sleeps the calling thread for a time fixed at construction; zero or negative times skip the
 * sleep.
 */
package valdator.commons.utils;

/**
 * Pauses the calling thread for a fixed time.
 */
public class WaitThread {

    private long waitTime = 0;

    /**
     * @param waitTime milliseconds to wait
     */
    public WaitThread(long waitTime) {
        this.waitTime = waitTime;
    }

    /**
     * Waits the given time. An interrupt ends the wait early and leaves the thread's interrupt
     * flag set.
     */
    public void doWait() {
        if (waitTime <= 0) {
            return;
        }
        try {
            Thread.sleep(waitTime);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the flag, so it is set again here for callers
            // to see.
            Thread.currentThread().interrupt();
        }
    }
}
