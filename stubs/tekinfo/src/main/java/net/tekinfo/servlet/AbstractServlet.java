package net.tekinfo.servlet;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.tekinfo.http.HttpUtility;
import net.tekinfo.http.Parameters;
import net.tekinfo.system.Host;
import net.tekinfo.system.HostManager;
import net.tekinfo.system.TekInfo;
import net.tekinfo.system.Token;
import net.tekinfo.util.DataUtility;

/**
 * Stand-in for the TekInfo platform class AbstractServlet: a servlet that
 * answers the "action" parameter of a request with JSON. The client's token
 * is the "token" parameter or cookie; a client without one gets a new
 * (anonymous) token in the cookie. Its start starts the platform.
 */
public abstract class AbstractServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    public static final String TOKEN = "token";

    @Override
    public void init() throws ServletException {
        getTekInfo();
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        request.setCharacterEncoding("UTF-8");
        setResponseContentType(response);
        try {
            doAction(request, response, response.getWriter());
        } catch (RuntimeException e) {
            getTekInfo().appendMessage(4, getClass().getSimpleName() + ": " + e, 1);
            e.printStackTrace();
            if (!response.isCommitted()) {
                JSONObject json = new JSONObject();
                json.element("code", 417);
                json.element("message", "417 - " + e);
                response.getWriter().write(json.toString());
            }
        }
    }

    protected void doAction(HttpServletRequest request, HttpServletResponse response, Writer writer)
            throws ServletException, IOException {
        Parameters parameters = getParameters(request);
        JSONObject json = action(request, response, parameters, parameters.getParameter("action"));
        if (json != null) writer.write(json.toString());
    }

    /**
     * Answer the action of the request.
     */
    protected abstract JSONObject action(HttpServletRequest request, HttpServletResponse response,
            Parameters parameters, String action);

    protected void setResponseContentType(HttpServletResponse response) {
        response.setContentType("application/json;charset=UTF-8");
    }

    protected Parameters getParameters(HttpServletRequest request) {
        if (org.apache.commons.fileupload.servlet.ServletFileUpload.isMultipartContent(request)) {
            try {
                return new net.tekinfo.http.MultipartParameters(request);
            } catch (org.apache.commons.fileupload.FileUploadException e) {
                getTekInfo().appendMessage(4, "upload: " + e.getMessage(), 1);
            }
        }
        return new Parameters(request);
    }

    public TekInfo getTekInfo() {
        return TekInfo.getInstance();
    }

    public HostManager getHostManager() {
        return HostManager.getInstance();
    }

    public String getLocaleString(String key) {
        return getTekInfo().getLocaleManager().getString(key);
    }

    public Token getToken(HttpServletRequest request, HttpServletResponse response) {
        String code = request.getParameter(TOKEN);
        if (code == null || code.isEmpty()) code = HttpUtility.GetCookieValue(request, TOKEN);
        if (code != null && !code.isEmpty()) return new Token(code);
        Token token = new Token();
        HttpUtility.SetCookie(response, TOKEN, token.getTokenCode());
        return token;
    }

    public Host getHost(HttpServletRequest request, HttpServletResponse response) {
        return getHostManager().getHost(getToken(request, response).getTokenCode(),
                DataUtility.IpToLong(HttpUtility.GetGuestIp(request)), null);
    }
}
