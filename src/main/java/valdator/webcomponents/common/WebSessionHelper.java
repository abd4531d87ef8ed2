/*
 * Central access to the request's HTTP session and to the session controller stored there under
 * "sessionController".
 */
package valdator.webcomponents.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Access to the HTTP session of a request and to the server session controller kept in it.
 * Web-service calls hand in a request whose session is a CustomHttpSession.
 */
public class WebSessionHelper {

    private static final String SESSION_CONTROLLER_KEY = "sessionController";

    public static HttpSession getSession(HttpServletRequest request) {
        // Passing true creates a session when none exists, so this never returns null.
        return request.getSession(true);
    }

    /**
     * Returns the session controller stored in the session, or null if there is none.
     */
    public static Object getSessionController(HttpServletRequest request) {
        return getSession(request).getAttribute(SESSION_CONTROLLER_KEY);
    }

    public static void setSessionController(HttpServletRequest request, Object sessionController) {
        // Stored as a plain attribute, so a null controller removes the entry.
        getSession(request).setAttribute(SESSION_CONTROLLER_KEY, sessionController);
    }
}
