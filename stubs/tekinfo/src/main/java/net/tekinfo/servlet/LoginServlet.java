package net.tekinfo.servlet;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.tekinfo.http.HttpUtility;
import net.tekinfo.http.Parameters;
import net.tekinfo.remoting.LoginRemoting;
import net.tekinfo.remoting.Result;
import net.tekinfo.remoting.TokenResult;

/**
 * Stand-in for the TekInfo platform class LoginServlet: "login" with the
 * parameters userlogin and password answers the new token as value (and
 * sets the token cookie; the login's TokenResult, with the user's MyInfo, is kept in the
 * HTTP session as "tokenResult" and "my" answers it); "logout" ends the token's login.
 */
public class LoginServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doAction(HttpServletRequest request, HttpServletResponse response, Writer writer)
            throws ServletException, IOException {
        Parameters parameters = getParameters(request);
        String text = doAction(request, response, parameters, parameters.getParameter("action"));
        if (text != null) {
            if (text.startsWith("<")) response.setContentType("text/html;charset=UTF-8");
            writer.write(text);
        }
    }

    /**
     * The answer of the action (JSON or HTML), or null when the response is done (a redirect).
     */
    protected String doAction(HttpServletRequest request, HttpServletResponse response, Parameters parameters,
            String action) throws ServletException, IOException {
        JSONObject json = action(request, response, parameters, action);
        return json == null ? null : json.toString();
    }

    protected JSONObject action(HttpServletRequest request, HttpServletResponse response, Parameters parameters,
            String action) {
        if ("login".equals(action)) return login(request, response, parameters);
        if ("logout".equals(action)) return logout(request, response, parameters);
        if ("my".equals(action)) {
            TokenResult tokenResult = (TokenResult) HttpUtility.GetSessionAttribute(request, "tokenResult");
            if (tokenResult != null) return tokenResult.toJSON();
        }
        Result result = new Result();
        result.setCode(419);
        result.appendln(getLocaleString("message.servlet.error.actionNotSupport") + ": " + action);
        return result.toJSON();
    }

    /**
     * The language of the client (the request's locale).
     */
    public String getLanguage(HttpServletRequest request, HttpServletResponse response) {
        return request.getLocale() == null ? "zh" : request.getLocale().getLanguage();
    }

    /**
     * A callback URL with its query re-encoded.
     */
    public String encodeUrlParameters(String url, Parameters parameters) {
        if (url == null || url.indexOf('?') < 0) return url;
        StringBuilder sb = new StringBuilder(url.substring(0, url.indexOf('?') + 1));
        boolean delim = false;
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            if (pair.isEmpty()) continue;
            if (delim) sb.append('&');
            int eq = pair.indexOf('=');
            if (eq < 0) sb.append(parameters.encode(parameters.decode(pair)));
            else sb.append(pair, 0, eq + 1).append(parameters.encode(parameters.decode(pair.substring(eq + 1))));
            delim = true;
        }
        return sb.toString();
    }

    protected JSONObject login(HttpServletRequest request, HttpServletResponse response, Parameters parameters) {
        TokenResult result = new LoginRemoting().login(parameters.getParameter("userlogin"),
                parameters.getParameter("password"), HttpUtility.GetGuestInfo(request), HttpUtility.GetGuestIp(request));
        if (result.getCode() == 0) {
            HttpUtility.SetCookie(response, TOKEN, result.getValue());
            HttpUtility.SetSessionAttribute(request, "tokenResult", result);
        }
        return result.toJSON();
    }

    protected JSONObject logout(HttpServletRequest request, HttpServletResponse response, Parameters parameters) {
        Result result = new LoginRemoting().userLogout(null, getToken(request, response).getTokenCode(),
                HttpUtility.GetGuestInfo(request), HttpUtility.GetGuestIp(request));
        if (result.getCode() == 0) {
            HttpUtility.RemoveCookie(response, TOKEN);
            HttpUtility.RemoveSessionAttribute(request, "tokenResult");
        }
        return result.toJSON();
    }
}
