/*
 * Static access to the request's session and the rule for an object's display name. Both are used
 * across the web UI.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** Small helpers of the web UI: the session of a request and the display name of an object. */
public class WebHelper
{
    /** The session of the request (a web-service session where there is one). */
    public static HttpSession getSession(HttpServletRequest request)
    {
        // All session attributes of the UI (login, access helper) go through here, so they share
        // one session.
        return WebSessionHelper.getSession(request);
    }

    /**
     * Name to show for an object: the translated object text key if the object has one, else its
     * display name.
     */
    public String getObjectDisplayName(WebContext webContext, GlobalObjectClientBean globalObject) throws Exception
    {
        String textKey = null;
        // A failure reading the text key is treated like having none, so the display name is used.
        try {
            textKey = globalObject.getObjectTextKey();
        } catch (Exception e) {
            textKey = null;
        }
        if (textKey != null && textKey.trim().length() > 0) {
            // An untranslated key comes back as the key itself, not as the display name.
            return WebResourcesProperties.getInstance().getText(webContext.getLocale(), textKey);
        }
        return globalObject.getDisplayName();
    }
}
