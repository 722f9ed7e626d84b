/*
 * Fits the generic permission operations to FtpGroupRight records. The getField methods map the
 * generic field roles to the ftp_group_* columns, and getRightPermission wraps rows as
 * FtpGroupRight. checkInfo fills in the group name before the superclass check, and updateHost
 * refreshes user rights after a record changes.
 */
package com.cybefen.ftpserver;

import com.cybefen.group.Group;
import com.cybefen.group.Member;

import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * FTP 权限操作
 */
public class FtpGroupRightOp extends RightPermissionOp {
	/**
	 * 构造函数
	 * @param host 服务主机
	 */
	public FtpGroupRightOp(Host host) {
		super(host);
	}

	/**
	 * 构造函数
	 * @param tokenCode 令牌号码
	 * @param clientIp 客户端IP
	 * @param para 附加参数
	 * @param listener 事件监听者
	 */
	public FtpGroupRightOp(String tokenCode, String clientIp, StringHash para,	MessageListener listener) {
		super(tokenCode, clientIp, para, listener);
	}

	@Override
	public RightPermission getRightPermission(StringHash info) {
		// Null info gives null.
		return this.getGroupRight(info);
	}
	
	/**
	 * 通过数据创建 FTP 权限
	 * @param info 数据
	 * @return 创建的 FTP 权限
	 */
	public FtpGroupRight getGroupRight(StringHash info) {
		FtpGroupRight groupRight = null;
		if (null != info) {
			groupRight = new FtpGroupRight(info);
		}
		return groupRight;
	}
	
	@Override
    protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		// The name is derived from the group id. Id 1 stores everynoe; any other id stores that
		// group's name; an unknown group leaves the supplied name unchanged.
		if (null != checkInfo) {
			long groupid = DataUtility.StringToLong(checkInfo.get(this.getFieldId()));
	        if (FtpGroupRight.EVERYONE_ID == groupid) {
	        	checkInfo.put(this.getFieldName(), FtpGroupRight.EVERYONE_NAME);
	        } else {
	        	Group group = Group.GetGroup(this.getHost(), groupid);
	        	if (null != group) {
	        		checkInfo.put(this.getFieldName(), group.getName());
	        	}
	        }
		}
        return super.checkInfo(originInfo, checkInfo, isAdd);
    }
	
	@Override
    protected void updateHost(StringHash info) {
    	if (null == info) {
    		return;
		}
    	// The group id is read under the object's identity field.
    	long groupid = DataUtility.StringToLong(info.get(this.getObject().getIdentity()));
    	if (groupid > 0) {
	    	// 变更所有用户的权限
        	int total = 0;
        	// Members are read 20 at a time. The loop ends on an empty page or on one shorter than
        	// 20.
        	final int maxNumber = 20;
	        Member[] members = null;
	        do {
	        	members = Member.GetMembers(this.getHost(), groupid, null, false, total, maxNumber);
	    		if (null == members || members.length <= 0) {
	    			break;
	    		} else {
	    			for (int i = 0; i < members.length; i++) {
	    				if (null != members[i] && members[i].isNormalMember()) {
	    					// Only normal members have their rights refreshed.
	    					long uid = members[i].getUserId();
	    					this.getHostManager().updateUserRight(uid);
		    				// 如果变更的权限用户是自己, 则需要重新取得权限
		    				User user = this.getUser();
		    				if (null != user && uid == user.getId()) {
		    					this.setUser(null);
		    				}
	    				}
	    			}
	    			total += members.length;
	    		}
	        } while (null != members && members.length == maxNumber);
    	} else {
    		// A record without a positive group id passes 0 to updateUserRight instead of a
    		// member's user id.
    		this.getHostManager().updateUserRight(0);
    	}
    }

    @Override
	public String getObjectName() {
		return FtpGroupRight.OBJECT;
	}
    
	@Override
	public String getFieldPath() {
		return FtpGroupRight.FIELD_PATH;
	}

	@Override
	public String getFieldId() {
		return FtpGroupRight.FIELD_ID;
	}

	@Override
	public String getFieldRight() {
		return FtpGroupRight.FIELD_RIGHT;
	}

	@Override
	public String getFieldName() {
		return FtpGroupRight.FIELD_NAME;
	}

	/**
	 * 不需要
	 */
	@Override
	public String getFieldLogin() {
		return null;
	}
}
