package com.cybefen.ftpserver.usermanager;

import net.tekinfo.system.Host;

import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.usermanager.UserManagerFactory;

/**
 * FTP 服务的用户管理工厂<br>
 * FTP 用户即系统用户: 以用户代码和密码登录, 不接受匿名登录;<br>
 * 主目录和目录的写权限取自文件服务 (FtpServerOp, FtpGroupRight, FtpUserRight)
 */
public class TekInfoUserManagerFactory implements UserManagerFactory {

	Host host;

	/**
	 * 设置服务主机, 用户、主目录和权限都通过它读取
	 * @param host 服务主机
	 */
	public void setHost(Host host) {
		this.host = host;
	}

	/**
	 * 创建用户管理
	 * @return 系统用户的用户管理; 没有服务主机时拒绝所有登录
	 */
	public UserManager createUserManager() {
		return new TekInfoUserManager(this.host);
	}
}
