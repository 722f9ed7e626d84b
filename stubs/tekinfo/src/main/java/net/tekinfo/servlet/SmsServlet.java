package net.tekinfo.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.tekinfo.http.HttpUtility;
import net.tekinfo.http.Parameters;
import net.tekinfo.message.mobile.SmsGateway;
import net.tekinfo.remoting.Result;
import net.tekinfo.system.Host;
import net.tekinfo.util.DataUtility;

/**
 * Stand-in for the SMS gateway's delivery of incoming SMS to the TekInfo platform:
 * action "receive" with from, to and text hands the SMS to its MobileAnswer.
 */
public class SmsServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;

    protected JSONObject action(HttpServletRequest request, HttpServletResponse response, Parameters parameters,
            String action) {
        Result result = new Result();
        String text = parameters.getParameter("text");
        if (!"receive".equals(action) || text == null || text.isEmpty()) {
            result.setCode(419);
            result.appendln("419 - Parameters error!");
            return result.toJSON();
        }
        Host host = getHostManager().getHost(null, DataUtility.IpToLong(HttpUtility.GetGuestIp(request)), result);
        boolean answered = SmsGateway.Receive(host, parameters.getParameter("from"), parameters.getParameter("to"),
                text, result);
        result.setCode(answered ? 0 : 417);
        result.appendln(host.getForegroundMessage(true));
        return result.toJSON();
    }
}
