/*
 * Dispatches NgOS web-service calls to their Impl methods. A public service method calls invoke,
 * which reads the caller's name from the stack and finds a SessionController by the web-service
 * session id or by the HTTP session. With an id, invoke wraps the request so that a per-id
 * CustomHttpSession replaces the HTTP session, then calls the matching xImpl by reflection. Every
 * failure except DynaWebservicesException becomes the given error response, which is also kept for
 * getErrorResponse. setCall must run before invoke. wsSessions is static, so all instances share
 * it.
 */
package valdator.ngos.dynawebservices.server.services;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.roi.common.utils.CommonUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.webcomponents.common.CustomHttpSession;
import valdator.webcomponents.common.WebSessionHelper;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

/**
 * Base of the NgOS web services: a public call x(request) is dispatched to xImpl(request, WebServiceSessionBean,
 * SessionController) of the same service. The servlet hands each call to a new instance through setCall.
 */
public class DynaWebservicesNgOsHandlerImpl {

    /**
     * Error keys put into response beans. NGFS_ERROR covers a missing session and RoiException;
     * UNKNOWN_ERROR covers all other failures.
     */
    public static final String NGFS_ERROR = "valdator.ngos.dynawebservices.remote.exception.NGFS_ERROR";
    public static final String UNKNOWN_ERROR = "valdator.ngos.dynawebservices.remote.exception.UNKNOWN_ERROR";

    /** Sessions of the web-service session ids, each a CustomHttpSession. */
    private static Hashtable wsSessions = new Hashtable();

    private HttpServletRequest request = null;
    private String wsSessionId = null;
    private DynaGenericResponseBean lastErrorResponse = null;

    /**
     * The HTTP request of this call and the caller's web-service session id; without an id the session
     * controller of the request's HTTP session (a login to the web UI) is used.
     */
    public void setCall(HttpServletRequest request, String wsSessionId) {
        this.request = request;
        // An empty id counts as none, so "" falls back to the web UI login just like null.
        this.wsSessionId = wsSessionId != null && wsSessionId.length() > 0 ? wsSessionId : null;
    }

    /**
     * The error response the last invoke gave back, or null.
     */
    public DynaGenericResponseBean getErrorResponse() {
        return lastErrorResponse;
    }

    /**
     * Calls the Impl method of the calling web-service method with the caller's web-service session and
     * SessionController and returns its response, or errorResponse with the error set when the call fails.
     */
    protected DynaGenericResponseBean invoke(DynaGenericRequestBean requestBean, DynaGenericResponseBean errorResponse)
            throws DynaWebservicesException {
        // Index 1 of the stack trace is the method that called invoke. invoke must therefore be
        // called directly from the public service method: search resolves searchImpl, but a helper
        // in between would change the name looked up.
        String methodName = new Throwable().getStackTrace()[1].getMethodName();
        try {
            HttpServletRequest callRequest = request;
            SessionController sessionController = null;
            if (wsSessionId != null) {
                sessionController = SessionController.getWebServiceSessionController(wsSessionId);
                // With no controller for the id, the cached session is dropped and the call ends
                // with the no-session NGFS_ERROR below.
                if (sessionController == null) {
                    wsSessions.remove(wsSessionId);
                } else {
                    callRequest = new WebServiceRequest(request, getWsSession(wsSessionId));
                    // Runs once per cached session; later calls with the same id find the
                    // controller already stored there and skip this setup.
                    if (WebSessionHelper.getSessionController(callRequest) == null) {
                        // what the web login (LoginAction.initSession) gives its session: locale, access identifiers, session controller
                        String mandator = new CommonUtils().getMandator(sessionController);
                        // Example: language de with a null mandator gives Locale("de", "", ""),
                        // since a missing mandator becomes an empty variant.
                        callRequest.getSession().setAttribute(Globals.LOCALE_KEY, new Locale(sessionController.getLoginUser().getInfoUserProfile().getLanguage(), "", mandator == null ? "" : mandator));
                        new ParameterAccessIdentifierHelper(sessionController, callRequest.getSession()).init();
                        WebSessionHelper.setSessionController(callRequest, sessionController);
                    }
                }
            } else if (request != null && request.getSession(false) != null) {
                // getSession(false) avoids creating an HTTP session just to find it empty; without
                // a session or a web login the controller stays null.
                sessionController = (SessionController) WebSessionHelper.getSessionController(request);
            }
            if (sessionController == null) {
                return error(errorResponse, NGFS_ERROR, "no session for this web service call");
            }
            sessionController.isConnected(true);

            // Without an id this is the real HTTP session, which exists because a controller was
            // found in it. With an id, the wrapper returns the shared CustomHttpSession.
            HttpSession session = callRequest.getSession(true);
            WebServiceSessionBean wsSessionBean = new WebServiceSessionBean(callRequest);
            // The Impl method may change the locale on wsSessionBean. A non-null locale is written
            // back after the call, so it holds for later calls on this session.
            wsSessionBean.setLocale((Locale) session.getAttribute(Globals.LOCALE_KEY));
            // findImpl returns the first public method of that name with three parameters.
            // Arguments of the wrong type make Method.invoke throw IllegalArgumentException, which
            // the catch below turns into UNKNOWN_ERROR.
            Object response = findImpl(methodName + "Impl").invoke(this, new Object[] { requestBean, wsSessionBean, sessionController });
            if (wsSessionBean.getLocale() != null) {
                session.setAttribute(Globals.LOCALE_KEY, wsSessionBean.getLocale());
            }
            // An Impl returning another type fails this cast with ClassCastException, which also
            // becomes UNKNOWN_ERROR; a null result is returned as null.
            return (DynaGenericResponseBean) response;
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside the Impl arrive wrapped. DynaWebservicesException is
            // unwrapped and rethrown to the caller, and every other cause becomes an error
            // response.
            if (e.getCause() instanceof DynaWebservicesException) {
                throw (DynaWebservicesException) e.getCause();
            }
            return error(errorResponse, e.getCause());
        } catch (Exception e) {
            return error(errorResponse, e);
        }
    }

