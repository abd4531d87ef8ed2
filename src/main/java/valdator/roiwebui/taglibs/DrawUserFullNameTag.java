/*
 * Prints the full name of a directory user identified by a numeric id. The id is taken from name
 * directly or, when property is set, from the bean property name.property, searched in request,
 * session, page and then application scope. The id is parsed to a Long, the user object is fetched
 * through the session controller, and RoiWebUIHelper formats the name using the request's
 * WebContext. Any failure, including an id that is not numeric, is printed and nothing is written.
 */
package valdator.roiwebui.taglibs;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;

public class DrawUserFullNameTag extends TagSupport {
	private String name = null;

	private String property = null;

	public DrawUserFullNameTag() {
		super();
	}

	public int doEndTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
		try {
			JspWriter out = pageContext.getOut();
			if (property != null) {
				Object value = null;
				// Each scope lookup has its own empty catch, so a missing bean in one scope does
				// not stop the search of the next. The first non-null value wins.
				try {
					value = RequestUtils.lookup(pageContext, name, property, "request");
				} catch (Exception e) {
				}
				try {
					if (value == null) {
						value = RequestUtils.lookup(pageContext, name, property, "session");
					}
				} catch (Exception e) {
				}
				try {
					if (value == null) {
						value = RequestUtils.lookup(pageContext, name, property, "page");
					}
				} catch (Exception e) {
				}
				try {
					if (value == null) {
						value = RequestUtils.lookup(pageContext, name, property, "application");
					}
				} catch (Exception e) {
				}
				if (value != null) {
					// From this point on, name holds the resolved id instead of the bean name.
					name = value.toString();
				}
			}

			WebResourcesProperties.getInstance();
			WebContext webContext = WebContext.getInstance(request);
			SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);
			// Example: "42" becomes userId 42. "abc" throws NumberFormatException, which the outer
			// catch prints.
			Long userId = new Long(name);
			RoiWebUIHelper rwh = new RoiWebUIHelper();
			// The cast requires the fetched object to be a DirectoryUserObjectClientBean. Any
			// other type throws ClassCastException, which is caught below.
			DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) sessionController.getGlobalObjectById(userId);
			String fullName = rwh.getFullName(webContext,user);
			out.print(fullName);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return SKIP_BODY;
	}

	public int doStartTag() throws JspException {
		return EVAL_PAGE;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

}
