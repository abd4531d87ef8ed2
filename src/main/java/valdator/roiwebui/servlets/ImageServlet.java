/*
 * Answers every image request of the web UI with the same fixed GIF bytes, so a page never gets a
 * broken image whatever name it asks for. doGet reads only the path info, so neither the query
 * string nor the requested name changes the answer.
 */
package valdator.roiwebui.servlets;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The images of the web UI: /imageservlet/&lt;name&gt; (the names the pages, the style sheets, the
 * tree and the tags use, e.g. folder.gif or icons/small/home.gif; a query such as ?noCache= is
 * ignored) and /images/&lt;path&gt;. The program ships no art: every name gets a blank transparent
 * 1x1 GIF.
 */
public class ImageServlet extends HttpServlet {
    private static final byte[] BLANK_GIF = new byte[] { 0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x21, (byte) 0xf9, 4, 1, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
            0x3b };

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // A missing path info or a bare "/" names no image, so it gets 404 instead of the GIF.
        if (request.getPathInfo() == null || request.getPathInfo().length() <= 1) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        response.setContentType("image/gif");
        // The length is known from the array, so the header is set before any byte is written.
        response.setContentLength(BLANK_GIF.length);
        OutputStream out = response.getOutputStream();
        out.write(BLANK_GIF);
        out.close();
    }
}