    /**
     * RoiException gives NGFS_ERROR with its key and message in the log text. Anything else is
     * printed to System.err and gives UNKNOWN_ERROR with the exception's toString.
     */
    protected DynaGenericResponseBean error(DynaGenericResponseBean response, Throwable t) {
        if (t instanceof RoiException) {
            RoiException re = (RoiException) t;
            return error(response, NGFS_ERROR, "an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
        }
        t.printStackTrace(System.err);
        return error(response, UNKNOWN_ERROR, "an unknown error has occured: " + t);
    }

    private DynaGenericResponseBean error(DynaGenericResponseBean response, String errorKey, String logError) {
        response.setErrorKey(errorKey);
        response.setLogError(logError);
        // Nothing in this class clears this field, so getErrorResponse keeps reporting the last
        // failure even after a later call succeeds.
        lastErrorResponse = response;
        return response;
    }

    private Method findImpl(String name) throws NoSuchMethodException {
        Method[] methods = getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            // Only the name and a parameter count of three are compared. getMethods lists public
            // methods, inherited ones included, so an Impl must be public to be found.
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == 3) {
                return methods[i];
            }
        }
        // invoke catches this as an ordinary Exception, so a missing Impl yields UNKNOWN_ERROR.
        throw new NoSuchMethodException(getClass().getName() + "." + name);
    }

    private HttpSession getWsSession(String id) {
        // Locking the shared table keeps two first calls with the same id from creating two
        // sessions for it.
        synchronized (wsSessions) {
            HttpSession session = (HttpSession) wsSessions.get(id);
            if (session == null) {
                // The new session takes the servlet context of the current request, so setCall
                // must have set request beforehand.
                session = new CustomHttpSession(id, request.getServletContext());
                wsSessions.put(id, session);
            }
            return session;
        }
    }

    /** The request of a call with a web-service session id: its session is that id's CustomHttpSession. */
    private static class WebServiceRequest extends HttpServletRequestWrapper {

        private final HttpSession session;

        WebServiceRequest(HttpServletRequest request, HttpSession session) {
            super(request);
            this.session = session;
        }

        /**
         * Both getSession overloads return the id's session whatever create says, so code that
         * reaches the session through the wrapper never sees the HTTP session.
         */
        public HttpSession getSession() {
            return session;
        }

        public HttpSession getSession(boolean create) {
            return session;
        }
    }
}
