/*
 * Operation for per-user FTP right records, supplying the FtpUserRight object name and column
 * names to RightPermissionOp. Before saving, it fills the name and login columns from the
 * referenced user. After each change, it asks the host manager to refresh that user's rights.
 */
package com.cybefen.ftpserver;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class FtpUserRightOp extends RightPermissionOp {

	public FtpUserRightOp(Host host) {
		super(host);
	}
	
	public FtpUserRightOp(String tokenCode, String clientIp, StringHash parameters,
			MessageListener oStream) {
		super(tokenCode, clientIp, parameters, oStream);
	}

	@Override
	public ObjectStructure getStructure(StringHash info) {
		return getUserRight(info);
	}
	public FtpUserRight getUserRight(StringHash info) {
		FtpUserRight RightUser=null;
		if(info!=null){
			RightUser=new FtpUserRight(info);
		}
		return RightUser;
	}

	@Override
	protected StringHash checkInfo(StringHash originInfo,StringHash checkInfo, boolean isAdd) {
		if(checkInfo!=null){
			// A row whose user id parses to 0 is replaced by null before the base check. Otherwise
			// the user is looked up, and the name column gets the user's name while the login
			// column gets the user's id.
			long id=DataUtility.StringToLong(checkInfo.get(getFieldId()));
			if(id==0L){
				checkInfo=null;
			}else{
				User user=User.GetUser(getHost(),id);
				if(user!=null){
					checkInfo.put(getFieldName(), user.getName());
					checkInfo.put(getFieldLogin(), user.getId());
				}
			}
		}
		return super.checkInfo(originInfo, checkInfo, isAdd);
	}

	@Override
	public String getObjectName() {
		return FtpUserRight.OBJECT;
	}

	@Override
	public RightPermission getRightPermission(StringHash info) {
		return getUserRight(info);
	}

	@Override
	public String getFieldPath() {
		return FtpUserRight.FIELD_PATH;
	}

	@Override
	public String getFieldId() {
		return FtpUserRight.FIELD_ID;
	}

	@Override
	public String getFieldRight() {
		return FtpUserRight.FIELD_RIGHT;
	}

	@Override
	public String getFieldName() {
		return FtpUserRight.FIELD_NAME;
	}

	@Override
	public String getFieldLogin() {
		return FtpUserRight.FIELD_LOGIN;
	}
	@Override
	public boolean setInfo(long id, String path, int right,MessageListener oStream) {
		boolean flag=false;
		Host host=getHost();
		if(host!=null && host.isAlive()){
			User user=host.getUser();
			// Only a normal user on a live host may set rights; otherwise false is returned
			// without touching storage.
			if(user!=null && user.isNormalUser(host)){
				flag=super.setInfo(id, path, right,oStream);
			}
		}
		return flag;
	}
	@Override
	protected void updateHost(StringHash info) {
		if(info!=null){
			// The user id comes from the column named by the object's identity. Rights are
			// refreshed for that user, and if it is this operation's own user the cached user is
			// dropped with setUser(null).
			long userId=DataUtility.StringToLong(info.get(getObject().getIdentity()));
			if(userId>0){
				getHostManager().updateUserRight(userId);
				User user=getUser();
				if(user!=null && userId==user.getId()){
					this.setUser(null);
				}
			}
		}
	}
}
