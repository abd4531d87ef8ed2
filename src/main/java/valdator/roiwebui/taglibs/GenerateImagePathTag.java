/*
 * Writes an image URL of the form <context>/imageservlet/<prefix><name>?noCache=<id>. The image
 * name is taken from name, or from the bean property name.property searched in request, session,
 * page and application scope. When the result is empty, defaultName is used instead. The noCache
 * value is the session's "SessionId" attribute, or the current time in milliseconds when that
 * attribute is missing, so URLs stay the same within a session.
 */
package valdator.roiwebui.taglibs;

import valdator.roiwebui.common.WebHelper;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;

public class GenerateImagePathTag extends TagSupport {
	private String name = null;

	private String property = null;

	private String prefix = null;

	private String defaultName = null;

	public GenerateImagePathTag() {
		super();
	}

	public int doEndTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
		try {
			JspWriter out = pageContext.getOut();
			Object sessionId = WebHelper.getSession(request).getAttribute("SessionId");
			if (sessionId == null) {
				// Appending to an empty string turns the millisecond time into text.
				sessionId = new StringBuffer().append("").append(new Date().getTime()).toString();
			}
			if (property != null) {
				Object value = null;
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
					name = value.toString();
				}
			}
			// The fallback also covers a lookup that returns an empty string. If defaultName is
			// null as well, StringBuffer appends the text "null".
			if (name == null || name.length() == 0) {
				name = defaultName;
			}

			// The prefix field itself is set to "" when it is unset, so the prefix adds nothing to
			// the path.
			prefix = (prefix == null) ? "" : prefix;

			// Example: context "/app", prefix "icons/", name "home.png" and SessionId "S1" give
			// "/app/imageservlet/icons/home.png?noCache=S1".
			String imagePath = new StringBuffer().append(request.getContextPath()).append("/imageservlet/").append(prefix).append(name).append("?noCache=").append(sessionId).toString();
			out.print(imagePath);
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

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getDefaultName() {
		return defaultName;
	}

	public void setDefaultName(String defaultName) {
		this.defaultName = defaultName;
	}

}
