/*
 * Adds three tag type actions, getAllTypes, editType and removeType, for SubjectTagRm objects,
 * each receiving the raw parameter map. Any other action, a remoting object that is not a
 * SubjectTagRm, or a null result goes to the base getResult.
 */
package com.cybefen.servlet.subject;

import com.cybefen.remoting.subject.SubjectTagRm;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.tekinfo.http.Parameters;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.ResultInterface;
import net.tekinfo.servlet.ObjectServlet;
import net.tekinfo.util.StringHash;

public class SubjectTagServlet extends ObjectServlet {

	private static final long serialVersionUID = 6787900561411323025L;

	@Override
	protected ResultInterface getResult(HttpServletRequest request,
			HttpServletResponse response, ObjectRm objectRm,
			Parameters parameters, String tokenCode, String clientIp,
			String action, InputStream is) {
		ResultInterface result = null;
		if (action != null && !action.isEmpty() && objectRm != null
				&& objectRm instanceof SubjectTagRm) {
			SubjectTagRm tagRm = (SubjectTagRm) objectRm;
			StringHash info = parameters.getParameters();
			if (action.equals("getAllTypes")) {
				result = tagRm.getAllTypes(tokenCode, clientIp, info);
			} else if (action.equals("editType")) {
				result = tagRm.editType(tokenCode, clientIp, info);
			} else if (action.equals("removeType")) {
				result = tagRm.removeType(tokenCode, clientIp, info);
			}
		}
		// A null result from a tag call also falls back to the base class with the same action
		// name.
		if (result == null) {
			result = super.getResult(request, response, objectRm, parameters,
					tokenCode, clientIp, action, is);
		}
		return result;
	}
}
