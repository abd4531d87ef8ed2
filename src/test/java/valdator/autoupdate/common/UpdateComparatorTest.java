/*
 * Checks that UpdateComparator orders version strings part by part as numbers; compared as plain
 * strings, "4.7.10" would sort before "4.7.9", and the last assertion would fail.
 */
package valdator.autoupdate.common;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

public class UpdateComparatorTest {

    /**
     * Every bean gets the same module name, so only the version can decide the order.
     */
    private UpdateBean bean(String version) {
        UpdateBean bean = new UpdateBean();
        bean.setModule("royimodule");
        bean.setVersion(version);
        return bean;
    }

    @Test
    public void sortsVersionsNumerically() {
        Vector beans = new Vector();
        beans.add(bean("4.7.10"));
        beans.add(bean("4.7.9"));
        beans.add(bean("4.6.8"));
        Collections.sort(beans, new UpdateComparator());
        assertEquals("4.6.8", ((UpdateBean) beans.get(0)).getVersion());
        assertEquals("4.7.9", ((UpdateBean) beans.get(1)).getVersion());
        assertEquals("4.7.10", ((UpdateBean) beans.get(2)).getVersion());
    }
}
