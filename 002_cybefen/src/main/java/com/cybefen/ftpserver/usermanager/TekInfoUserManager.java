package com.cybefen.ftpserver.usermanager;

import net.tekinfo.system.Host;
import net.tekinfo.system.User;

import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;

/**
 * FTP 服务的用户管理<br>
 * 用户名为系统用户的代码, 只有正常用户 (isNormalUser) 能以自己的密码登录, 匿名登录被拒绝;<br>
 * 用户在系统中维护, 这里不能增加、修改和删除; 没有 FTP 管理员
 */
public class TekInfoUserManager implements UserManager {

	final Host host;

	/**
	 * 构造函数
	 * @param host 服务主机
	 */
	public TekInfoUserManager(Host host) {
		this.host = host;
	}

	/**
	 * 取得指定代码的正常用户
	 * @param code 用户代码
	 * @return 不存在或者不是正常用户时返回 null
	 */
	User getSystemUser(String code) {
		User user = null;
		if (null != this.host && this.host.isAlive() && null != code && !code.isEmpty()) {
			user = User.GetUser(this.host, code);
			if (null != user && !user.isNormalUser(this.host)) {
				user = null;
			}
		}
		return user;
	}

	/**
	 * 取得指定代码的 FTP 用户, 不校验密码 (USER 命令用于检查登录数)
	 * @param name 用户代码
	 * @return 不存在或者不是正常用户时返回 null
	 */
	public org.apache.ftpserver.ftplet.User getUserByName(String name) {
		User user = this.getSystemUser(name);
		if (null == user) {
			return null;
		}
		return new TekInfoFtpUser(this.host, user);
	}

	/**
	 * 系统用户不通过 FTP 列出
	 * @return 空数组
	 */
	public String[] getAllUserNames() {
		return new String[0];
	}

	/**
	 * 不支持: 用户在系统中维护
	 * @param name 用户代码
	 * @throws FtpException 总是抛出
	 */
	public void delete(String name) throws FtpException {
		throw new FtpException("FTP users are maintained by the system: " + name);
	}

	/**
	 * 不支持: 用户在系统中维护
	 * @param user FTP 用户
	 * @throws FtpException 总是抛出
	 */
	public void save(org.apache.ftpserver.ftplet.User user) throws FtpException {
		throw new FtpException("FTP users are maintained by the system: " + (null == user ? null : user.getName()));
	}

	/**
	 * 是否存在指定代码的正常用户
	 * @param name 用户代码
	 * @return 存在时返回 true
	 */
	public boolean doesExist(String name) {
		return null != this.getSystemUser(name);
	}

	/**
	 * 以用户代码和密码登录, 取得用户的主目录
	 * @param authentication 登录信息, 只接受用户名和密码
	 * @return 登录的 FTP 用户
	 * @throws AuthenticationFailedException 匿名登录, 用户或密码错误, 或者没有主目录
	 */
	public org.apache.ftpserver.ftplet.User authenticate(Authentication authentication) throws AuthenticationFailedException {
		if (authentication instanceof UsernamePasswordAuthentication) {
			UsernamePasswordAuthentication upa = (UsernamePasswordAuthentication)authentication;
			String code = upa.getUsername();
			User user = this.getSystemUser(code);
			if (null != user && user.isPassword(upa.getPassword())) {
				TekInfoFtpUser ftpUser = new TekInfoFtpUser(this.host, user);
				if (null != ftpUser.getHomeDirectory()) {
					return ftpUser;
				}
				this.host.backgroundMessage(3, "FTPServer: no home for user " + code, 1);
			}
			throw new AuthenticationFailedException("Authentication failed: " + code);
		}
		throw new AuthenticationFailedException("Anonymous login refused");
	}

	/**
	 * 没有 FTP 管理员
	 * @return null
	 */
	public String getAdminName() {
		return null;
	}

	/**
	 * 没有 FTP 管理员
	 * @param name 用户代码
	 * @return false
	 */
	public boolean isAdmin(String name) {
		return false;
	}
}
