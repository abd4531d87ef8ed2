/*
 * Keeps the login state of one HTTP session under a fixed attribute. The request-only getInstance
 * overloads return or create an empty login. The credentials overload authenticates first and then
 * puts the new SessionController into that same session object. Actions call checkSessionTimeOut
 * first and return its forward when there is no controller. removeInstance drops the object, so
 * the next lookup starts empty again.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** Login of one HTTP session: holds its SessionController and tells actions when it is gone. */
public class RoiWebUILogin
{
    /** Session attribute under which the login is kept. */
    public static final String SESSION_KEY = "RoiWebUILogin";

    /** Global forward returned by checkSessionTimeOut when there is no valid login. */
    public static final String SESSION_TIMEOUT_FORWARD = "sessionTimeOut";

    /**
     * Null for a login created by the request-only getInstance; set only by the credentials
     * overload.
     */
    private SessionController sessionController = null;

    /**
     * Flag only stored and returned here; nothing in this class reads it.
     */
    private boolean newConnection = false;

    /**
     * Only written here; no getter reads it back.
     */
    private String loginIdent = null;

    /** The login of the request's session; an empty one is created when there is none. */
    public static RoiWebUILogin getInstance(HttpServletRequest request)
    {
        return getInstance(WebHelper.getSession(request), request);
    }

    /** The login kept in the session; an empty one is created when there is none. */
    public static RoiWebUILogin getInstance(HttpSession session, HttpServletRequest request)
    {
        // Locking the session object makes concurrent requests holding it see one login rather
        // than create two.
        synchronized (session) {
            RoiWebUILogin login = (RoiWebUILogin) session.getAttribute(SESSION_KEY);
            if (login == null) {
                login = new RoiWebUILogin();
                session.setAttribute(SESSION_KEY, login);
            }
            return login;
        }
    }

    /** Authenticates the user and connects a new SessionController for the session. */
    public static RoiWebUILogin getInstance(HttpServletRequest request, String userName, String passWord, String moduleInfo)
            throws Exception
    {
        CredentialObject credential = new CredentialObject();
        credential.setUserName(userName);
        credential.setPassWord(passWord);
        credential.setModulInfo(moduleInfo);
        credential.setIp(request.getRemoteAddr());
        // Authentication failures throw before the session is touched, so an existing login keeps
        // its earlier controller.
        SessionController sessionController = SessionController.connect(credential);
        // Reuses the session's login object if present, so references held elsewhere see the new
        // controller.
        RoiWebUILogin login = getInstance(request);
        login.sessionController = sessionController;
        return login;
    }

    public SessionController getSessionController()
    {
        return sessionController;
    }

    /** Null while the session has a SessionController, else the global forward sessionTimeOut. */
    public ActionForward checkSessionTimeOut(ActionMapping mapping)
    {
        // Only the presence of a controller is checked, not whether its connection still works.
        if (sessionController == null) {
            return mapping.findForward(SESSION_TIMEOUT_FORWARD);
        }
        return null;
    }

    /** Removes the login from the request's session. */
    public void removeInstance(HttpServletRequest request)
    {
        // Removes only the attribute; the next getInstance creates an empty login without a
        // controller.
        WebHelper.getSession(request).removeAttribute(SESSION_KEY);
    }

    public boolean getNewConnection()
    {
        return newConnection;
    }

    public void setNewConnection(boolean newConnection)
    {
        this.newConnection = newConnection;
    }

    public void setLoginIdent(String loginIdent)
    {
        this.loginIdent = loginIdent;
    }
}
