/*
 * Base operation for FTP directory rights, with subclasses supplying the object and column names.
 * It answers right queries for the host's current user from a merged list cached on the host. It
 * also adds, edits and deletes rows keyed by id and path. Every write calls updateHost with the
 * affected records so the changed user's rights are refreshed. Deletions read those records before
 * removing them.
 */
package com.cybefen.ftpserver;

import java.util.TreeMap;

import net.tekinfo.database.Condition;
import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.LocaleManager;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

public abstract class RightPermissionOp extends ObjectOp {
	
	public RightPermissionOp(Host host) {
		super(host);
	}
	public RightPermissionOp(String tokenCode, String clientIp, StringHash parameters,
			MessageListener oStream) {
		super(tokenCode, clientIp, parameters, oStream);
	}

	@Override
	public ObjectStructure getStructure(StringHash info) {
		return getRightPermission(info);
	}
	public abstract RightPermission getRightPermission(StringHash info);
	
	public abstract String getFieldPath();
	
	public abstract String getFieldId();
	public abstract String getFieldRight();
	public abstract String getFieldName();
	public abstract String getFieldLogin();
	
	protected abstract void updateHost(StringHash info);
	
	/**
	 * Host parameter key under which getPermision caches the merged right list.
	 */
	public final static String PARA_FTP_FILES="ftp-files";
	
	@Override
	protected int _getSystemRoleRight() {
		int right=0;
		User user=getUser();
		if(user!=null && user.isRightManagerRole()){
			right=255;
		}
		return right;
	}
	
	/**
	 * 默认无权限。
	 * @return
	 */
	protected int _getRight() {
		int right=0;
		return right;
	}


	public int getRight(String dir) {
		int right=0;
		Host host=getHost();
		if(host!=null && host.isAlive()){
			User user=host.getUser();
			// Right managers get 255 at once; others get the right of the first cached entry whose
			// path is a prefix of dir. With the list in descending path order, ["/a/b/", "/a/"]
			// and dir "/a/b/c" give the "/a/b/" right. No match, a dead host or a non-normal user
			// gives 0.
			if(user!=null && user.isNormalUser(host)){
				
				//如果是系统管理员，
				
				//拥有最大权限
				if(user.isRightManagerRole()){
					return 255;
				}
				RightPermission[] list=getPermision();
				if(list!=null && dir!=null){
					for(RightPermission rm:list){
						// Entry paths end in "/", so dir "/a" does not start with "/a/"; dir must
						// carry the slash to match its own entry.
						if(dir.startsWith(rm.getPath())){
							
							return rm.getRight();
						}
					}
				}
				
			}
		}
		return right;
	}
	RightPermission[] getPermision(){
		RightPermission[] files=null;
		Host host=getHost();
		if(host!=null && host.isAlive()){
			User user=host.getUser();
			if(user!=null && user.isNormalUser(host) && !user.isRightManagerRole()){
				// Built once and stored as a host parameter, so later right changes are not seen
				// here until that parameter is replaced. Right managers get null, a case getRight
				// never reaches because it returns 255 first.
				files=(RightPermission[])host.getParameter(PARA_FTP_FILES);
				if(files==null){
					TreeMap<String, RightPermission> rightmap=FtpGroupRight.GetAllMemberRights(host, user.getId());
					FtpUserRight[] userrights=FtpUserRight.GetUserRight(host, user.getId());
					files=FtpUserRight.CombineMemberRight(rightmap, userrights);
					host.setParameter(PARA_FTP_FILES, files);
				}
			}
		}
		return files;
	}
	
	public Object[] search(String directory,String order,boolean desc,int skip,int count){
		Object[] objects=null;
		// Null is returned when VerifyDir rejects the directory; otherwise only rows whose path
		// equals the verified dir are searched.
		String dir=FtpServer.VerifyDir(directory);
		if(dir!=null){
			Host host=getHost();
			if(host!=null){
				Condition condition=new Condition();
				condition.add(getFieldPath(), dir);
				condition.setOrder(order);
				condition.setDesc(desc);
				condition.setSkip(skip);
				condition.setCount(count);
				TObject object=getObject();
				objects=host.search(object, condition);
			}
		}
		return objects;
	}
	
