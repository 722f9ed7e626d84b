/*
 * Holds one FTP directory right record: a slash-terminated path and an integer right. Helpers give
 * 255 to right managers and give the stored right only to the record's own user.
 */
package com.cybefen.ftpserver;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

public class RightPermission extends ObjectStructure {
	public RightPermission(StringHash info) {
		super(info);
	}
	
	public final static String FIELD_PATH="ftp_path";
	
	String path;
	
	int right;
	

	public String getPath() {
		return path;
	}

	/**
	 * Keeps the path ending in "/": null becomes "/", and "a" becomes "a/".
	 */
	public void setPath(String path) {
		if(path==null){
			this.path="/";
		}else if(!path.endsWith("/")){
			this.path=path+"/";
		}else{
			this.path=path;
		}
	}

	public int getRight() {
		return right;
	}

	
	public void setRight(int right) {
		this.right = right;
	}
	
	/**
	 * 返回用户的系统权限。
	 * 由于这里只判断了用户是否是系统管理员。因此只能返回最高权限或零权限。
	 * @param host
	 * @param user
	 * @return
	 */
	protected int _getSystemRoleRight(Host host,User user){
		int right=0;
		if(user!=null && user.isRightManagerRole()){
			right=255;
		}
		return right;
	}
	
	protected int _getRight(Host host,User user){
		int right=0;
		if(host!=null){
			if(user==null){
				user=host.getUser();
			}
			// A null user falls back to the host's current user, and the stored right applies only
			// when that user's id equals this record's getId().
			if(user!=null && user.getId()==getId()){
				right=getRight();
			}
		}
		return right;
	}

	@Override
	public String getObjectName() {
		return "default";
	}
	

}
