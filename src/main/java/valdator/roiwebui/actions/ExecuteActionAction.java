/*
 * Builds a redirect URL from a page-control entry and the current request. execute first lets
 * RoiWebUILogin handle a timed-out session. It then resolves the identifier through
 * ParameterControllerConfigurator and checks access with ParameterAccessIdentifierHelper. After
 * that it appends parameters in a fixed order (fixed ones, then trans ones, then request ones),
 * each through append, which tracks whether the next parameter starts with '?' or '&'.
 */
package valdator.roiwebui.actions;

import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.roiwebui.pagecontrol.beans.ParameterControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.ParameterControllerConfigurator;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * executeAction.do: opens what a parameter identifier (ParameterController entry of the page
 * control) names. Redirects to its Action (relative to the context path) with its Parameters, its
 * TransParameters (each with the value of the request parameter its value names, if there is one)
 * and every request parameter except parameterIdentifier and cred (p=NAME||VALUE as NAME=VALUE);
 * an unknown identifier or one the user has no access to gives a message box.
 */
public class ExecuteActionAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        try {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // A non-null forward from the timeout check is returned at once, before the identifier
            // is looked at.
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            if (actionForward != null) {
                return actionForward;
            }
            String parameterIdentifier = request.getParameter("parameterIdentifier");
            ParameterControlBean controlBean = new ParameterControllerConfigurator(request).getParameterControlBean(parameterIdentifier);
            ParameterAccessIdentifierHelper accessHelper = ParameterAccessIdentifierHelper.getInstance(request);
            // The access check is skipped when no helper is available. A missing entry or a
            // missing action always leads to the message box.
            if (controlBean == null || controlBean.getAction() == null
                    || (accessHelper != null && !accessHelper.getHasIdentifier(controlBean.getParameterAccessIdentifier()))) {
                return new MsgBoxHelper(request, mapping).showFunctionIFMsgBox("valdator.roiwebui.UnknownError");
            }
            StringBuffer url = new StringBuffer(controlBean.getAction());
            // An action that already has a query string continues with '&', so "list.do?mode=1"
            // gets "&name=...".
            char separator = controlBean.getAction().indexOf('?') < 0 ? '?' : '&';
            Hashtable[] tables = new Hashtable[] { controlBean.getParameters(), controlBean.getTransParameters() };
            for (int i = 0; i < tables.length; i++) {
                if (tables[i] == null) {
                    continue;
                }
                for (Enumeration names = tables[i].keys(); names.hasMoreElements();) {
                    String name = (String) names.nextElement();
                    String value = String.valueOf(tables[i].get(name));
                    // a trans parameter passes the request parameter its value names
                    if (i == 1 && request.getParameter(value) != null) {
                        value = request.getParameter(value);
                    }
                    separator = append(url, separator, name, value);
                }
            }
            for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                // These two parameters are not passed on: the identifier is used only by this
                // action, and cred is kept out of the redirect URL.
                if (name.equals("parameterIdentifier") || name.equals("cred")) {
                    continue;
                }
                String[] values = request.getParameterValues(name);
                // A repeated request parameter is appended once per value.
                for (int i = 0; i < values.length; i++) {
                    // p=NAME||VALUE (executeWithParam of the message boxes) is the parameter NAME
                    int split = name.equals("p") ? values[i].indexOf("||") : -1;
                    // split must be above 0, so a name is required. "objectId||17" becomes
                    // objectId=17, while "||17", or a value without "||", is passed on as p
                    // itself.
                    if (split > 0) {
                        separator = append(url, separator, values[i].substring(0, split), values[i].substring(split + 2));
                    } else {
                        separator = append(url, separator, name, values[i]);
                    }
                }
            }
            return new ActionForward(parameterIdentifier, url.toString(), true, true);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return null;
        }
    }

    /**
     * URL-encodes the name and value as UTF-8, so "a b" becomes "a+b". It returns '&' so that only
     * the first parameter uses the incoming separator.
     */
    private static char append(StringBuffer url, char separator, String name, String value) throws IOException
    {
        url.append(separator).append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        return '&';
    }
}
