/*
 * Records which parameter access identifiers the login user may use. The constructor stores the
 * helper in the HTTP session, and getInstance finds it there again. init must run before the first
 * lookup: it builds the set of directory ids that count for the user, reads the matching ACL
 * grants in one query and rebuilds the identifier set. getHasIdentifier then answers from memory
 * only. Until init succeeds the set is empty, so only blank identifiers pass.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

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

    /** An identifier X is granted through the ACL named ACL_PAI_X_. */
    public static final String ACL_PREFIX = "ACL_PAI_";

    /**
     * Source of the login user, the role, the groups and the database connection. It is used only
     * inside init.
     */
    private SessionController sessionController = null;

    /**
     * Identifier mapped to itself; only the keys are read. It is replaced as a whole at the end of
     * init.
     */
    private Hashtable identifiers = new Hashtable();

    public ParameterAccessIdentifierHelper(SessionController sessionController, HttpSession session)
    {
        this.sessionController = sessionController;
        // Registering under the fixed key replaces any helper the session already held.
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
        // Grantee ids whose grants count: everybody, the user, the optional role and each known
        // group. They must be Long so that Vector.contains (equals) matches the Longs built from
        // the result set.
        Vector directoryIds = new Vector();
        directoryIds.add(new Long(AccessControlEntryObjectClientBean.GRANTEE_EVERYBODY));
        directoryIds.add(sessionController.getLoginUserId());
        if (sessionController.getRoleId() != null) {
            directoryIds.add(sessionController.getRoleId());
        }
        // Group lookup failures are logged and swallowed, so the grants of the user, the role and
        // everybody still apply.
        try {
            Vector groups = sessionController.getMetaDbInstance().getAllGroupsOfUser();
            for (int i = 0; groups != null && i < groups.size(); i++) {
                DirectoryGroupObjectClientBean group = sessionController.getGroupByName(String.valueOf(groups.elementAt(i)));
                if (group != null) {
                    directoryIds.add(group.getId());
                }
            }
        } catch (Exception e) {
            // the groups are unknown: the grants of user, role and everybody count
            e.printStackTrace(System.err);
        }
        Hashtable found = new Hashtable();
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            // Picks named ACLs that are not deleted and have a nonzero rights entry, leaving out
            // any ACL with a revoke row for the login user. Whose entry applies is filtered in
            // Java below.
            PreparedStatement ps = cu.getConnection().prepareStatement("select g.NAME, u.USERID from GLOBALOBJECT g, "
                + AccessControlListObjectClientBean.CLASS_NAME + " a, ACLUSERTABLE u where a.ID=g.ID and u.ACLID=g.ID"
                + " and (g.DELETOR is null or g.DELETOR=0) and g.NAME like ? and u.RIGHTS<>0"
                + " and not exists (select r.ACLID from ACLUSERREVOKE r where r.ACLID=g.ID and r.USERID=?)");
            try {
                ps.setString(1, ACL_PREFIX + "%");
                ps.setLong(2, sessionController.getLoginUserId().longValue());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    String name = rs.getString(1);
                    // The name must end in "_" and be longer than prefix plus underscore, so
                    // "ACL_PAI__" (9 characters) is rejected.
                    if (directoryIds.contains(new Long(rs.getLong(2))) && name.length() > ACL_PREFIX.length() + 1 && name.endsWith("_")) {
                        // Strips the 8-character prefix and the trailing underscore:
                        // "ACL_PAI_MENU1_" gives "MENU1". Two matching rows only put the same key
                        // twice.
                        String identifier = name.substring(ACL_PREFIX.length(), name.length() - 1);
                        found.put(identifier, identifier);
                    }
                }
                rs.close();
            } finally {
                ps.close();
            }
        } finally {
            cu.closeConnection();
        }
        // Replaced only after the query completes. A failing query throws out of init and leaves
        // the previous set in place.
        identifiers = found;
    }

    /** True for a blank identifier and for every identifier the user has access to. */
    public boolean getHasIdentifier(String identifier)
    {
        // Null, empty or whitespace-only identifiers always pass, so a menu or tab without one is
        // never hidden.
        if (identifier == null || identifier.trim().length() == 0) {
            return true;
        }
        return identifiers.containsKey(identifier);
    }
}
