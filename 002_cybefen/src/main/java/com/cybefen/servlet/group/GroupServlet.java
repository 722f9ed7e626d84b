/*
 * Routes two group list actions to a GroupRm and sends every other request to the ObjectServlet
 * base handler. getResult reads the request parameters as a StringHash, converts the paging values
 * with DataUtility, and calls the matching GroupRm method. The base getResult runs instead when
 * the action is unknown, when the remoting object is not a GroupRm, or when the call returns null.
 */
package com.cybefen.servlet.group;

import com.cybefen.remoting.group.GroupRm;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.tekinfo.http.Parameters;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.ResultInterface;
import net.tekinfo.servlet.ObjectServlet;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class GroupServlet extends ObjectServlet {

	private static final long serialVersionUID = 5633166855143225878L;

	@Override
	protected ResultInterface getResult(HttpServletRequest request,
			HttpServletResponse response, ObjectRm objectRm,
			Parameters parameters, String tokenCode, String clientIp,
			String action, InputStream is) {
		ResultInterface result = null;
		// Both guards must pass before the cast below; if either fails, result stays null and the
		// base class handles the action.
		if (action != null && !action.isEmpty() && objectRm != null
				&& objectRm instanceof GroupRm) {
			GroupRm groupRm = (GroupRm) objectRm;
			StringHash info = parameters.getParameters();
			if (action.equals("getMyGroupList")) {
				// skip and count are converted from request text and passed together with the full
				// parameter map.
				int skip = DataUtility.StringToInt(info.get("skip"));
				int count = DataUtility.StringToInt(info.get("count"));
				result = groupRm.getMyGroupList(tokenCode, clientIp, info,
						skip, count);
			} else if (action.equals("getJoinGroupList")) {
				// order is passed through as raw text, while desc, skip and count are converted
				// before the call.
				String order = info.get("order");
				boolean desc = DataUtility.StringToBoolean(info.get("desc"));
				int skip = DataUtility.StringToInt(info.get("skip"));
				int count = DataUtility.StringToInt(info.get("count"));
				result = groupRm.getJoinGroupList(tokenCode, clientIp, info,
						order, desc, skip, count);
			}
		}
		// A null from a GroupRm call also lands here, so the base handler gets the same action
		// name as a second chance.
		if (result == null) {
			result = super.getResult(request, response, objectRm, parameters,
					tokenCode, clientIp, action, is);
		}
		return result;
	}
}
