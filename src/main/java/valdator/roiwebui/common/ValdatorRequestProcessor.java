/*
 * Extends the Struts request processor's form population with four steps, in a fixed order. Each
 * request's cookies are recorded in the session. Then the standard population runs. Every request
 * parameter is then copied as an attribute into forms of type ValdatorActionForm. Edit-mask
 * attributes that have a companion "dataType:" key are converted from strings into typed values.
 * Finally, when a collectItemsId parameter is present, cached id lists are copied into the form's
 * objectIds, folderIds and eaId properties.
 */
package valdator.roiwebui.common;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.ValdatorActionForm;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.RequestProcessor;

/**
 * Request processor that additionally sets the request parameters as attributes
 * of our action forms and converts typed edit mask attributes.
 *
 */
public class ValdatorRequestProcessor extends RequestProcessor {
    /**
     * The steps must run after super.processPopulate, because they read and overwrite what the
     * standard population put into the form, and the cached ids replace any objectIds sent in the
     * request.
     */
    protected void processPopulate(HttpServletRequest request, HttpServletResponse response,
                                   ActionForm form, ActionMapping mapping)
            throws ServletException {

        handleCookies(request);

        super.processPopulate(request, response, form, mapping);

        if (form instanceof ValdatorActionForm) {
            ValdatorActionForm aaf = (ValdatorActionForm) form;

            Map m = request.getParameterMap();
            Set set = m.keySet();
            Iterator iter = set.iterator();

            while (iter.hasNext()) {
                String name = (String) iter.next();
                Object value = m.get(name);
                // A parameter sent once is stored as a plain string, so a=1 gives "1", while
                // a=1&a=2 keeps the array {"1","2"}.
                if (value != null && value instanceof String[]) {
                    String[] sArr = (String[]) value;
                    if (sArr.length == 1) {
                        aaf.setAttribute(name, sArr[0]);
                    } else {
                        aaf.setAttribute(name, value);
                    }
                } else {
                    aaf.setAttribute(name, value);
                }

            }
        }

        if (form instanceof GenericEditMaskActionForm) {
            GenericEditMaskActionForm gemaf = (GenericEditMaskActionForm) form;
            Hashtable attributes = gemaf.getAttributes();
            Enumeration namesEnum = attributes.keys();
            while (namesEnum.hasMoreElements()) {
                String name = (String) namesEnum.nextElement();
                Object value = attributes.get(name);
                // The companion keys themselves are never converted. The value of "dataType:x"
                // picks the type for x: names starting with Date get the java.util prefix,
                // NameOfObject stays bare, and all others get the java.lang prefix, so "Double"
                // becomes java.lang.Double.
                if (value != null && !name.startsWith("dataType:")) {
                    String dataTypeName = "dataType:" + name;
                    String dataType = (String) attributes.get(dataTypeName);

                    if (dataType != null && dataType.length() > 0) {
                        if (dataType.startsWith("Date")) {
                            dataType = "java.util." + dataType;
                        } else if (dataType.equals("NameOfObject")) {
                            // handled separately, no package prefix
                        } else {
                            dataType = "java.lang." + dataType;
                        }
                    } else {
                        dataType = null;
                    }
                    if (dataType != null) {
                        // The flag is on only when "useNullValue:x" equals "true" in any case. It
                        // makes empty numeric input become null instead of zero.
                        String unvName = "useNullValue:" + name;
                        boolean useNullValue = false;
                        if (attributes.containsKey(unvName)) {
                            if (((String) attributes.get(unvName)).equalsIgnoreCase("true")) {
                                useNullValue = true;
                            }
                        }
                        Object newValue = null;
                        try {
                            // For an array type such as "Long[]", the string is split on the
                            // "$//$" separator and each part is converted on its own, so "1$//$2"
                            // becomes Long[]{1, 2}.
                            if (dataType.endsWith("[]")) {
                                dataType = dataType.substring(0, dataType.length() - 2);
                                String[] values = ((String) value).split("\\$//\\$");
                                int len = values.length;
                                newValue = Array.newInstance(Class.forName(dataType), len);
                                for (int i = 0; i < len; i++) {
                                    ((Object[]) newValue)[i] = getObjectFromString(values[i], dataType, useNullValue, request);
                                }
                            } else {
                                newValue = getObjectFromString((String) value, dataType, useNullValue, request);
                            }
                        } catch (Exception e) {
                            // A conversion failure, such as "abc" for Integer, stops the whole
                            // request as a ServletException.
                            throw new ServletException(e);
                        }
                        // A null result removes the key entirely instead of storing null. The
                        // dataType companion is always dropped after conversion, while the
                        // useNullValue key stays.
                        attributes.remove(name);
                        if (newValue != null) {
                            attributes.put(name, newValue);
                        }
                        attributes.remove(dataTypeName);
                    }
                }
            }
            gemaf.setAttributes(attributes);
        }

        if (request.getParameter("collectItemsId") != null) {
            // Each of the three cached values is read under collectItemsId followed by a fixed
            // suffix, and is copied only when it is non-empty.
            GenericCache gc = GenericCache.getInstance("RoiWebUI.CollectListItemsCache", Integer.MAX_VALUE, 10000, 10 * 60 * 1000);
            String uId = request.getParameter("collectItemsId");
            String objectIds = (String) gc.get(uId + "_objectIds");
            String folderIds = (String) gc.get(uId + "_folderIds");
            String eaIds = (String) gc.get(uId + "_eaIds");

            try {
                if (objectIds != null && objectIds.length() > 0) {
                    // Errors are swallowed on purpose, so a form without one of these properties
                    // is still processed normally.
                    BeanUtils.setProperty(form, "objectIds", objectIds);
                }
            } catch (Exception e) {
            }
            try {
                if (folderIds != null && folderIds.length() > 0) {
                    BeanUtils.setProperty(form, "folderIds", folderIds);
                }
            } catch (Exception e) {
            }
            try {
                if (eaIds != null && eaIds.length() > 0) {
                    // The cached eaIds list goes into the singular property eaId.
                    BeanUtils.setProperty(form, "eaId", eaIds);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cookie names and values are joined with "||" into two parallel session strings, so cookies
     * a=1 and b=2 give "a||b" and "1||2". With no cookies, both become empty strings, and they are
     * rewritten on every populated request.
     */
    private void handleCookies(HttpServletRequest request) throws ServletException {
        Cookie[] cookies = request.getCookies();

        String cookieNames = "";
        String cookieValues = "";
        String sep = "";
        if (cookies != null) {
            int len = cookies.length;
            for (int i = 0; i < len; i++) {
                cookieNames += sep + cookies[i].getName();
                cookieValues += sep + cookies[i].getValue();
                sep = "||";
            }
        }
        WebHelper.getSession(request).removeAttribute("CookieNames");
        WebHelper.getSession(request).setAttribute("CookieNames", cookieNames);
        WebHelper.getSession(request).removeAttribute("CookieValues");
        WebHelper.getSession(request).setAttribute("CookieValues", cookieValues);
    }

    private Object getObjectFromString(String value, String dataType, boolean useNullValue,
                                       HttpServletRequest request) throws Exception {
        Object retValue = null;
        // Dates are accepted only as 8 characters (yyyyMMdd) or 12 characters (yyyyMMddHHmm); an
        // empty string or any other length leaves null.
        if (dataType.equals("java.lang.String")) {
            retValue = value;
        } else if (dataType.equals("java.util.Date")) {
            SimpleDateFormat sdf = null;
            if (value.length() == 8) {
                sdf = new SimpleDateFormat("yyyyMMdd");
                retValue = sdf.parse(value);
            } else if (value.length() == 12) {
                sdf = new SimpleDateFormat("yyyyMMddHHmm");
                retValue = sdf.parse(value);
            } else if (value.length() == 0) {
                retValue = null;
            }
        } else if (dataType.equals("java.lang.Integer")) {
            if (value.length() > 0) {
                retValue = new Integer(value);
            } else {
                if (useNullValue) {
                    retValue = null;
                } else {
                    retValue = new Integer(0);
                }
            }
        } else if (dataType.equals("java.lang.Long")) {
            if (value.length() > 0) {
                retValue = new Long(value);
            } else {
                if (useNullValue) {
                    retValue = null;
                } else {
                    retValue = new Long(0);
                }
            }
        } else if (dataType.equals("java.lang.Double")) {
            if (value.length() > 0) {
                // A comma is taken as a decimal mark, so "3,5" becomes 3.5. Empty input gives 0.0
                // unless useNullValue is on.
                value = value.replaceAll(",", ".");
                retValue = new Double(value);
            } else {
                if (useNullValue) {
                    retValue = null;
                } else {
                    retValue = new Double(0);
                }
            }
        } else if (dataType.equals("java.lang.Boolean")) {
            // Boolean is true only for "true" in any case; an empty string and every other value
            // give false.
            retValue = new Boolean(value);
        } else if (dataType.equals("NameOfObject")) {
            // The value is read as an object id, and the name of that object is returned. Any
            // failure is printed and results in null.
            try {
                Long userId = new Long(value);
                RoiWebUILogin login = RoiWebUILogin.getInstance(request);
                SessionController sc = login.getSessionController();
                retValue = (sc.getGlobalObjectById(userId)).getName();
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        } else {
            // Any other java.lang type is built through its String constructor, which is found by
            // reflection, and empty input gives null. The String class is looked up once and then
            // kept in stringClass.
            Class clazz = Class.forName(dataType);
            if (value.length() > 0) {
                retValue = clazz.getConstructor(stringClass == null ?
                        (stringClass = classForName("java.lang.String")) : stringClass).newInstance(value);
            } else {
                retValue = null;
            }
        }
        return retValue;
    }

    /**
     * Turns a failed class lookup into a NoClassDefFoundError, so callers need no
     * checked-exception handling.
     */
    static Class classForName(String pName) {
        try {
            return Class.forName(pName);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class stringClass;
}
