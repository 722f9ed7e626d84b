/*
 * Creates or updates a group object right in one call. set builds a GroupObjectRightOp from the
 * request; if that op already carries an object id it edits that record, otherwise it searches by
 * the four group and object keys and either edits the first match or adds a new record.
 */
package com.cybefen.remoting.group;

import com.cybefen.group.GroupObjectRightOp;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class GroupObjectRightRm extends ObjectRm {

	public GroupObjectRightRm() {
		super();
	}
	
	public GroupObjectRightOp getGroupObjectRightOp(String tokenCode,String clientIp, StringHash parameters, MessageListener listener) {
		return new GroupObjectRightOp(tokenCode,clientIp,parameters,listener);
	}
	
	public ObjectOp getObjectOp(String tokenCode,String clientIp, StringHash parameters, MessageListener listener) {
		return getGroupObjectRightOp(tokenCode,clientIp,parameters,listener);
	}
	
	public ObjectResult set(String tokenCode, String clientIp, StringHash parameters)
	{
		ObjectResult result = new ObjectResult();
		
		// A missing token, client IP or parameter map is rejected with code 419 before any op is
		// built.
		if(tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty() || parameters == null) {
			result.setCode(419);
			result.appendln("Parameters error!");
			return result;
		}
		
		// The result object is passed as the op's listener.
		ObjectOp op = getObjectOp(tokenCode,clientIp,parameters,result);
		if(op == null) {
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;
		}
		
		long objectId = op.getObjectId();
		
		// A non-zero id takes the edit path directly; zero falls through to a lookup of an
		// existing row.
		if(objectId != 0) {
			result = setInfo(op, parameters, "edit", null);
		}
		else {
			// The lookup matches on the request's group_member_group, group_object_group,
			// group_object_name and group_object_id, so a repeated combination edits the row found
			// instead of adding another.
			Condition condition = new Condition();
			condition.add("group_member_group",parameters.get("group_member_group"));
			condition.add("group_object_group",parameters.get("group_object_group"));
			condition.add("group_object_name",parameters.get("group_object_name"));
			condition.add("group_object_id",parameters.get("group_object_id"));
			Object[] obs = op.search(condition);
			if(obs != null && obs.length > 0) {
				// Only the first non-null entry is edited; if every returned entry is null,
				// neither edit nor add runs and the result created at the start is returned.
				for(int i = 0; i < obs.length; i++) {
					StringHash info = (StringHash)obs[i];
					if(info == null) {
						continue;
					}

					if(parameters == null) {
						parameters = new StringHash();
					}
					// The found row's group_object_right_id is copied into the request before the
					// edit.
					parameters.put("group_object_right_id",info.get("group_object_right_id"));
				
					result = setInfo(op, parameters, "edit", null);
					
					break;
				}
			}
			else {
				// Any id sent by the client is removed before adding.
				parameters.remove("group_object_right_id");
				result = addInfo(op, parameters, "edit", null);
			}
		}
		
		return result;
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
}
