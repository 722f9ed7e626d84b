package net.tekinfo.servlet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.tekinfo.http.HttpUtility;
import net.tekinfo.system.TekInfo;

/**
 * Stand-in for the TekInfo platform's file download: the file of the data folder named
 * by "path", only within the private folder of the client's own token.
 */
public class FileServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = request.getParameter("path");
        String token = request.getParameter(AbstractServlet.TOKEN);
        if (token == null || token.isEmpty()) token = HttpUtility.GetCookieValue(request, AbstractServlet.TOKEN);
        File dir = new File(TekInfo.getInstance().getDataDir(), "private/" + token).getCanonicalFile();
        File file = path == null || token == null ? null : new File(TekInfo.getInstance().getDataDir(), path).getCanonicalFile();
        if (file == null || !file.getPath().startsWith(dir.getPath() + File.separator) || !file.isFile()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String type = getServletContext().getMimeType(file.getName());
        response.setContentType(type == null ? "application/octet-stream" : type);
        response.setContentLength((int) file.length());
        Files.copy(file.toPath(), response.getOutputStream());
    }
}
