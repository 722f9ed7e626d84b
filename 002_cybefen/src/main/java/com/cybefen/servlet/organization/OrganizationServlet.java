/*
 * Delegates every request to the generic object servlet and, after a successful addInfo, copies
 * the new organization id and the request's organization_type into the session's cached user info.
 * Only normal users without a manager role get this update. The id is read back from the result's
 * value string, and the session attribute is written back so later requests see the change.
 */
package com.cybefen.servlet.organization;

import com.cybefen.remoting.hd.HDMyInfo;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.tekinfo.http.HttpUtility;
import net.tekinfo.http.Parameters;
import net.tekinfo.remoting.MyInfo;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Result;
import net.tekinfo.remoting.ResultInterface;
import net.tekinfo.remoting.TokenResult;
import net.tekinfo.servlet.ObjectServlet;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;

public class OrganizationServlet extends ObjectServlet {
	
	private static final long serialVersionUID = 5633166855143225878L;

	@Override
	protected ResultInterface getResult(HttpServletRequest request,
			HttpServletResponse response, ObjectRm objectRm,
			Parameters parameters, String tokenCode, String clientIp,
			String action, InputStream is) {
		ResultInterface result = super.getResult(request, response, objectRm, parameters, tokenCode, clientIp, action, is);
		// The base result is returned unchanged in every case; the block below only updates
		// session state.
		if(result != null && "addInfo".equals(action)) {
			if(result.getCode() == 0 && result instanceof Result) {
				Host host = getHost(request, response);
				if(host != null) {
					User user = host.getUser();
					// Managers and users that are not normal users are left out, so their cached
					// organization stays as it was.
					if(user != null && user.isNormalUser(host) && !user.isManagerRole()) {
						String value = ((Result) result).getValue();
						if(value != null && !value.isEmpty()) {
							String key = "organization_id";
							int loc = value.indexOf(key + "=");
							if(loc >= 0) {
								// The id is parsed from everything after "organization_id=", e.g.
								// a value of "organization_id=42" gives loc 0 and substring(16),
								// i.e. "42".
								long orgId = DataUtility.StringToLong(value.substring(loc + key.length() + 1));
								updateMyInfo(request, parameters, orgId);
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	private void updateMyInfo(HttpServletRequest request, Parameters parameters, long orgId) {
		TokenResult tokenResult = (TokenResult) HttpUtility.GetSessionAttribute(request, "tokenResult");
		if(tokenResult != null) {
			MyInfo myInfo = tokenResult.getMy();
			// Only HDMyInfo carries organization fields; any other MyInfo type leaves the session
			// untouched.
			if(myInfo != null && myInfo instanceof HDMyInfo) {
				((HDMyInfo) myInfo).setOrganizationId(orgId);
				((HDMyInfo) myInfo).setOrganizationType(DataUtility.StringToInt(parameters.getParameter("organization_type")));
				tokenResult.setMy(myInfo);
				HttpUtility.SetSessionAttribute(request, "tokenResult", tokenResult);
			}
		}
	}
	
}