	/**
	 * 删除目录下面的全部权限信息。
	 * @param directory
	 * @param oStream
	 * @return
	 */
	public boolean removeList(String directory,MessageListener oStream){
		boolean flag=false;
		Host host=getHost();
		String dir=FtpServer.VerifyDir(directory);
		// Directories of length 0 or 1, such as "/", are refused, so root rights cannot be deleted
		// here.
		if(host!=null && dir!=null && dir.length()>1){
			//禁止删除系统根目录的权限，
			Condition condition=new Condition();
			StringBuilder sb=new StringBuilder();
			//自身
			sb.append(getFieldPath());
			sb.append("='");
			sb.append(dir);
			sb.append("'");
			sb.append(" OR ");
			//子项
			String path=dir;
			if(!path.endsWith("/"))path+="/";
			// The slash-terminated directory followed by % covers the records beneath it.
			condition.add(getFieldPath(),Condition.GetLikeValue(path, host)+"%",9);

			TObject object=host.getObject(getObjectName());
			if(object!=null){
				// Matching records are passed to updateHost before the delete removes them.
				updateHost(object,condition);
				flag=host.delete(object, condition);
				if(flag){
					
					if(oStream!=null)oStream.append(getLocaleString("message.Success"));
				}else{
					if(oStream!=null)oStream.append(getLocaleString("message.Failure"));
				}
				if(oStream!=null)oStream.append("\r\n");
			}
		}
		return flag;
	}
	public boolean removeInfo(long id,String directory,MessageListener oStream){
		boolean flag=false;
		Host host=getHost();
		if(host!=null){
			// Deletion needs write right on the directory, as getRight computes it for the current
			// user.
			int right=getRight(directory);
			if(Right.IsCanWrite(right)){
				String dir=FtpServer.VerifyDir(directory);
				TObject object=host.getObject(getObjectName());
				if(dir!=null && object!=null){
					Condition condition=new Condition();
					condition.add(getFieldId(), id);
					condition.add(getFieldPath(), dir);
					updateHost(object,condition);
					flag=host.delete(object, condition);
				}
			}
		}
		return flag;
	}
	
	
	/**
	 * Pages through matching rows 20 at a time, calling updateHost for each non-null row, until a
	 * page is null or shorter than 20. Skip advances by the full page because nothing is deleted
	 * while reading. Count and skip are set on the caller's condition object itself.
	 */
	private void updateHost(TObject object,Condition condition){
		int skip=0;
		int count=20;
		condition.setCount(count);
		Object[] objects=null;
		do{
			condition.setSkip(skip);
			objects=getHost().search(object, condition);
			if(objects!=null && objects.length>0){
				int length=objects.length;
				for(int i=0;i<length;i++){
					if(objects[i]==null)continue;
					updateHost((StringHash)objects[i]);
				}
				skip+=length;
			}
		}while(objects!=null && objects.length==count);
	}

	
	public boolean setInfo(long id,String directory,int right,MessageListener oStream){
		boolean flag=false;
		Host host=getHost();
		if(host!=null){
			LocaleManager lm=getLocaleManager();
			String dir=FtpServer.VerifyDir(directory);
			// An unverifiable directory writes "417 : ", the localized not-exist message and the
			// directory to oStream, and false is returned.
			if(dir==null){
				if(oStream!=null){
					oStream.append("417 : ");
					oStream.append(lm.getString("message.file.directory.noexist"));
					oStream.append(" - ");
					oStream.appendln(directory);
				}
			}else{
				StringHash info=new StringHash();
				info.put(getFieldId(), id);
				info.put(getFieldPath(), dir);
				info.put(getFieldRight(), right);
				
				if(info!=null){
					TObject object=host.getObject(getObjectName());
					Condition condition=new Condition();
					condition.add(getFieldId(), id);
					condition.add(getFieldPath(), dir);
					
					// If a row with this id and path exists, the edit command is used; otherwise
					// the add command is.
					Object[] objects=host.search(object, condition);
					if(objects!=null && objects.length>0){
						//edit
						Command command=getCommand("edit");
						if(command!=null){
							setCommand(command);
						}
						int length=objects.length;
						for(int i=0;i<length;i++){
							StringHash oldinfo=(StringHash) objects[i];
							if(oldinfo!=null){
								// The first non-null existing row becomes the object info, and the
								// object id is set before the overriding setInfo(StringHash) runs,
								// which refreshes the host on success.
								setObjectInfo(oldinfo);
								break;
							}
						}
						setObjectId(id);
						if(info!=null){
							flag=setInfo(info);
						}
					}else {
						//add
						Command command=getCommand("add");
						if(command!=null){
							setCommand(command);
						}
						// This is the overriding addInfo below, so host rights are refreshed after
						// a successful add.
						long objectid=addInfo(info);
						if(objectid!=0 || info.containsKey(getFieldId())){
							flag=true;
						}
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * 添加一条目录权限，已存在时不添加。
	 * @param id
	 * @param directory
	 * @param right
	 * @param oStream
	 * @return
	 */
	public boolean addInfo(long id,String directory,int right,MessageListener oStream){
		boolean flag=false;
		Host host=getHost();
		if(host!=null){
			LocaleManager lm=getLocaleManager();
			String dir=FtpServer.VerifyDir(directory);
			if(dir==null){
				if(oStream!=null){
					oStream.append("417 : ");
					oStream.append(lm.getString("message.file.directory.noexist"));
					oStream.append(" - ");
					oStream.appendln(directory);
				}
			}else{
				StringHash info=new StringHash();
				info.put(getFieldId(), id);
				info.put(getFieldPath(), dir);
				info.put(getFieldRight(), right);
				
				if(info!=null){
					TObject object=host.getObject(getObjectName());
					Condition condition=new Condition();
					condition.add(getFieldId(), id);
					condition.add(getFieldPath(), dir);
					
					Object[] objects=host.search(object, condition);
					// Unlike setInfo, an existing row is left untouched and false is returned.
					if(objects!=null && objects.length>0){
						//已经存在该类型
					}else {
						//add
						Command command=getCommand("add");
						if(command!=null){
							setCommand(command);
						}
						long objectid=addInfo(info);
						if(objectid!=0 || info.containsKey(getFieldId())){
							flag=true;
						}
					}
				}
			}
		}
		return flag;
	}
	
	@Override
	public long addInfo(StringHash info) {
		long objectId=super.addInfo(info);
		// A positive id, or 0 with the id column present, counts as added, and the host is then
		// refreshed from the current object info.
		if(objectId>0 || (objectId==0 && info.containsKey(getFieldId()))){
			updateHost(getObjectInfo());
		}
		return objectId;
	}
	@Override
	public boolean setInfo(StringHash info) {
		boolean flag=super.setInfo(info);
		if(flag ){
			updateHost(getObjectInfo());
		}
		return flag;
	}
	public boolean remove() {
		// Captured before removal so updateHost still receives the removed record.
		StringHash info=getObjectInfo();
		boolean flag=super.removeInfo();
		if(flag){
			updateHost(info);
		}
		return flag;
	}
	
	protected boolean setHostInfo(Host host,StringHash info){
		Condition condition=new Condition();
		// Updates the rows matching the id and path taken from info, writing info itself.
		condition.add(getFieldId(), info.get(getFieldId()));
		condition.add(getFieldPath(), info.get(getFieldPath()));
		return host.setInfo(getObject(), condition, info);
	}
}
