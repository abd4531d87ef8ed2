/*
 * Records in a shared GenericCache which port a client at a given IP address uses, keyed by user
 * name and remote address. The session comes from a web-service session id parameter or, failing
 * that, from the web login in the current HTTP session. That session's user and the user's aliases
 * make up the list of names. "register" overwrites the port for every name, and "refresh" adds
 * only the keys that are missing. Failures are only printed, and the response body is always left
 * empty.
 */
package valdator.roiwebui.servlets;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roiwebui.common.RegisterPortHelper;
import valdator.webcomponents.common.WebSessionHelper;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegisterClientExecuteServlet extends HttpServlet {
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			String wsSessionId = request.getParameter("wsSessionId");
			String action = request.getParameter("action");
			String userName = request.getParameter("userName");
			String port = request.getParameter("port");

			// The web-service lookup runs even when wsSessionId is null; in that case the check
			// below replaces its result.
			SessionController sessionController = SessionController.getWebServiceSessionController(wsSessionId);
			// without a web-service session id the web login of the same HTTP session registers
			if (wsSessionId == null) {
				sessionController = (SessionController) WebSessionHelper.getSessionController(request);
			}
			if (sessionController != null) {
				sessionController.isConnected(true);
				String user = sessionController.getCredential().getUserName();
				UserManager um = new UserManager(sessionController);
				String[] aliases = um.getAliases(user);
				ArrayList users = new ArrayList();
				users.add(user);
				if (aliases != null) {
					for (int i = 0; i < aliases.length; i++) {
						users.add(aliases[i]);
					}
				}
				// userName is added only when it already matches, ignoring case, a name in the
				// list. It therefore never brings in a user other than the session user or one of
				// the aliases.
				if (userName != null && isKnownUserName(users, userName)) {
					users.add(userName);
				}
				GenericCache gc = RegisterPortHelper.getClientExecutePortCache();
				String ip = request.getRemoteAddr();
				if (action.equals("register")) {
					for (int i = 0; i < users.size(); i++) {
						String key = new StringBuffer().append(((String) users.get(i)).toUpperCase()).append("_").append(ip).toString();
						System.out.println(new StringBuffer().append("Register Client Port: ").append(key).append(", port: ").append(port).toString());
						// The existing entry is removed before the put, so the new port replaces
						// any earlier one for that key.
						gc.remove(key);
						gc.put(key, port);
					}
				} else if (action.equals("refresh")) {
					for (int i = 0; i < users.size(); i++) {
						String key = new StringBuffer().append(((String) users.get(i)).toUpperCase()).append("_").append(ip).toString();
						if (gc.contains(key)) {
							// The returned value is discarded. Refresh never changes the port of
							// an existing key; only missing keys get the supplied port.
							gc.get(key);
						} else {
							gc.put(key, port);
						}
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	/**
	 * Linear search that ignores case and skips null entries. It returns false for an empty list.
	 */
	private static boolean isKnownUserName(ArrayList users, String userName) {
		for (int i = 0; i < users.size(); i++) {
			Object known = users.get(i);
			if (known != null && userName.equalsIgnoreCase((String) known)) {
				return true;
			}
		}
		return false;
	}
}
