/*
 * Serves file-send-group records remotely and ties them to the FTP home folder of the receiving
 * group. A read adds that group's home path to a successful result. A save that sets the status to
 * STATUS_OK copies the sent file into the group's Received-Files folder, and the record is stored
 * only after the copy. The public getTotalNew and getListNew check the token and IP, build a
 * FileSendGroupOp with the result as its listener, and pass it to protected overloads that require
 * admin rights under the list command. Outcomes are reported as ObjectResult codes: 0 success, 403
 * no right, 417 failure, 419 bad parameters, 500 missing command or object.
 */
package com.cybefen.remoting.ftpserver;

import com.cybefen.ftpserver.FileSendGroup;
import com.cybefen.ftpserver.FileSendGroupOp;
import com.cybefen.ftpserver.FtpServerOp;
import com.cybefen.group.Group;
import com.cybefen.group.Member;

import java.io.File;
import java.io.InputStream;

import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.TObject;
import net.tekinfo.remoting.Field;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Record;
import net.tekinfo.system.Host;
import net.tekinfo.system.LocaleManager;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.FileUtility;
import net.tekinfo.util.StringHash;

public class FileSendGroupRm extends ObjectRm {

	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters,
			MessageListener listener) {
		return getFileSendGroupOp(tokenCode, clientIp, parameters, listener);
	}
	
	public FileSendGroupOp getFileSendGroupOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new FileSendGroupOp(tokenCode, clientIp, parameters, listener);
	}
	
	/**
	 * The inherited read runs first, and only a successful result (code 0) is extended further.
	 * The stored file_receiver field is parsed as the receiving group id. A value that parses to 0
	 * turns the result into a 417 error.
	 */
	@Override
	protected ObjectResult readInfo(ObjectOp op, StringHash parameters, String commandName) {
		ObjectResult result = super.readInfo(op, parameters, commandName);
		if (result != null && result.getCode() == 0) { 
			long groupid = 0;
			StringHash info = op.getObjectInfo();
			if (info != null) {
				groupid = DataUtility.StringToLong(info.get("file_receiver"));
			}
			if (groupid != 0) {
				Host host = op.getHost();
				LocaleManager lm = op.getLocaleManager();
				if (host != null) {
					Group group = Group.GetGroup(host, groupid);
					FtpServerOp serverOp = new FtpServerOp(host);
					// The result is passed to getGroupHome so it can report into it. The path
					// becomes the result value only when it is non-empty and not the literal text
					// "null"; otherwise the read still succeeds, just without a value.
					String path = serverOp.getGroupHome(group, result);
	    			if (path != null && (!path.isEmpty()) && (!path.equals("null"))) {
	    				result.setValue(path);
	    			}
				}
				else {
					result.setCode(417);
					result.appendln(lm.getObjectString(op.getObjectName(), "message.error.infoNotFound"));
				}
			}
			else {
				result.setCode(417);
				result.appendln("Record Error - No Receiver");
			}
		}
		return result;
	}
	
	/**
	 * Restricts saving to a member of the receiving group who is both an admin member and a normal
	 * member. The op's listener is reused as the result when it is an ObjectResult, so messages
	 * from the op and from this method end up in the same result.
	 */
	@Override
	protected ObjectResult setInfo(ObjectOp op, StringHash parameters,
			String commandName, InputStream inputStream) {
		// A null command name falls back to edit, and the rights check uses that command.
		if (commandName == null) {
			commandName = "edit";
		}
		ObjectResult result = null;
		if (op == null) return null;
		//prepare for result
		if ((op.getListener() != null) && (op.getListener() instanceof ObjectResult)) {
			result = (ObjectResult)op.getListener();
		}
		else {
			result = new ObjectResult();
			op.setListener(result);
		}
		//parameters must not be null
		if (parameters == null) {
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;
		}
		Host host = op.getHost();
		// If the host is missing or not alive, the result is returned with no code or message set
		// here.
		if ((host != null) && (host.isAlive())) {
			LocaleManager lm = op.getLocaleManager();
			User my = host.getUser();
			if ((my != null) && (my.isNormalUser(host))) {
				//Check if the command is legal.
				Command command = op.getCommand(commandName);
				if (command != null) {
					op.setCommand(command);
					result.setObjectName(op.getObjectName());
					long objectId = op.getObjectId();
					StringHash info = op.getObjectInfo();
					if (info != null) {
						FileSendGroup fsend = new FileSendGroup(info);
						Group group = Group.GetGroup(host, fsend.getReceiver());
						// Membership is looked up in the receiver group taken from the stored
						// record, not from the incoming parameters.
						Member member = Member.GetMember(host, my.getId(), fsend.getReceiver());
						//only a normal admin member of the receiving group may change the record
						if ((member != null) && (member.isAdminMember()) && (member.isNormalMember())) {
	            			int status = DataUtility.StringToInt(parameters.get("file_send_status"));
	            			// Only the STATUS_OK status triggers the copy; every other status is
	            			// saved directly in the else branch.
	            			if (status == FileSendGroup.STATUS_OK) {
			    				String path = fsend.getPath();
			    				String filename = fsend.getFile();
			    				if ((path != null) && (filename != null)) {
			    					FtpServerOp serverOp = new FtpServerOp(op.getHost());
				    				// The source file is resolved under the FTP server root, from
				    				// the record's stored path and file name.
				    				File sfile = new File(serverOp.getAbsolutePath(path), filename);
				    				if ((sfile.exists()) && (sfile.isFile())) {
					    				String targetpath = serverOp.getGroupHome(group, result);
					    				if (targetpath != null && (!targetpath.isEmpty()) && (!targetpath.equals("null"))) {
					    					// Examples: a home of "/g/" becomes
					    					// "/g/Received-Files", and a home of "/g" becomes
					    					// "/g/Received-Files" as well.
					    					if (targetpath.endsWith("/")) {
					    						targetpath += "Received-Files";
					    					}
					    					else {
					    						targetpath += "/Received-Files";
					    					}
					    					File tdir = new File(serverOp.getAbsolutePath(targetpath));
					        				if (!tdir.exists()) {
					        					// mkdirs also creates any missing parent folders.
					        					tdir.mkdirs();
					        				}
					            			File tfile = new File(tdir, filename);
					            			// A file with the same name is never overwritten. The
					            			// send is refused with code 417, and the record is not
					            			// saved.
					            			if (!tfile.exists()) {
					            				if (FileUtility.CopyFile(sfile, tfile)) {
					            					// The record is saved only after the copy succeeds,
					            					// so a STATUS_OK save from this branch always has
					            					// the file in place.
					            					result = super.setInfo(op, parameters, commandName, inputStream);
					            				}
					            				else {
					    		            		result.setCode(417);
					    		            		result.append(op.getLocaleManager().getObjectString(serverOp.getObjectName(), "message.file.send.failure"));
					            				}					            				
					            			}
					            			else {
					        					result.setCode(417);
					        					result.append(op.getLocaleManager().getObjectString(serverOp.getObjectName(), "message.file.send.exist"));
					            			}
					    				}
				    				}
				    				else {
				    					// When the source file is gone, the requested status is
				    					// replaced by 1 before saving. The record is still
				    					// updated, but not as STATUS_OK, and a failure message is
				    					// appended.
				    					parameters.put("file_send_status", 1);
				    					result = super.setInfo(op, parameters, commandName, inputStream);
				    					result.append(lm.getObjectString(serverOp.getObjectName(), "message.file.send.failure"));
				    				}
			    				}
	            			}
	              			else {
	              				result = super.setInfo(op, parameters, commandName, inputStream);
	              			}
	               			// Every outcome inside the member branch appends the object id and the
	               			// host's foreground message, including the copy refusals.
	               			result.appendln(" - " + objectId);
	                		result.appendln(op.getHost().getForegroundMessage(true));
						}
						else {
							result.setCode(403);
							result.appendln(lm.getString("message.NoRight"));
						}
					}
					else {
						result.setCode(500);
						result.appendln("500 - Command is not exist!");
					}
				}
				else {
					result.setCode(500);
					result.appendln("500 - Command is not exist!");
				}
			}
			else {
				result.setCode(403);
				result.appendln(lm.getString("message.NoRight"));
			}
		}
		return result;
	}	
	
  	/**
  	 * Rejects a null or empty token or client IP with 419 before any op is built.
  	 */
  	public ObjectResult getTotalNew(String tokenCode, String clientIp, StringHash parameters) {
		ObjectResult result = new ObjectResult();
		if ((tokenCode != null) && (!tokenCode.isEmpty()) && (clientIp != null) && (!clientIp.isEmpty())) {
			// The new result is passed as the listener, so the protected overload picks it up and
			// fills it instead of creating its own.
			FileSendGroupOp op = getFileSendGroupOp(tokenCode, clientIp, parameters, result);
			if (op != null) {
				result = getTotalNew(op, parameters);
			}
			else {
				result.setCode(417);
				result.appendln("417 - Fatal Error!");
			}
		}
		else {
			result.setCode(419);
			result.appendln("419 - Parameters error!");
		}
		return result;
   	}

	/**
	 * Requires admin rights evaluated under the list command. On success the result code is 0 and
	 * the count of new records is the result value.
	 */
	protected ObjectResult getTotalNew(FileSendGroupOp op, StringHash parameters) {
		ObjectResult result = null;
		//op must not be null
		if (op == null) return null;
		//prepare for result
		if ((op.getListener() != null) && (op.getListener() instanceof ObjectResult)) {
			result = (ObjectResult)op.getListener();
		}
		else {
			result = new ObjectResult();
			op.setListener(result);
		}
		//parameters must not be null
		if (parameters == null) {
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;
		}
		//do the tasks
		result.setObjectName(op.getObjectName());
		TObject tobject = op.getObject();
		if (tobject != null) {
			Command command = op.getCommand("list");
			if (command != null) {
				op.setCommand(command);
				int right = op.getRight();
				result.setRight(right);
				if (Right.IsCanAdmin(right)) {
					result.setCode(0);
					int total = op.getTotalNew();
					result.setValue(total);
				}
				else {
					result.setCode(403);
					result.appendln(op.getLocaleObjectString("message.noRight"));
				}
			}
			else {
				result.setCode(500);
				result.appendln(op.getLocaleObjectString("message.error.commandNotFound"));
			}
		}
		else {
			result.setCode(500);
			result.appendln(op.getLocaleObjectString("message.error.objectNotFound"));
		}
		return result;
	}
	
	/**
	 * Checks the token and IP the same way as getTotalNew, then delegates the paging arguments
	 * unchanged.
	 */
	public ObjectResult getListNew(String tokenCode, String clientIp, StringHash parameters, String order, boolean desc,
	    	   int skip, int count) {
		ObjectResult result = new ObjectResult();
		if ((tokenCode != null) && (!tokenCode.isEmpty()) && (clientIp != null) && (!clientIp.isEmpty())) {
			FileSendGroupOp op = getFileSendGroupOp(tokenCode, clientIp, parameters, result);
			if (op != null) {
				result = getListNew(op, parameters, order, desc, skip, count);
			}
			else {
				result.setCode(417);
				result.appendln("417 - Fatal Error!");
			}
		}
		else {
			result.setCode(419);
			result.appendln("419 - Parameters error!");
		}
		return result;
	}

	/**
	 * The total count of new records is always set as the value. One page is fetched through
	 * searchNew, using order, desc, skip and count, only when that total is above 0. With a total
	 * of 0, no records are set.
	 */
	protected ObjectResult getListNew(FileSendGroupOp op, StringHash parameters, String order, boolean desc,
    	   int skip, int count) {
		ObjectResult result = null;
		//op must not be null
		if (op == null) return null;
		//prepare for result
		if ((op.getListener() != null) && (op.getListener() instanceof ObjectResult)) {
			result = (ObjectResult)op.getListener();
		}
		else {
			result = new ObjectResult();
			op.setListener(result);
		}
		//parameters must not be null
		if (parameters == null) {
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;
		}
		//do the tasks
		result.setObjectName(op.getObjectName());
		TObject tobject = op.getObject();
		if (tobject != null) {
			Command command = op.getCommand("list");
			if (command != null) {
				op.setCommand(command);
				int right = op.getRight();
				result.setRight(right);
				if (Right.IsCanAdmin(right)) {
					result.setCode(0);
					int total = op.getTotalNew();
					result.setValue(total);
					if (total > 0) {
						Object[] obs = op.searchNew(order, desc, skip, count);
		    			if (obs != null) { 
		    				// Each entry is one record's StringHash. A null entry leaves a null
		    				// slot, which keeps the records aligned with the search results.
		    				Record[] records = new Record[obs.length];
		    				for (int i = 0; i < obs.length; i++) {
		    					StringHash info = (StringHash)obs[i];
		    					if (info != null) {
		    						records[i] = new Record();
		    						Field[] fields = op.getFields(op.getObject(), info, op.getItemUnits(), false);
		    						records[i].setFields(fields);
		    						// The id and name are read from the keys that the object
		    						// definition names as its identity and name identity.
		    						records[i].setId(info.get(tobject.getIdentity()));
		    						records[i].setName(info.get(tobject.getNameIdentity()));
		    					}
		    				}
		    				result.setRecords(records);
		    			}
					}
				}
				else {
					result.setCode(403);
					result.appendln(op.getLocaleObjectString("message.noRight"));
				}
			}
			else {
				result.setCode(500);
				result.appendln(op.getLocaleObjectString("message.error.commandNotFound"));
			}
		}
		else {
			result.setCode(500);
			result.appendln(op.getLocaleObjectString("message.error.objectNotFound"));
		}
		return result;
	}
	
	/**
	 * No support op is offered for this object.
	 */
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

}
