/*
 * Test helper that runs a servlet without a container. call() builds an HttpServletRequest, an
 * HttpSession and an HttpServletResponse as dynamic proxies over local maps and the given body. It
 * passes them to servlet.service and returns whatever the servlet wrote to its writer. multipart()
 * builds a body with the fixed boundary "b", which is what call() looks for to report a multipart
 * content type. Each call gets a fresh session, so nothing carries over between calls.
 */
package com.cybefen;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Test help: calls a servlet with a request of parameters (and a body, multipart when made by multipart())
 * and answers what it wrote.
 */
public class Http {

    /**
     * A multipart/form-data body of the pairs; a name "field:file.txt" is a file field uploading that file.
     */
    public static String multipart(String... pairs) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            // A name like "file:a.txt" splits into the field "file" and the filename "a.txt";
            // without a colon the part is a plain form field.
            String[] name = pairs[i].split(":");
            body.append("--b\r\nContent-Disposition: form-data; name=\"").append(name[0]).append('"');
            if (name.length > 1) body.append("; filename=\"").append(name[1]).append("\"\r\nContent-Type: text/plain");
            body.append("\r\n\r\n").append(pairs[i + 1]).append("\r\n");
        }
        return body.append("--b--\r\n").toString();
    }

    public static String call(HttpServlet servlet, String body, String... pairs) throws Exception {
        final Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) parameters.put(pairs[i], pairs[i + 1]);
        final Map<String, Object> session = new HashMap<String, Object>();
        // A null body reads as empty and also makes getMethod answer GET instead of POST.
        final String text = body == null ? "" : body;
        final byte[] bytes = text.getBytes("UTF-8");
        // One stream serves every getInputStream call, so the body can be consumed only once,
        // while getReader gives a fresh reader each time.
        final java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(bytes);
        HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(Http.class.getClassLoader(),
                new Class<?>[] { HttpSession.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getAttribute")) return session.get(args[0]);
                    if (method.getName().equals("setAttribute")) session.put((String) args[0], args[1]);
                    if (method.getName().equals("removeAttribute")) session.remove(args[0]);
                    // Any other HttpSession method returns null, so one with a primitive return
                    // type, such as getCreationTime, fails with NullPointerException.
                    return null;
                });
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(Http.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getParameter": return parameters.get(args[0]);
                    case "getParameterNames": return Collections.enumeration(parameters.keySet());
                    case "getRemoteAddr": return Logins.IP;
                    case "getReader": return new BufferedReader(new StringReader(text));
                    // The content type is multipart only when the body starts with the boundary
                    // "--b", as bodies from multipart() do.
                    case "getContentType": return text.startsWith("--b") ? "multipart/form-data; boundary=b" : null;
                    // A byte count, not a char count: a body of "é" is 1 char but 2 UTF-8 bytes.
                    case "getContentLength": return bytes.length;
                    case "getInputStream": return new javax.servlet.ServletInputStream() {
                            public int read() { return in.read(); }
                            public boolean isFinished() { return in.available() == 0; }
                            public boolean isReady() { return true; }
                            public void setReadListener(javax.servlet.ReadListener listener) { }
                        };
                    case "getSession": return httpSession;
                    case "getMethod": return body == null ? "GET" : "POST";
                    case "getScheme": return "http";
                    case "getServerName": return "127.0.0.1";
                    case "getServerPort": return 8080;
                    case "getContextPath": return "";
                    // Every other request method answers null, so headers and attributes look
                    // absent, and methods returning a primitive fail as the session's do.
                    default: return null;
                    }
                });
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        // Only getWriter and isCommitted are answered. Status, headers and content type set by the
        // servlet are dropped, and getOutputStream returns null, so only writer output is
        // captured.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(Http.class.getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getWriter")) return writer;
                    if (method.getName().equals("isCommitted")) return false;
                    return null;
                });
        // HttpServlet.service dispatches on getMethod to doGet or doPost.
        servlet.service(request, response);
        writer.flush();
        return out.toString();
    }
}
