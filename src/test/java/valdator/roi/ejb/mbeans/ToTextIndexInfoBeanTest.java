/*
 * Requires the event type constants to rise in the order delete, create, update, path update; the
 * test name ties the lower value to precedence.
 */
package valdator.roi.ejb.mbeans;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ToTextIndexInfoBeanTest {

    @Test
    public void lowerEventTypeTakesPrecedence() {
        assertTrue(ToTextIndexInfoBean.EVENT_TYPE_DELETE < ToTextIndexInfoBean.EVENT_TYPE_CREATE);
        assertTrue(ToTextIndexInfoBean.EVENT_TYPE_CREATE < ToTextIndexInfoBean.EVENT_TYPE_UPDATE);
        assertTrue(ToTextIndexInfoBean.EVENT_TYPE_UPDATE < ToTextIndexInfoBean.EVENT_TYPE_UPDATEPATH);
    }
}
