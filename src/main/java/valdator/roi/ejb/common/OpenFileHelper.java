package valdator.roi.ejb.common;

import java.util.Hashtable;

/**
 * Objects currently opened through a random temporary file, keyed by object id (as String).
 */
public class OpenFileHelper {

    /**
     * One table for the whole process; Hashtable locks each single call.
     */
    public static Hashtable randomFileHash = new Hashtable();
}
