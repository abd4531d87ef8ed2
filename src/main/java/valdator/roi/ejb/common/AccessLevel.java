/*
 * Immutable holder of one access-right bit mask as a long; the default is 0 when unset.
 */
package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * An access right bit mask as used by checkEffectiveAccess.
 */
public class AccessLevel implements Serializable {

    private long effectiveLevel = 0;

    public AccessLevel(long effectiveLevel) {
        this.effectiveLevel = effectiveLevel;
    }

    public long getEffectiveLevel() {
        return effectiveLevel;
    }
}
