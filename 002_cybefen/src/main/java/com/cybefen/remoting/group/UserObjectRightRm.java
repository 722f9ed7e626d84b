/*
 * Serves remote calls on user object rights through a UserObjectRightOp built from each request's
 * token code, client IP, parameters and listener. The set method saves a right record as an
 * upsert. A request carrying an object id edits that record directly. Otherwise it searches by
 * user, group, object name and object id, edits the first match it finds, or adds a new record
 * when nothing matches.
 */
package com.cybefen.remoting.group;

import com.cybefen.group.UserObjectRightOp;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class UserObjectRightRm extends ObjectRm {
	
	public UserObjectRightOp getUserObjectRightOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new UserObjectRightOp(tokenCode, clientIp, parameters, listener);
	}
	
	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getUserObjectRightOp(tokenCode, clientIp, parameters, listener);
	}
	
	public ObjectResult set(String tokenCode, String clientIp, StringHash parameters) {
		ObjectResult result = new ObjectResult();
		// The parameters may not be null here, because the search path below reads keys from them
		// and writes into them.
		if ((tokenCode == null || tokenCode.isEmpty()) || (clientIp == null || clientIp.isEmpty()) || parameters == null) {
			result.setCode(419);
			result.appendln("Parameters error!");
			return result;
		}
		
		ObjectOp op = getObjectOp(tokenCode, clientIp, parameters, result);
		if (op == null) {
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;			
		}
		
		long objectId = op.getObjectId();
		// A non-zero id from the op means the caller named an existing record, so no lookup is
		// needed.
		if (objectId != 0) { 
			result = setInfo(op, parameters, "edit", null);
			return result;
		}
		
		Condition condition = new Condition();
		
		long uid = DataUtility.StringToLong(parameters.get("user_system_user"));
		condition.add("user_system_user", uid);
		
		long gid = DataUtility.StringToLong(parameters.get("user_object_group"));
		condition.add("user_object_group", gid);
		
		String oName = parameters.get("user_object_name");
		if (oName != null && !oName.isEmpty()) {
			condition.add("user_object_name", oName);
		}
		else {
			// An absent or empty name matches stored rows whose name is either NULL or empty.
			condition.addCommand("user_object_name IS NULL OR user_object_name=''");
		}

		long id = DataUtility.StringToLong(parameters.get("user_object_id"));
		condition.add("user_object_id", id);

		Object[] obs = op.search(condition);
		if (obs != null && obs.length > 0) {
			// Only the first non-null row is used; its right id is copied into the parameters so
			// that setInfo edits that row. If every row is null, the untouched result is returned.
			for (int i = 0; i < obs.length; ++i) {
				StringHash t = (StringHash)obs[i];
				if (t != null) {
					if (parameters == null) parameters = new StringHash();
					parameters.put("user_object_right_id", t.get("user_object_right_id"));
					result = setInfo(op, parameters, "edit", null);
					return result;
				}
			}
			
			return result;
		}
		else {
			// The request's right id is dropped so that the added record does not take one from
			// the caller.
			parameters.remove("user_object_right_id");
			result = addInfo(op, parameters, "edit", null);
		}
			
		return result;
	}
	
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
	
}
