/*
 * Session bean for pages: each getNoCache call returns the current time in milliseconds as text,
 * so URLs built with it differ.
 */
package valdator.roiwebui.common;

import java.io.Serializable;

/** Session bean that gives pages a changing value to append to URLs against browser caching. */
public class NoCacheBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String getNoCache()
    {
        return String.valueOf(System.currentTimeMillis());
    }
}
