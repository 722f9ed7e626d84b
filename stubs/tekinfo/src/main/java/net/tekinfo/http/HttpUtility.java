package net.tekinfo.http;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the TekInfo platform class HttpUtility: helpers for requests, cookies and sessions.
 */
public class HttpUtility {

    public static String GetGuestIp(HttpServletRequest request) {
        if (request == null) return null;
        return request.getRemoteAddr();
    }

    /**
     * The root URL of the application: scheme://host:port/context.
     * @param request
     * @return
     */
    public static String GetRootURL(HttpServletRequest request) {
        if (request == null) return null;
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                + request.getContextPath();
    }

    public static String GetGuestInfo(HttpServletRequest request) {
        if (request == null) return null;
        return request.getHeader("User-Agent");
    }

    public static String GetCookieValue(HttpServletRequest request, String name) {
        if (request == null || request.getCookies() == null) return null;
        for (Cookie cookie : request.getCookies()) {
            if (cookie.getName().equals(name)) return cookie.getValue();
        }
        return null;
    }

    public static void SetCookie(HttpServletResponse response, String name, String value) {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath("/");
        cookie.setHttpOnly(true);
        response.addCookie(cookie);
    }

    public static void RemoveCookie(HttpServletResponse response, String name) {
        Cookie cookie = new Cookie(name, "");
        cookie.setPath("/");
        cookie.setMaxAge(0);
        response.addCookie(cookie);
    }

    /**
     * Text as HTML: the special characters escaped, line ends as &lt;br/&gt;.
     * @param text
     * @return
     */
    public static String StringToHTML(String text) {
        if (text == null) return null;
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r\n", "\n").replace("\n", "<br/>\n");
    }

    /**
     * HTML without its scripts (script elements, on... handlers, javascript: links).
     * @param html
     * @return
     */
    public static String HtmlClearScript(String html) {
        if (html == null) return null;
        return html.replaceAll("(?is)<script[^>]*>.*?</script>", "").replaceAll("(?i)\\son\\w+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", "")
                .replaceAll("(?i)javascript:", "");
    }

    /**
     * The plain text of HTML.
     * @param html
     * @return
     */
    public static String HtmlToString(String html) {
        return net.tekinfo.util.DataUtility.HtmlToString(html);
    }

    /**
     * Fill the fields' values from the request parameters of the same names.
     * @param parameters
     * @param fields
     */
    public static void SetValues(Parameters parameters, net.tekinfo.remoting.Field[] fields) {
        if (parameters == null || fields == null) return;
        for (net.tekinfo.remoting.Field field : fields) {
            if (field == null) continue;
            String value = parameters.getParameter(field.getName());
            if (value != null) {
                field.setValue(value);
                field.setShow(value);
            }
        }
    }

    /**
     * The URL with the values as its query parameters.
     */
    public static String AppendUrlParameters(String url, net.tekinfo.util.StringHash values) {
        if (url == null || values == null || values.isEmpty()) return url;
        StringBuilder sb = new StringBuilder(url);
        char delim = url.indexOf('?') < 0 ? '?' : '&';
        for (java.util.Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getValue() == null) continue;
            sb.append(delim).append(entry.getKey()).append('=').append(Encode(entry.getValue()));
            delim = '&';
        }
        return sb.toString();
    }

    private static String Encode(String value) {
        try {
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * A cookie whose value is encoded by the platform (not kept in the clear).
     */
    public static void CreateCookieWithEncode(HttpServletResponse response, net.tekinfo.system.TekInfo tekinfo,
            String name, String value) {
        String text = value == null ? "" : value;
        SetCookie(response, name, java.util.Base64.getUrlEncoder().encodeToString(text.getBytes(
                java.nio.charset.StandardCharsets.UTF_8)));
    }

    public static String GetCookieValueWithDecode(HttpServletRequest request, net.tekinfo.system.TekInfo tekinfo,
            String name) {
        String value = GetCookieValue(request, name);
        if (value == null || value.isEmpty()) return value;
        try {
            return new String(java.util.Base64.getUrlDecoder().decode(value), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Object GetSessionAttribute(HttpServletRequest request, String name) {
        return request.getSession().getAttribute(name);
    }

    public static void SetSessionAttribute(HttpServletRequest request, String name, Object value) {
        request.getSession().setAttribute(name, value);
    }

    public static void RemoveSessionAttribute(HttpServletRequest request, String name) {
        request.getSession().removeAttribute(name);
    }
}
