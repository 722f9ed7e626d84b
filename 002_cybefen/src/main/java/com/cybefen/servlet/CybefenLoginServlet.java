/*
 * Extends the inherited login servlet with a two-step sign-in through a remote login service, plus
 * a logout. The "request" action first tries a remembered automatic login from cookies. If that
 * does not produce a target, it asks the remote service for a login URL, saves the callback, error
 * URL and device token in the session, and redirects there. The later "access" action reads those
 * session values, completes the login through login(), and redirects to the callback or the error
 * URL, so "request" must run before "access" within the same session. login() keeps the session
 * token result and the auto-login cookies in step, and logout() clears both and falls back to an
 * anonymous login.
 */
package com.cybefen.servlet;

import com.cybefen.remoting.CybefenLoginRemoting;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.tekinfo.http.HttpUtility;
import net.tekinfo.http.Parameters;
import net.tekinfo.remoting.MyInfo;
import net.tekinfo.remoting.Result;
import net.tekinfo.remoting.TokenResult;
import net.tekinfo.servlet.LoginServlet;
import net.tekinfo.system.HostManager;
import net.tekinfo.system.TekInfo;
import net.tekinfo.system.Token;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class CybefenLoginServlet extends LoginServlet {
    private static final long serialVersionUID = 2310599620706973142L;
    public static final String KEY_CLIENT_IP = "clientIp";
    public static final String KEY_CLIENT_OS = "clientOS";
    /**
     * Request parameter read by access() and passed to the remote login as its temporary token.
     */
    public static final String KEY_TEMP_TOKEN = "temp-token";
    /**
     * These three keys serve both as request parameter names and as session attribute names, so
     * the values request() stores are the ones access() later reads.
     */
    public static final String KEY_ERROR_URL = "error-url";
    public static final String KEY_CALLBACK_URL = "callback-url";
    public static final String KEY_CALLBACK_PARAMS = "callback-params";

    /**
     * Action names handled here; doAction sends any other action to the inherited handler.
     */
    public static final String ACTION_REQUEST = "request";
    public static final String ACTION_ACCESS = "access";

    /**
     * Returns the handler's text for the response; request() and access() return null once a
     * redirect has been sent.
     */
    @Override
    protected String doAction(final HttpServletRequest request, final HttpServletResponse response, Parameters parameters, final String action) throws ServletException, IOException {
        String result = null;
        if (ACTION_REQUEST.equals(action))
            result = request(request, response, parameters);
        else if (ACTION_ACCESS.equals(action))
            result = access(request, response, parameters);
        else
            result = super.doAction(request, response, parameters, action);

        return result;
    }

    private String request(final HttpServletRequest request, final HttpServletResponse response, final Parameters parameters) {
        // The error URL is where every later failure is sent, so without a local one the method
        // answers with a localized message instead of redirecting.
        String errorURL = parameters.getParameter(KEY_ERROR_URL);
        if (errorURL == null || errorURL.isEmpty() || !isLocalURL(request, errorURL))
            return getLocaleString("message.error.errorURLIsNull");

        String successURL = null;
        StringHash input = new StringHash();
        // A non-local callback is set to null, so it is neither redirected to nor saved in the
        // session.
        String callbackURL = parameters.getParameter(KEY_CALLBACK_URL);
        if (!isLocalURL(request, callbackURL))
            callbackURL = null;
        String callbackParams = parameters.getParameter(KEY_CALLBACK_PARAMS);
        String deviceToken = parameters.getParameter("applicationDeviceToken");
        // Without a token no remote call is made, successURL stays null, and the user goes to the
        // error URL carrying only the callback fields and device token.
        Token token = getToken(request, response);
        if (token != null) {
            CybefenLoginRemoting remoting = new CybefenLoginRemoting();
            String clientIp = HttpUtility.GetGuestIp(request);
            int online = DataUtility.StringToInt(HttpUtility.GetCookieValue(request, "online"));
            if (online <= 0)
                online = 32;
            boolean auth = DataUtility.StringToBoolean(parameters.getParameter("auth"));
            String userlogin = HttpUtility.GetCookieValueWithDecode(request, getTekInfo(), "userlogin");
            String password = HttpUtility.GetCookieValueWithDecode(request, getTekInfo(), "password");
            // Try the remembered automatic login while its term has not expired
            if (!auth && userlogin != null && !userlogin.isEmpty() && (password == null || password.isEmpty())) {
                long term = DataUtility.StringToLong(HttpUtility.GetCookieValueWithDecode(request, getTekInfo(), "term"));
                StringHash inp = null;
                // An expired term leaves inp null, so the three cookies are removed below and the
                // next visit does not retry them.
                if (term > System.currentTimeMillis())
                    inp = login(request, response, parameters, null, userlogin, term, clientIp, deviceToken);
                // login() reports failure only through a "message" entry.
                if (inp == null || inp.containsKey("message")) {
                    HttpUtility.RemoveCookie(response, "userlogin");
                    HttpUtility.RemoveCookie(response, "password");
                    HttpUtility.RemoveCookie(response, "term");
                } else {
                    // With no callback, successURL stays null even after a successful automatic
                    // login, so the remote request below still runs.
                    if (callbackURL != null && !callbackURL.isEmpty()) {
                        callbackURL = encodeUrlParameters(callbackURL, parameters);
                        successURL = HttpUtility.AppendUrlParameters(callbackURL, inp);
                    }
                }
            }
            if (successURL == null || successURL.isEmpty()) {
                // Asks the remote service for the address of its login page, passing this site's
                // root URL and the auth flag.
                Result result = remoting.request(token.getTokenCode(), clientIp, HttpUtility.GetRootURL(request), auth);
                if (result != null) {
                    // On code 0 the value is the login page; the callback, parameters, error URL
                    // and device token are kept in the session so access() can use them when the
                    // user comes back.
                    if (result.getCode() == 0) {
                        String value = result.getValue();
                        if (value == null || value.isEmpty())
                            input.put("message", getLocaleString("message.error.urlIsNull"));
                        else {
                            successURL = value;
                            HttpUtility.SetSessionAttribute(request, KEY_CALLBACK_URL, callbackURL);
                            HttpUtility.SetSessionAttribute(request, KEY_CALLBACK_PARAMS, callbackParams);
                            HttpUtility.SetSessionAttribute(request, KEY_ERROR_URL, errorURL);
                            HttpUtility.SetSessionAttribute(request, "applicationDeviceToken", deviceToken);
                        }
                    } else {
                        // Code 901 also sends the user on to the returned value instead of to the
                        // error URL, with the callback fields encoded as parameters.
                        if (result.getCode() == 901) {
                            successURL = result.getValue();
                            input.put(KEY_CALLBACK_URL, parameters.encode(callbackURL));
                            input.put(KEY_CALLBACK_PARAMS, parameters.encode(callbackParams));
                        } else
                            input.put("message", result.getMessage());
                    }
                } else {
                    // A null result gets the generic execute error with a "[result=null]" marker
                    // so it can be told apart from a message sent by the service.
                    StringBuilder error = new StringBuilder();
                    error.append(getLocaleString("message.resultMessage.error.execute"));
                    error.append("[result=null]");
                    input.put("message", error.toString());
                }
            }
        }
        
        String url = null;
        // Any successful path wins; otherwise the error URL is used and the device token is passed
        // along so the error page can retry with it.
        if (successURL != null)
            url = successURL;
        else {
            url = errorURL;
            if (deviceToken != null)
                input.put("applicationDeviceToken", deviceToken);
        }
        String result = null;
        if (callbackURL != null)
            input.put(KEY_CALLBACK_URL, callbackURL);
        if (callbackParams != null)
            input.put(KEY_CALLBACK_PARAMS, callbackParams);
        // The message and callback fields gathered in input travel to the target as URL
        // parameters.
        url = HttpUtility.AppendUrlParameters(url, input);
        try {
            // If the redirect itself fails, the method returns an HTML page that forwards to the
            // same URL, instead of returning null.
            response.sendRedirect(url);
        } catch (IOException e) {
            result = getSendDirectHTML(url);
            TekInfo tekinfo = getTekInfo();
            if (tekinfo != null) {
                StringBuilder error = new StringBuilder();
                error.append("IOException when sendRedirect![url=");
                error.append(url);
                error.append("]- ");
                if (e != null)
                    error.append(e.getMessage());
            }
        }
        
        return result;
    }

    /**
     * Completes a login begun by request(), when the user returns from the remote login page with
     * a temporary token and st.
     */
    private String access(final HttpServletRequest request, final HttpServletResponse response, final Parameters parameters) {
        String result = null;
        // Session values are read before login() runs, because login() removes them from the
        // session.
        String callbackURL = (String) HttpUtility.GetSessionAttribute(request, KEY_CALLBACK_URL);
        String errorURL = (String) HttpUtility.GetSessionAttribute(request, KEY_ERROR_URL);
        int online = DataUtility.StringToInt(HttpUtility.GetCookieValue(request, "online"));
        if (online <= 0)
            online = 32;
        String deviceToken = (String) HttpUtility.GetSessionAttribute(request, "applicationDeviceToken");
        String tempToken = parameters.getParameter(KEY_TEMP_TOKEN);
        String st = parameters.getParameter("st");
        // This term is passed to login(), which stores it in the term cookie as the expiry of the
        // automatic login.
        long term = DataUtility.StringToLong(parameters.getParameter("term"));
        String clientIp = HttpUtility.GetGuestIp(request);
        StringHash input = login(request, response, parameters, tempToken, st, term, clientIp, deviceToken);
        if (input == null || !input.containsKey("message")) {
            // With no callback the response is a script page that refreshes the opener window and
            // then itself.
            if (callbackURL == null || callbackURL.isEmpty())
                result = getRefreshHTML();
            else {
                // Copies the token secret into the stored user info and writes the token result
                // back to the session, so a consumer of the session's MyInfo can read the secret.
                TokenResult tokenResult = (TokenResult) HttpUtility.GetSessionAttribute(request, "tokenResult");
                if (tokenResult != null) {
                    MyInfo myInfo = tokenResult.getMy();
                    if (myInfo != null) {
                        myInfo.setTokenSecret(tokenResult.getTokenSecret());
                        tokenResult.setMy(myInfo);
                        HttpUtility.SetSessionAttribute(request, "tokenResult", tokenResult);
                    }
                }
                // The callback is passed through encodeUrlParameters before login()'s result
                // entries are appended.
                callbackURL = encodeUrlParameters(callbackURL, parameters);
                String url = HttpUtility.AppendUrlParameters(callbackURL, input);
                try {
                    response.sendRedirect(url);
                } catch (IOException e) {
                    result = getSendDirectHTML(url);
                    TekInfo tekinfo = getTekInfo();
                    if (tekinfo != null) {
                        StringBuilder error = new StringBuilder();
                        error.append("IOException when sendRedirect![url=");
                        error.append(url);
                        error.append("]- ");
                        if (e != null)
                            error.append(e.getMessage());
                    }
                }
            }
        } else {
            // login() encodes its messages, so they are decoded before being returned as plain
            // text when there is no error URL to redirect to.
            if (errorURL == null || errorURL.isEmpty())
                result = parameters.decode(input.get("message"));
            else {   
                errorURL = encodeUrlParameters(errorURL, parameters);
                String url = HttpUtility.AppendUrlParameters(errorURL, input);
                try {
                    response.sendRedirect(url);
                } catch (IOException e) {
                    result = getSendDirectHTML(url);
                    TekInfo tekinfo = getTekInfo();
                    if (tekinfo != null) {
                        StringBuilder error = new StringBuilder();
                        error.append("IOException when sendRedirect![url=");
                        error.append(url);
                        error.append("] - ");
                        if (e != null)
                            error.append(e.getMessage());
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Only an address of this site (relative, or on the host that was asked) may be returned to.
     */
    private static boolean isLocalURL(final HttpServletRequest request, String url) {
        if (url == null)
            return false;
        try {
            URI uri = new URI(url);
            if (uri.getHost() == null)
                return uri.getScheme() == null && uri.getAuthority() == null;
            return uri.getHost().equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Sends the remote login request and returns an empty map on success, or one holding an
     * encoded "message" entry on failure. A missing or non-positive "online" cookie is sent as 32.
     * On code 0 the token result goes into the session and the auto-login cookies are written or
     * removed. The four request-time session attributes are removed on every outcome, so a second
     * access cannot reuse an earlier callback or error URL.
     */
    private StringHash login(final HttpServletRequest request, final HttpServletResponse response, final Parameters parameters, String tempToken, String st, long term, String clientIp, String deviceToken) {
        int online = DataUtility.StringToInt(HttpUtility.GetCookieValue(request, "online"));
        if (online <= 0)
            online = 32;

        StringHash input = new StringHash();
        Token token = getToken(request, response);
        if (token != null) {
            CybefenLoginRemoting remoting = new CybefenLoginRemoting();
            String language = getLanguage(request, response);
            String clientOS = HttpUtility.GetGuestInfo(request);       
            TokenResult tokenResult = remoting.cybefenLogin(token.getTokenCode(), tempToken, st, language, clientOS, clientIp, online, term, deviceToken, HttpUtility.GetRootURL(request));
            if (tokenResult != null) {
                if (tokenResult.getCode() == 0) {
                    String autoLoginCode = tokenResult.getAutoLoginCode();
                    String autoLoginSecret = tokenResult.getAutoLoginSecret();
                    // A success without an auto-login code removes the remembered cookies, so an
                    // old automatic login is not retried.
                    if (autoLoginCode == null || autoLoginCode.isEmpty()) {
                        HttpUtility.RemoveCookie(response, "userlogin");
                        HttpUtility.RemoveCookie(response, "password");
                        HttpUtility.RemoveCookie(response, "term");
                    } else {
                        HttpUtility.CreateCookieWithEncode(response, getTekInfo(), "userlogin", autoLoginCode);
                        HttpUtility.CreateCookieWithEncode(response, getTekInfo(), "password", autoLoginSecret);
                        // The term is stored as decimal milliseconds, which request() parses and
                        // compares with System.currentTimeMillis().
                        HttpUtility.CreateCookieWithEncode(response, getTekInfo(), "term", term + "");
                    }
                    HttpUtility.SetSessionAttribute(request, "tokenResult", tokenResult);
                } else
                    input.put("message", parameters.encode(tokenResult.getMessage()));
            } else
                input.put("message", parameters.encode(getLocaleString("message.resultMessage.error.execute")));
        } else
            input.put("message", parameters.encode(getLocaleString("message.error.notAssignedToken")));
        HttpUtility.RemoveSessionAttribute(request, "applicationDeviceToken");
        HttpUtility.RemoveSessionAttribute(request, KEY_CALLBACK_URL);
        HttpUtility.RemoveSessionAttribute(request, KEY_CALLBACK_PARAMS);
        HttpUtility.RemoveSessionAttribute(request, KEY_ERROR_URL);
        return input;
    }

    /**
     * Returns a JSON object with code 417 when the request, response or host manager is missing.
     * It also returns null when no logout call was made or the call returned null.
     */
    protected JSONObject logout(final HttpServletRequest request, final HttpServletResponse response, Parameters parameters) {
        HostManager hostManager = getHostManager();
        if (request == null || response == null || hostManager == null) {
            JSONObject json = new JSONObject();
            json.element("code", 417);
            return json;
        }
        Token token = getToken(request, response);
        String clientOS = HttpUtility.GetGuestInfo(request);
        String clientIp = HttpUtility.GetGuestIp(request);
        JSONObject json = null;
        CybefenLoginRemoting lr = new CybefenLoginRemoting();
        Result result = null;
        String clientToken = (String) HttpUtility.GetSessionAttribute(request, "clientToken");
        String tokenCode = parameters.getParameter("token-code");
        String st = parameters.getParameter("st");
        // An SSO logout needs both token-code and st; any other call logs out the current user
        // with the session's client token.
        if (tokenCode != null && !tokenCode.isEmpty() && st != null && !st.isEmpty()) {
            TekInfo tekinfo = getTekInfo();
            if (tekinfo != null) {
                // A token code that differs from the configured client token code leaves result
                // null, so nothing is cleared and null is returned.
                if (tokenCode.equals(tekinfo.getAuthClientProperty("tokenCode", false)))
                    result = lr.ssoLogout(tokenCode, st, clientOS, clientIp);
            }
        } else
            result = lr.userLogout(clientToken, token.getTokenCode(), clientOS, clientIp, HttpUtility.GetRootURL(request));
        if (result != null) {
            // After a successful logout the session and cookies are cleared and an anonymous token
            // result is put in their place; a failed anonymous login does not change the JSON
            // returned.
            if (result.getCode() == 0) {
                HttpUtility.RemoveSessionAttribute(request, "tokenResult");
                HttpUtility.RemoveCookie(response, "userlogin");
                HttpUtility.RemoveCookie(response, "password");
                HttpUtility.RemoveCookie(response, "term");
                String language = getLanguage(request, response);
                String deviceToken = parameters.getParameter("applicationDeviceToken");
                String deviceEncode = parameters.getParameter("applicationDeviceCode");
                TokenResult tokenResult = lr.anonymousLogin(clientToken, language, clientOS, clientIp, deviceToken, deviceEncode);
                if (tokenResult != null && tokenResult.getCode() == 0)
                    HttpUtility.SetSessionAttribute(request, "tokenResult", tokenResult);
            }
            json = result.toJSON();
        }
        return json;
    }

    /**
     * Builds a page that loads two scripts by a path relative to this servlet and calls the
     * refresh functions only if those scripts defined them.
     */
    private String getRefreshHTML() {
        StringBuilder html = new StringBuilder();
        html.append("<html>");
        html.append("<head>");
        html.append("<script type='text/javascript' src='../http/common/tek/js/dataUtility.js'></script>");
        html.append("<script type='text/javascript' src='../http/common/tek/js/refresh.js'></script>");
        html.append("</head>");
        html.append("<body>");
        html.append("<script language='javascript'>");
        html.append("if(typeof(tek)=='object'&&typeof(tek.refresh)=='object'&&typeof(tek.refresh.refreshOpener)=='function')");
        html.append("tek.refresh.refreshOpener();");
        html.append("if(typeof(tek)=='object'&&typeof(tek.refresh)=='object'&&typeof(tek.refresh.refresh)=='function')");
        html.append("tek.refresh.refresh();");
        html.append("</script>");
        html.append("</body>");
        html.append("</html>");
        return html.toString();
    }

    private String getSendDirectHTML(String url) {
        // Escape the URL so it cannot break out of the attribute value
        String safeUrl = url == null ? null : url.replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
        StringBuilder html = new StringBuilder();
        html.append("<html>");
        html.append("<head>");
        // The target goes after a 0.1 second delay inside a single-quoted attribute; an ampersand
        // in "a&b" is written as "a&amp;b" and the browser reads it back as "a&b".
        html.append("<meta http-equiv='refresh' content='0.1;url=").append(safeUrl).append("'>");
        html.append("</head>");
        html.append("<body>");
        html.append("</body>");
        html.append("</html>");
        return html.toString();
    }
}
