/*
 * Adds an "initial" action for CountryRm objects on top of ObjectServlet. Any other action, a
 * remoting object that is not a CountryRm, or a null result from initial falls back to the base
 * getResult.
 */
package com.cybefen.servlet.state;

import com.cybefen.remoting.state.CountryRm;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.tekinfo.http.Parameters;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.ResultInterface;
import net.tekinfo.servlet.ObjectServlet;
import net.tekinfo.util.StringHash;

public class CountryServlet extends ObjectServlet {

	private static final long serialVersionUID = 5633166855143225878L;
	
	/**
	 * Compared with equals, so matching is case-sensitive and "Initial" would reach the base class
	 * instead.
	 */
	private static final String ACTION_INITIAL="initial";
	
	@Override
	protected ResultInterface getResult(HttpServletRequest request,
			HttpServletResponse response, ObjectRm objectRm,
			Parameters parameters, String tokenCode, String clientIp,
			String action, InputStream is) {
		ResultInterface result = null;
		if (action != null && !action.isEmpty() && objectRm != null
				&& objectRm instanceof CountryRm) {
			CountryRm rm = (CountryRm) objectRm;
			StringHash info = parameters.getParameters();
			if (action.equals(ACTION_INITIAL)) {
				result = rm.initial(tokenCode, clientIp, info);
			}
		}
		// A null returned by initial also reaches the base handler.
		if (result == null) {
			result = super.getResult(request, response, objectRm, parameters,
					tokenCode, clientIp, action, is);
		}
		return result;
	}
}
