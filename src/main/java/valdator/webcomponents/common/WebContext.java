/*
 * Keeps one WebContext per HTTP session under the key "WebContext". getInstance creates it on
 * first use and returns the stored one afterwards, so a setter call on it affects every later
 * caller in that session.
 */
package valdator.webcomponents.common;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Per-session context (locale and HTTP session) for code that has no request at hand. One
 * instance is kept in the HTTP session.
 */
public class WebContext {

    private static final String SESSION_KEY = "WebContext";

    private Locale locale = null;
    private HttpSession httpSession = null;

    /**
     * Returns the context of the request's session, creating it on first use with the session
     * and the Struts locale stored there.
     */
    public static WebContext getInstance(HttpServletRequest request) {
        HttpSession session = WebSessionHelper.getSession(request);
        WebContext webContext = (WebContext) session.getAttribute(SESSION_KEY);
        if (webContext == null) {
            webContext = new WebContext();
            webContext.setHttpSession(session);
            // The Struts locale is copied only when the context is created; a later change of that
            // session attribute reaches this context only through setLocale. It is null when the
            // session holds no Struts locale.
            webContext.setLocale((Locale) session.getAttribute("org.apache.struts.action.LOCALE"));
            session.setAttribute(SESSION_KEY, webContext);
        }
        return webContext;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public HttpSession getHttpSession() {
        return httpSession;
    }

    public void setHttpSession(HttpSession httpSession) {
        this.httpSession = httpSession;
    }
}
