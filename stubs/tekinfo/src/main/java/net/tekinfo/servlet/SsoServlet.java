package net.tekinfo.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.tekinfo.bind.AuthServer;

/**
 * Stand-in for the sign-in page of the single-sign-on server "tekinfo-auth":
 * action "login" with name and password sends the browser back to the service URL with
 * a ticket (st); without them, or with a wrong one, it answers a plain form; "logout" ends a ticket.
 */
public class SsoServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        request.setCharacterEncoding("UTF-8");
        String service = request.getParameter("service");
        if ("logout".equals(request.getParameter("action"))) {
            AuthServer.SignOut(request.getParameter("st"));
            if (service != null) response.sendRedirect(service);
            return;
        }
        String ticket = AuthServer.SignIn(request.getParameter("name"), request.getParameter("password"));
        if (ticket != null && service != null) {
            response.sendRedirect(service + (service.indexOf('?') < 0 ? "?" : "&") + "st=" + ticket);
            return;
        }
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write("<html><body><form method=\"post\"><input type=\"hidden\" name=\"service\" value=\""
                + (service == null ? "" : service.replace("\"", "&quot;")) + "\"/>name <input name=\"name\"/> password "
                + "<input type=\"password\" name=\"password\"/><input type=\"submit\"/></form></body></html>");
    }
}
