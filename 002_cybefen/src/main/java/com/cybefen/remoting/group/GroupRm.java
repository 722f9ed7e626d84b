/*
 * Serves groups remotely and lists the groups a user belongs to. getObjectOp builds a new GroupOp
 * per request; the getMyGroupList overloads resolve a target user, count and fetch that user's
 * Member entries by member_code, and turn each member's Group into a Record with fields from the
 * op's object definition; getJoinGroupList does the same from Group.GetJoinGroups with
 * caller-chosen order. Failures carry codes: 419 for bad arguments, 417 when no op exists, 403
 * without a qualifying user, 500 when the "list" command is missing.
 */
package com.cybefen.remoting.group;

import com.cybefen.group.Group;
import com.cybefen.group.GroupOp;
import com.cybefen.group.Member;

import net.tekinfo.database.Condition;
import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.TObject;
import net.tekinfo.remoting.Field;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Record;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class GroupRm extends ObjectRm {

	@Override
	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getGroupOp(tokenCode,clientIp,parameters,listener);
	}
	
	public GroupOp getGroupOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new GroupOp(tokenCode,clientIp,parameters,listener);
	}
	
	@Deprecated
	public ObjectResult getMyGroupList(String tokenCode, String clientIp, StringHash parameters) {
		// Delegates to the checked overload with no extra condition and the "list" command name.
		return getMyGroupList(tokenCode,clientIp,parameters,null,"list");
	}
	
	@Deprecated
	protected ObjectResult getMyGroupList(String tokenCode, String clientIp, StringHash parameters, Condition appendCondition, String commandName) {
		ObjectResult result = new ObjectResult();
		
		// Token, client IP and command name must all be non-empty, otherwise 419 is returned
		// before any op is built.
		if(tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty() || commandName == null || commandName.isEmpty()) {
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;
		}
		
		// The result object is passed as the op's listener; on success it is then replaced by the
		// result the op-based overload builds.
		ObjectOp op = getObjectOp(tokenCode,clientIp,parameters,result);
		if(op != null) {
			result = getMyGroupList(op,parameters,appendCondition,commandName);
		}
		else {
			result.setCode(417);
			result.appendln("417 - Fatal Error!");
		}
		return result;
	}
	
	@Deprecated
	public ObjectResult getMyGroupList(String tokenCode, String clientIp, StringHash parameters, String order, boolean desc, int skip, int count) {
		// Forwards to the skip/count overload, whose member query is sorted by member_code.
		return getMyGroupList(tokenCode,clientIp,parameters,skip,count);
	}
	
	@Deprecated
	protected ObjectResult getMyGroupList(ObjectOp op, StringHash parameters, Condition appendCondition, String commandName) {
		ObjectResult result = new ObjectResult();
		
		if(op != null) {
			User user = null;
			Boolean isRandom = false;
			// The target user is the one named by a non-zero user_id in the op's parameters; with
			// no such id, or if it resolves to no user, the op's own user is listed.
			StringHash para = op.getParameters();
			if(para != null) {
				long userid = DataUtility.StringToLong(para.get("user_id"));
				if(userid != 0) {
					user = User.GetUser(op.getHost(),userid);
				}
				// The random flag is parsed as a boolean and passed on to the member query.
				isRandom = DataUtility.StringToBoolean(para.get("random"));
			}
			if(user == null) {
				user = op.getUser();
			}
			if(user != null) {
				result.setRight(3);
				result.setObjectName(op.getObjectName());
				TObject tobject = op.getObject();
				if(tobject != null) {
					// The list command is set on the op before fields are built from it.
					Command command = tobject.getCommand("list");
					if(command != null) {
						op.setCommand(command);
						result.setCode(0);
						// The value holds the user's total from GetMyMemberTotal, counted apart
						// from the page fetched below.
						result.setValue(Member.GetMyMemberTotal(op.getHost(),user.getId()));
						// In this overload skip and count are read from the op's parameter map
						// rather than from arguments.
						int skip = DataUtility.StringToInt(para.get("skip"));
						int count = DataUtility.StringToInt(para.get("count"));
						Member[] members = Member.GetMyMembers(op.getHost(), user.getId(), "member_code",false,skip,count,isRandom);
						if(members != null && members.length > 0) {
							// Records keep the member array's indexes, so a null member or a
							// member whose group is not found leaves a null slot in the array.
							Record[] records = new Record[members.length];
							for (int i = 0; i < members.length; i++) {
								if(members[i] == null) {
									continue;
								}

								Group group = members[i].getGroup(op.getHost());
								if(group == null) {
									continue;
								}
								
								StringHash info = group.getInfo();
								records[i] = new Record();
								// Fields come from the group's info through the op's object
								// definition and item units; id and name are read from the info
								// keys named by the object's identity and name identity.
								Field[] fields = op.getFields(op.getObject(), info, op.getItemUnits(), false);
								records[i].setFields(fields);
								records[i].setId(info.get(tobject.getIdentity()));
								records[i].setName(info.get(tobject.getNameIdentity()));
							}
							result.setRecords(records);
						}
					}
					else {
						// If the object definition itself is null, neither branch runs and no code
						// is set here.
						result.setCode(500);
						result.appendln("500 - Command is not exist!");
					}
				}
			}
			else {
				result.setCode(403);
				// The 403 text comes from the op's locale manager under message.NoRight.
				result.appendln(op.getLocaleManager().getString("message.NoRight"));
			}
		}
		else {
			result.setCode(417);
			result.appendln("417 - Fatal Error!");
		}
		return result;
	}
	
	@Deprecated
	public ObjectResult getMyGroupList(String tokenCode, String clientIp, StringHash parameters, int skip, int count) {
		ObjectResult result = new ObjectResult();
		
		// Only token and client IP are checked here.
		if(tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty()) {
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;
		}
		
		ObjectOp op = getObjectOp(tokenCode,clientIp,parameters,result);
		if(op != null) {
			User user = null;
			Boolean isRandom = false;
			StringHash para = op.getParameters();
			if(para != null) {
				long userid = DataUtility.StringToLong(para.get("user_id"));
				if(userid != 0) {
					user = User.GetUser(op.getHost(),userid);
				}
				isRandom = DataUtility.StringToBoolean(para.get("random"));
			}
			if(user == null) {
				user = op.getUser();
			}
			if(user != null) {
				result.setRight(3);
				result.setObjectName(op.getObjectName());
				TObject tobject = op.getObject();
				if(tobject != null) {
					Command command = tobject.getCommand("list");
					if(command != null) {
						op.setCommand(command);
						result.setCode(0);
						result.setValue(Member.GetMyMemberTotal(op.getHost(),user.getId()));
						// skip, count and the random flag from the op's parameters select the page
						// of members.
						Member[] members = Member.GetMyMembers(op.getHost(), user.getId(), "member_code",false,skip,count,isRandom);
						if(members != null && members.length > 0) {
							Record[] records = new Record[members.length];
							for (int i = 0; i < members.length; i++) {
								if(members[i] == null) {
									continue;
								}

								Group group = members[i].getGroup(op.getHost());
								if(group == null) {
									continue;
								}
								
								StringHash info = group.getInfo();
								records[i] = new Record();
								Field[] fields = op.getFields(op.getObject(), info, op.getItemUnits(), false);
								records[i].setFields(fields);
								records[i].setId(info.get(tobject.getIdentity()));
								records[i].setName(info.get(tobject.getNameIdentity()));
							}
							result.setRecords(records);
						}
					}
					else {
						result.setCode(500);
						result.appendln("500 - Command is not exist!");
					}
				}
			}
			else {
				result.setCode(403);
				result.appendln(op.getLocaleManager().getString("message.NoRight"));
			}
		}
		else {
			result.setCode(417);
			result.appendln("417 - Fatal Error!");
		}
		return result;
	}
	
	@Deprecated
	public ObjectResult getJoinGroupList(String tokenCode, String clientIp, StringHash parameters, String order, boolean desc, int skip, int count) {
		ObjectResult result = new ObjectResult();
		
		if(tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty()) {
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;
		}
		
		ObjectOp op = getObjectOp(tokenCode,clientIp,parameters,result);
		if(op != null) {
			User user = op.getUser();
			// The target is looked up from the request's user_id; if that yields no user, the
			// caller becomes the target.
			User groupUser = User.GetUser(op.getHost(),DataUtility.StringToLong(parameters.get("user_id")));
			if(groupUser == null) {
				groupUser = user;
			}
			// Both the caller and the target must pass isNormalUser for the host, otherwise 403 is
			// returned.
			if(user != null && user.isNormalUser(op.getHost()) && groupUser != null && groupUser.isNormalUser(op.getHost())) {
				result.setRight(3);
				result.setObjectName(op.getObjectName());
				TObject tobject = op.getObject();
				if(tobject != null) {
					Command command = tobject.getCommand("list");
					if(command != null) {
						op.setCommand(command);
						result.setCode(0);
						// Total and page both query by the target's id; order, desc, skip and
						// count apply only to the page.
						result.setValue(Group.GetJoinGroupsTotal(op.getHost(), groupUser.getId(), null));
						Object[] obs = Group.GetJoinGroups(op.getHost(), groupUser.getId(), order,desc,skip,count, null);
						if(obs != null && obs.length > 0) {
							int length = obs.length;
							Record[] records = new Record[length];
							for(int i = 0; i < length; i++) {
								if(obs[i] == null) {
									continue;
								}
								
								// Each entry is a StringHash: Group wraps it to give the record id
								// and name, while fields come from the raw map; null entries leave
								// null slots.
								StringHash info = (StringHash)obs[i];
								Group group = new Group(info);
								records[i] = new Record();
								Field[] fields = op.getFields(op.getObject(), info, op.getItemUnits(), false);
								records[i].setFields(fields);
								records[i].setId(group.getId());
								records[i].setName(group.getName());
							}
							result.setRecords(records);
						}
					}
					else {
						result.setCode(500);
						result.appendln("500 - Command is not exist!");
					}
				}
			}
			else {
				result.setCode(403);
				result.appendln(op.getLocaleManager().getString("message.NoRight"));
			}
		}
		else {
			result.setCode(417);
			result.appendln("417 - Fatal Error!");
		}
		return result;
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
}
