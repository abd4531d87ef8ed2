/*
 * Answers XML web-service calls by reflection. init maps each init parameter name to a service
 * class that extends DynaWebservicesNgOsHandlerImpl. doPost then checks the content type and
 * parses the body. It looks up the service and a matching public method, builds the request bean
 * with DynaWebservicesXml.read and invokes the method on a fresh service instance. The result, or
 * an error bean, is always written back as a <response> document. Call failures are reported
 * inside the response body; only a failure while writing the response escapes as a
 * ServletException.
 */
package valdator.ngos.dynawebservices.server.servlet;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.ngos.dynawebservices.server.services.DynaWebservicesNgOsHandlerImpl;

/**
 * The web-service endpoint .../dynawebservices/call. A call is an HTTP POST (content type text/xml) of
 * &lt;call service="NAME" method="METHOD" wsSessionId="ID"&gt; whose child elements are the properties of
 * the method's request bean (DynaWebservicesXml); the answer is &lt;response&gt; holding the response bean.
 * The services are the init parameters of the servlet: service name = class name of the service.
 */
public class DynaWebservicesServlet extends HttpServlet {

    /**
     * Filled only by init and read by doPost: key is the init parameter name that a call's service
     * attribute must match, value is the loaded service Class.
     */
    private Hashtable services = new Hashtable();

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Every init parameter is taken as a service, so one bad entry makes init throw and the
        // whole servlet fails to start.
        for (Enumeration names = config.getInitParameterNames(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            try {
                Class serviceClass = Class.forName(config.getInitParameter(name).trim());
                // The class must be DynaWebservicesNgOsHandlerImpl or a subclass, because doPost
                // casts each new instance to it and calls setCall on it.
                if (!DynaWebservicesNgOsHandlerImpl.class.isAssignableFrom(serviceClass)) {
                    throw new ServletException(serviceClass.getName() + " is no web service");
                }
                services.put(name, serviceClass);
            } catch (ClassNotFoundException e) {
                throw new ServletException("web service " + name + ": " + e.getMessage());
            }
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Object result;
        // The default holds for calls that fail before a method is found, so the error bean is
        // written as its own declared type and gets no class attribute.
        Class resultType = DynaGenericResponseBean.class;
        try {
            // only XML: a form of another site cannot post it with the browser's session cookie
            if (request.getContentType() == null || request.getContentType().toLowerCase().indexOf("xml") < 0) {
                // The 415 status is set before throwing because the outer catch only replaces a
                // status that is still 200.
                response.setStatus(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
                throw new IllegalArgumentException("content type is not XML: " + request.getContentType());
            }
            Element call = parse(request).getDocumentElement();
            // An unknown service name gives null here, which leads to the same "no web service
            // call" error as an unknown method.
            Class serviceClass = (Class) services.get(call.getAttribute("service"));
            Method method = serviceClass == null ? null : findMethod(serviceClass, call.getAttribute("method"));
            if (method == null) {
                throw new IllegalArgumentException("no web service call " + call.getAttribute("service") + "." + call.getAttribute("method"));
            }
            // findMethod only returns methods with exactly one parameter, so index 0 always exists
            // and is the request bean type.
            Object requestBean = DynaWebservicesXml.read(call, method.getParameterTypes()[0]);
            // A new instance per call keeps the state set by setCall to this request.
            DynaWebservicesNgOsHandlerImpl service = (DynaWebservicesNgOsHandlerImpl) serviceClass.newInstance();
            service.setCall(request, call.getAttribute("wsSessionId"));
            // Set only after the request bean was read, so the response root declares the method's
            // own return type from here on.
            resultType = method.getReturnType();
            try {
                // A failure thrown inside the service arrives as InvocationTargetException and is
                // answered with the service's error response, keeping status 200.
                result = method.invoke(service, new Object[] { requestBean });
            } catch (InvocationTargetException e) {
                // a service may fail to cast the error response of invoke to its own response type
                result = service.getErrorResponse();
                if (result == null) {
                    result = error(DynaWebservicesNgOsHandlerImpl.UNKNOWN_ERROR, "an unknown error has occured: " + e.getCause());
                }
            }
        } catch (Exception e) {
            // Parse errors, reflection errors and bad beans all end here and are answered as 400,
            // unless an earlier status such as 415 was set.
            if (response.getStatus() == HttpServletResponse.SC_OK) {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
            result = error(DynaWebservicesNgOsHandlerImpl.UNKNOWN_ERROR, "bad web service call: " + e);
        }
        try {
            Document document = newBuilder().newDocument();
            Element root = document.createElement("response");
            document.appendChild(root);
            // When the result's class differs from resultType, write adds a class attribute. For
            // example, an error bean written after resultType was set to a subclass return type
            // gets one.
            DynaWebservicesXml.write(document, root, result, resultType);
            response.setContentType("text/xml; charset=UTF-8");
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(response.getOutputStream()));
        } catch (Exception e) {
            // Only a failure while building or sending the response escapes as a ServletException;
            // call errors never do.
            throw new ServletException(e);
        }
    }

    private static Document parse(HttpServletRequest request) throws Exception {
        return newBuilder().parse(request.getInputStream());
    }

    private static DocumentBuilder newBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // With this Xerces feature, any posted document that carries a DOCTYPE makes parse throw,
        // and the call is answered as a bad request.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // DefaultHandler ignores warnings and recoverable errors and throws on fatal errors, so
        // only malformed XML stops parsing.
        builder.setErrorHandler(new DefaultHandler());
        return builder;
    }

    /**
     * The public call of the service: one request bean in, a response bean out.
     */
    private static Method findMethod(Class serviceClass, String name) {
        // getMethods includes inherited public methods, and the first one that matches name and
        // signature is used when several overloads fit.
        Method[] methods = serviceClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] parameters = methods[i].getParameterTypes();
            if (methods[i].getName().equals(name) && parameters.length == 1 && DynaGenericRequestBean.class.isAssignableFrom(parameters[0])
                    && DynaGenericResponseBean.class.isAssignableFrom(methods[i].getReturnType())) {
                return methods[i];
            }
        }
        return null;
    }

    /**
     * The error key goes into the bean for clients and the text into the logError property, which
     * is also sent in the response.
     */
    private static DynaGenericResponseBean error(String errorKey, String logError) {
        DynaGenericResponseBean error = new DynaGenericResponseBean();
        error.setErrorKey(errorKey);
        error.setLogError(logError);
        return error;
    }
}
