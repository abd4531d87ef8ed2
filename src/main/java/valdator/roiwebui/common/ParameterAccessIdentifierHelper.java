package valdator.roiwebui.common;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Which parameter access identifiers (menus, tabs, quick actions) the login user may use. Kept in
 * the HTTP session; the identifiers are read once at login by init().
 */
public class ParameterAccessIdentifierHelper
{
    /** Session attribute under which the helper is kept. */
    public static final String SESSION_KEY = "ParameterAccessIdentifierHelper";

    private SessionController sessionController = null;

    private Hashtable identifiers = new Hashtable();

    public ParameterAccessIdentifierHelper(SessionController sessionController, HttpSession session)
    {
        this.sessionController = sessionController;
        session.setAttribute(SESSION_KEY, this);
    }

    /** The helper of the request's session, null before login. */
    public static ParameterAccessIdentifierHelper getInstance(HttpServletRequest request)
    {
        return (ParameterAccessIdentifierHelper) WebHelper.getSession(request).getAttribute(SESSION_KEY);
    }

    /** Reads the identifiers the login user has access to. */
    public void init() throws Exception
    {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /** True for a blank identifier and for every identifier the user has access to. */
    public boolean getHasIdentifier(String identifier)
    {
        if (identifier == null || identifier.trim().length() == 0) {
            return true;
        }
        return identifiers.containsKey(identifier);
    }
}
