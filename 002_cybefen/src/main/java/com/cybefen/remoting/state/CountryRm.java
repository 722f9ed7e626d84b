/*
 * Serves countries through the code-structure remoting base class, which receives a CountryOp
 * built per request. The class adds a remote initial call. That call looks up the op's "initial"
 * command and checks the edit command type and the create right. It then runs CountryOp.initial
 * and reports the returned count, or answers with 403 or 417.
 */
package com.cybefen.remoting.state;

import com.cybefen.state.CountryOp;

import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.CodeStructureRm;
import net.tekinfo.remoting.Result;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.util.StringHash;

public class CountryRm extends CodeStructureRm {
	
	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getCountryOp(tokenCode, clientIp, parameters, listener);
	}
	
	public CountryOp getCountryOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new CountryOp(tokenCode, clientIp, parameters, listener);
	}
	
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
	
	public Result initial(String tokenCode, String clientIp, StringHash parameters) {
		Result result = new Result();
		// Unlike the other checks, parameters may be null here; they are passed on to the op as
		// given.
		if ((tokenCode == null || tokenCode.isEmpty()) || (clientIp == null || clientIp.isEmpty())) {
			result.setCode(419);		
			result.appendln("Parameters error!");
			return result;
		}

		ObjectOp op = getObjectOp(tokenCode, clientIp, parameters, result);
		// The cast at the initial call depends on this type check, because getObjectOp is public
		// and could return another op.
		if (op != null && op instanceof CountryOp) {
			Command command = op.getCommand("initial");
			if (command != null) {
				op.setCommand(command);
				int right = op.getRight();
				// Both the edit command type and the create right are required; a failure of
				// either yields 403.
				if (op.isValidCommandType("edit") && Right.IsCanCreate(right)) {
					int res = ((CountryOp)op).initial();
					// For example, a return of 12 gives code 0, value 12 and a count message
					// ending in ": 12". The command is recorded only on this success path.
					if (res >= 0) {
						op.recordCommand();
						result.setCode(0);
						result.setValue(res);
						if (op.getHost() != null) result.appendln(op.getHost().getForegroundMessage(true));				
						result.append(op.getLocaleObjectString("message.initial.count"));
						result.append(": ");
						result.appendln("" + res);
					}
				}
				else {
					result.setCode(403);
					if (op.getHost() != null) result.appendln(op.getHost().getForegroundMessage(true));
					result.appendln(op.getLocaleString("message.NoRight"));				
				}
			}
			else {
				result.setCode(417);
				if (op.getHost() != null) result.appendln(op.getHost().getForegroundMessage(true));
				result.appendln(op.getLocaleObjectString("message.error.commandNotFound"));		
			}
	
			// The success path sets 0 and the refusal paths set 403 or 417. So only a negative
			// return from initial can leave a code of -1 here, and that is reported as an
			// execution error.
			if (result.getCode() == -1) {		
				result.setCode(417);
				if (op.getHost() != null) result.appendln(op.getHost().getForegroundMessage(true));
				result.appendln(op.getLocaleObjectString("message.resultMessage.error.execute"));		
			}		
		}
		else {
			result.setCode(417);		
			result.appendln("Fatal Error!");
		}
		
		return result;			
	}

}
