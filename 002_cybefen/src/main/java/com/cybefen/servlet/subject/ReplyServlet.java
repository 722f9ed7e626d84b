/*
 * Adds a setAttitude action for replies on top of ObjectServlet, passing the request parameters to
 * ReplyRm. Every other action, including a null or empty one, goes to the base getResult.
 */
package com.cybefen.servlet.subject;

import com.cybefen.remoting.subject.ReplyRm;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.tekinfo.http.Parameters;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.ResultInterface;
import net.tekinfo.servlet.ObjectServlet;
import net.tekinfo.util.StringHash;

public class ReplyServlet extends ObjectServlet{

	private static final long serialVersionUID = 1574060979591567196L;

	@Override
	protected ResultInterface getResult(HttpServletRequest request, HttpServletResponse response,
			ObjectRm objectRm, Parameters parameters, String tokenCode, String clientIp, String action,
			InputStream is) {
		ResultInterface result = null;
		if (action != null && !action.isEmpty()) {
			if(action.equals("setAttitude")) {
				StringHash info = parameters.getParameters();
				// objectRm must be a ReplyRm here or the cast throws ClassCastException; unlike
				// the other servlets, a null result is returned as is rather than handed to the
				// base class.
				result = ((ReplyRm) objectRm).setAttitude(tokenCode, clientIp, info);
			}else {
				result = super.getResult(request, response, objectRm, parameters,
						tokenCode, clientIp, action, is);
			}
		}else {
			result = super.getResult(request, response, objectRm, parameters,
					tokenCode, clientIp, action, is);
		}
		return result;
	}
}
