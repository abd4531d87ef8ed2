/*
 * Serves a per-session CSS file built from every configured style sheet bean. On the first request
 * of a session it joins all style sheets, replaces each ${NoCache} marker with "nocache=" plus the
 * session controller's session id, and caches the text in the HTTP session under "UserStyleSheet".
 * Later requests reuse the cached text. The text is streamed out in 1 KB chunks as text/css, and
 * POST is handled the same way as GET.
 */
package valdator.roiwebui.servlets;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.pagecontrol.beans.StyleSheetControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.StyleSheetControllerConfigurator;
import valdator.webcomponents.common.WebSessionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DynamicCssLoaderServlet extends HttpServlet {
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String userStyleSheet = (String) WebHelper.getSession(request).getAttribute("UserStyleSheet");

		if (userStyleSheet == null) {
			System.err.println("Creating mandator style sheet.");
			StyleSheetControllerConfigurator configurator = null;
			try {
				configurator = new StyleSheetControllerConfigurator(request);
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
			// Hashtable enumeration order is undefined, so the order of the style sheets in the
			// joined output is not fixed.
			Hashtable allStyles = configurator.getAllStyleSheetControlBeans();

			StringBuffer userStyleSheetBuffer = new StringBuffer();
			Enumeration styles = allStyles.elements();
			while (styles.hasMoreElements()) {
				userStyleSheetBuffer.append(((StyleSheetControlBean) styles.nextElement()).getStyleSheet());
			}

			// If no session controller can be obtained, the exception is printed and the marker
			// becomes empty. For example, "x.png?${NoCache}" turns into "x.png?".
			String noCache = "";
			try {
				SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);
				noCache = new StringBuffer().append("nocache=").append(sessionController.getSessionId()).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// replaceAll takes a regular expression, so the dollar sign and the braces of the
			// marker are escaped.
			userStyleSheet = userStyleSheetBuffer.toString().replaceAll("\\$\\{NoCache\\}", noCache);
			WebHelper.getSession(request).setAttribute("UserStyleSheet", userStyleSheet);
		}

		StringUtils su = new StringUtils();
		InputStream input = su.stringToStream(userStyleSheet);

		response.setContentType("text/css");
		// Last-Modified is set to the current time on every response, even when the cached text is
		// reused.
		response.setDateHeader("Last-Modified", new Date().getTime());
		response.setHeader("Content-Disposition", "inline; filename=dynamicstyles.css");
		OutputStream out = response.getOutputStream();
		int bufLen = 1024;
		byte[] buffer = new byte[bufLen];
		int i = 0;
		// read returns -1 at end of stream. Only the i bytes actually read are written, so a final
		// partial chunk is not padded.
		while ((i = input.read(buffer, 0, bufLen)) != -1) {
			out.write(buffer, 0, i);
		}
		input.close();
		out.close();
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

}
