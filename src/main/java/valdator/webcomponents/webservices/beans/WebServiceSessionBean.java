/*
 * Wraps the request of one call. The locale starts null and is set separately, and setAttribute
 * writes through to the request's HTTP session rather than storing anything in this bean.
 */
package valdator.webcomponents.webservices.beans;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Session of one web-service call: the request it came with and the caller's locale.
 * Attributes go to the request's session.
 */
public class WebServiceSessionBean {

    private HttpServletRequest request = null;
    private Locale locale = null;

    public WebServiceSessionBean(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setAttribute(String name, Object value) {
        // getSession(true) creates a session when the request has none, so the attribute always
        // has somewhere to go. Under the Servlet API, a null value removes the attribute instead.
        request.getSession(true).setAttribute(name, value);
    }
}
