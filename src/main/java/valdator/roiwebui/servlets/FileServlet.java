/*
 * Sends the bytes of a file object over HTTP to a session that has a session controller. doGet,
 * which doPost also uses, ends with 403 when there is no session controller. It asks getFile for
 * the object whose numeric id is the first path segment; anything after that segment is ignored,
 * so /42/report.pdf and /42/image serve the same object. When the object is missing, is not a file
 * or lacks the read right, the response is 404. Otherwise it sets the content type and an inline
 * Content-Disposition from the file's format and name, then copies the content stream to the
 * response.
 */
package valdator.roiwebui.servlets;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.common.WebSessionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Streams the content of a file object to the logged-in web user: /files/&lt;id&gt;/&lt;name&gt;
 * (the name is for the browser only) and /files/&lt;id&gt;/image for inline images.
 */
public class FileServlet extends HttpServlet {
    /**
     * Passed to checkEffectiveAccess; an object that does not grant this right is never served.
     */
    private static final long READ_ACCESS = 1L;

    public void init(ServletConfig config) throws ServletException {
        // Only delegates to the superclass, which keeps the config for getServletConfig.
        super.init(config);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);
        // Without a session controller the request ends with 403 before any lookup is made.
        if (sessionController == null) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        FileObjectClientBean file = null;
        try {
            // Lookup exceptions are printed to stderr and leave file null, so they end in 404
            // instead of an error response.
            file = getFile(sessionController, request.getPathInfo());
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        if (file == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        InputStream input = null;
        try {
            FormatObjectClientBean format = file.getFormat();
            String mimeType = format == null ? null : format.getMimeType();
            // Falls back to application/octet-stream when the file has no format or the format's
            // MIME type is null or empty.
            response.setContentType(mimeType == null || mimeType.length() == 0 ? "application/octet-stream" : mimeType);
            // Double quotes become underscores so the name cannot end the quoted filename early:
            // a"b.txt is sent as a_b.txt.
            response.setHeader("Content-Disposition", new StringBuffer().append("inline; filename=\"")
                .append(file.getName().replace('"', '_')).append("\"").toString());
            input = file.getContentStream();
        } catch (Exception e) {
            // Failures while reading the format, the name or the stream become a ServletException
            // before any body byte is written.
            throw new ServletException(e);
        }
        OutputStream out = response.getOutputStream();
        // A null stream gives an empty body, with the headers already set.
        if (input != null) {
            int bufLen = 8192;
            byte[] buffer = new byte[bufLen];
            int i = 0;
            // Copies in 8192-byte chunks until read returns -1; each write uses the count i, which
            // can be smaller than the buffer.
            while ((i = input.read(buffer, 0, bufLen)) != -1) {
                out.write(buffer, 0, i);
            }
            input.close();
        }
        out.close();
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // POST is handled exactly like GET.
        doGet(request, response);
    }

    /**
     * The file object whose id is the first part of the path, or null if there is none or the
     * session user may not read it.
     */
    private static FileObjectClientBean getFile(SessionController sessionController, String pathInfo) throws Exception {
        if (pathInfo == null) {
            return null;
        }
        // Strips one leading slash and cuts at the next slash: "/123/report.pdf" gives "123", and
        // "/" gives "" and so null.
        String id = pathInfo.startsWith("/") ? pathInfo.substring(1) : pathInfo;
        if (id.indexOf('/') >= 0) {
            id = id.substring(0, id.indexOf('/'));
        }
        // An empty id or one longer than 18 characters is rejected; 18 digits are always below
        // Long.MAX_VALUE, which has 19 digits, so new Long cannot overflow.
        if (id.length() == 0 || id.length() > 18) {
            return null;
        }
        for (int i = 0; i < id.length(); i++) {
            // Any non-digit, such as a sign, a space or a letter, gives null, so new Long never
            // sees unparseable text.
            if (!Character.isDigit(id.charAt(i))) {
                return null;
            }
        }
        GlobalObjectClientBean object = sessionController.getGlobalObjectById(new Long(id));
        // A null result, a non-file object and a file without read access all give null, so each
        // of them answers 404, the same as an unknown id.
        if (!(object instanceof FileObjectClientBean) || !object.checkEffectiveAccess(READ_ACCESS)) {
            return null;
        }
        return (FileObjectClientBean) object;
    }
}
