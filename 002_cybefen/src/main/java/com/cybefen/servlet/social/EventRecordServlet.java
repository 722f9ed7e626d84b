/*
 * Declares a servlet whose action override only delegates to ObjectServlet, so each request is
 * handled just as the base class handles it.
 */
package com.cybefen.servlet.social;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.tekinfo.http.Parameters;
import net.tekinfo.servlet.ObjectServlet;

/**
 * 用户活动
 * 
 */

public class EventRecordServlet extends ObjectServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected JSONObject action(HttpServletRequest request,
			HttpServletResponse response, Parameters parameters, String action) {
		return super.action(request, response, parameters, action);
	}

}
