/*
 * Exposes remote operations for listing, removing and setting permission entries on FTP paths, and
 * hands each of them to a RightPermissionOp that a subclass supplies. Each public method builds a
 * fresh ObjectResult and passes it to getRightPermissionOp as the message listener. It then reads
 * the caller's right on the path from the op and only after that does the work. Outcomes are
 * reported as codes on the result: 0 on success, 400 when the op fails, 403 for too little right
 * in getList, 500 when the op has no object, and 417 when no op could be built.
 */
package com.cybefen.remoting.ftpserver;

import com.cybefen.ftpserver.FtpServer;
import com.cybefen.ftpserver.RightPermissionOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.TObject;
import net.tekinfo.remoting.Field;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Record;
import net.tekinfo.system.LocaleManager;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.util.StringHash;

public abstract class RightPermissionRm extends ObjectRm {
	/**
	 * Fills the generic ObjectRm hook by forwarding to the subclass's permission op factory, so
	 * generic and permission-specific callers get the same kind of op.
	 */
	public ObjectOp getObjectOp(String token,
			String ip,
			StringHash param,
			MessageListener messageListener) {
		return getRightPermissionOp(token, ip, param, messageListener);
	}
	
	/**
	 * Subclasses decide how the op is built; if it returns null, each public method answers with
	 * code 417.
	 */
	public abstract RightPermissionOp getRightPermissionOp(String token,
			String ip,
			StringHash param,
			MessageListener messageListener);
	
	/**
	 * retrieve list
	 * @param token String
	 * @param ip String
	 * @param path String
	 * @param orderField String
	 * @param desc boolean
	 * @param startRow int
	 * @param number int
	 * @return ObjectResult
	 */
	public ObjectResult getList(String token, String ip, String path, String orderField, boolean desc, int startRow, int number) {
		// The result is also handed to the op as its message listener, so it is created before the
		// op.
		ObjectResult objectResult = new ObjectResult();
		// prepare class
		RightPermissionOp op = getRightPermissionOp(token, ip, null, objectResult);
		if (op != null) {
			TObject object = op.getObject();
			if (object != null) {
				objectResult.setObjectName(op.getObjectName());
				// check directory name					
				path = FtpServer.VerifyDir(path);
				
				int right = op.getRight(path);
				objectResult.setRight(right);
				// Listing needs admin right on the path; delete right alone is not enough here,
				// unlike removeInfo.
				if (Right.IsCanAdmin(right)) {
					// search
					Object[] addrs = op.search(path, orderField, desc, startRow, number);
					
					// Code 0 is set before the null check, so a search that returns null still
					// yields code 0, with no records and no value.
					objectResult.setCode(0);
					//set number of records result
					if (addrs!=null) {
						objectResult.setValue(addrs.length);
						
						Record[] records = new Record[addrs.length];
						for (int i=0; i<addrs.length; i++) {
							// Each hit is cast to a StringHash keyed by column name; a null hit
							// leaves a null slot in records, so the array length still equals
							// addrs.length.
							StringHash addr = (StringHash)addrs[i];
							if (addr != null) {
								records[i] = new Record();
								// get fields
								Field[] fields = op.getFields(op.getObject(), "list", (StringHash)addrs[i], false);
								
								// The id is read from the column named by the object's identity,
								// and the name from the ftp_path column.
								records[i].setId(addr.get(object.getIdentity()));
								records[i].setName(addr.get("ftp_path"));
								records[i].setFields(fields);
							}
						}
						objectResult.setRecords(records);
						objectResult.setValue(records.length);
						return objectResult;
					}
				}
				else {
					objectResult.setCode(403);
					objectResult.appendln(op.getLocaleObjectString("message.noRight"));
				}
			}
			else {
				objectResult.setCode(500);
				objectResult.appendln(op.getLocaleObjectString("message.error.objectNotFound"));
			}
		}
		else {
			objectResult.setCode(417);
			objectResult.appendln("417 - Fatal Error!");
		}
		return objectResult;
	}
	
	/**
	 * remove permission of id from path
	 * @param token String
	 * @param ip String
	 * @param id long
	 * @param path String
	 * @return ObjectResult
	 */
	public ObjectResult removeInfo(String token, String ip, long id, String path) {
		ObjectResult objectResult = new ObjectResult();
		// prepare class
		RightPermissionOp op = getRightPermissionOp(token, ip, null, objectResult);
		if (op != null) {
			LocaleManager manager = op.getLocaleManager();
			objectResult.setObjectName(op.getObjectName());
			objectResult.append(manager.getObjectString(op.getObjectName(), "message.remove"));
			
			// The path is used as received here, without the VerifyDir step that getList applies.
			int right = op.getRight(path);
			objectResult.setRight(right);
			
			boolean success = false;
			// Either admin or delete right allows removal.
			if (Right.IsCanAdmin(right) || Right.IsCanDelete(right)) {
				// clear foreground message
				op.getHost().getForegroundMessage(true);
				
				success = op.removeInfo(id, path, objectResult);
				if (success) {
					objectResult.setCode(0);
					objectResult.setValue(id);
					objectResult.append(manager.getObjectString(op.getObjectName(),  "message.remove.ok"));
				}
				else {
					objectResult.setCode(400);
					objectResult.append(manager.getObjectString(op.getObjectName(),  "message.remove.failure"));
				}
				// The id and path are appended whether removal succeeded or not, followed by any
				// foreground message the op left on the host.
				objectResult.append(" - id= " + id + ";");
				objectResult.appendln(" path=" + path);
				objectResult.appendln(op.getHost().getForegroundMessage(true));
			}
			else {
				objectResult.append("403 : ");
				objectResult.appendln(manager.getString("message.NoRight"));
			}
		}
		else {
			objectResult.setCode(417);
			objectResult.appendln("417 - Fatal Error!");
		}
		return objectResult;
	}
	
	/**
	 * set right permission to id, into path
	 * @param token String
	 * @param ip String
	 * @param id long
	 * @param path String
	 * @param fileright int
	 * @return ObjectResult
	 */
	public ObjectResult setInfo(String token, String ip, long id, String path, int fileright) {
		ObjectResult objectResult = new ObjectResult();
		// prepare class
		RightPermissionOp op = getRightPermissionOp(token, ip, null, objectResult);
		if (op != null) {
			LocaleManager manager = op.getLocaleManager();
			objectResult.setObjectName(op.getObjectName());
			objectResult.append(manager.getObjectString(op.getObjectName(),  "message.edit"));
			
			int right = op.getRight(path);
			objectResult.setRight(right);
			
			boolean success = false;
			// Setting a permission needs admin right; delete right is not enough here.
			if (Right.IsCanAdmin(right)) {
				// clear foreground message
				op.getHost().getForegroundMessage(true);
				
				// fileright is passed to the op unchanged as the permission value to store for id
				// on path.
				success = op.setInfo(id, path, fileright, objectResult);
				if (success) {
					objectResult.setCode(0);
					objectResult.setValue(id);
					objectResult.append(manager.getObjectString(op.getObjectName(),  "message.edit.ok"));
				}
				else {
					objectResult.setCode(400);
					objectResult.append(manager.getObjectString(op.getObjectName(), "message.edit.failure"));
				}
				objectResult.appendln(op.getHost().getForegroundMessage(true));
			}
			else {
				objectResult.append("403 : ");
				objectResult.appendln(manager.getString("message.NoRight"));
			}
		}
		else {
			objectResult.setCode(417);
			objectResult.appendln("417 - Fatal Error!");
		}
		return objectResult;
	}
}
