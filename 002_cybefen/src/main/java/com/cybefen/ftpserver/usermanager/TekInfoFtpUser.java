/*
 * Adapts one system user to an Apache FtpServer user. The constructor fixes the name, the enabled
 * flag and the authorities, including a write check that calls back into this object. Home path,
 * home directory and directory rights are resolved lazily through one shared FtpServerOp and then
 * cached. getPath maps an FTP path onto the home path, getRight looks that path up in the cached
 * permission list, and getFile resolves it to a local file.
 */
package com.cybefen.ftpserver.usermanager;

import com.cybefen.ftpserver.FtpGroupRight;
import com.cybefen.ftpserver.FtpServer;
import com.cybefen.ftpserver.FtpServerOp;
import com.cybefen.ftpserver.FtpUserRight;
import com.cybefen.ftpserver.RightPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.tekinfo.system.Host;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;

import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;

/**
 * FTP 用户, 对应一个系统用户<br>
 * 主目录同文件服务的默认目录 (FtpServerOp.getListRoot): 审核员为根目录 /, 其他用户为个人目录,
 * 没有个人目录时为公共目录;<br>
 * 路径: FTP 路径 /a/b 对应文件服务的路径 主目录 + a/b, 实际文件为 FtpServerOp.getAbsolutePath(路径);<br>
 * 权限同文件服务: 组权限 (含所有人) 和用户权限合并后, 取最先匹配路径的权限
 */
public class TekInfoFtpUser extends BaseUser {
	/**
	 * 目录权限的缓存时间 (毫秒), 过期后重新读取
	 */
	public static final long RIGHT_TIMEOUT = 60000L;

	final Host host;
	final User user;

	FtpServerOp ftpServerOp;
	String homePath;
	RightPermission[] rights;
	/**
	 * Time of the last permission load in milliseconds; 0 means never loaded and forces a load.
	 */
	long rightTime;

	/**
	 * 构造函数
	 * @param host 服务主机
	 * @param user 系统用户
	 */
	public TekInfoFtpUser(Host host, User user) {
		this.host = host;
		this.user = user;
		this.setName(user.getCode());
		this.setEnabled(user.isNormalUser(host));
		// In Apache FtpServer a zero idle time, login count or transfer rate means no limit.
		this.setMaxIdleTime(0);
		List<Authority> authorities = new ArrayList<Authority>();
		authorities.add(new ConcurrentLoginPermission(0, 0));
		authorities.add(new TransferRatePermission(0, 0));
		authorities.add(new TekInfoWritePermission(this));
		this.setAuthorities(authorities);
	}

	/**
	 * 取得文件服务操作, 用于主目录和实际路径
	 * @return 文件服务操作
	 */
	synchronized FtpServerOp getFtpServerOp() {
		if (null == this.ftpServerOp) {
			this.ftpServerOp = new FtpServerOp(this.host);
		}
		return this.ftpServerOp;
	}

	/**
	 * 取得主目录在文件服务中的路径, 以 / 结尾; 个人目录不存在时由文件服务创建
	 * @return 主目录的路径, 服务主机不可用时返回 null
	 */
	public synchronized String getHomePath() {
		// While the host is null or not alive nothing is cached, so a later call tries again; a
		// user who is not normal, or has no private home, falls back to the public home.
		if (null == this.homePath && null != this.host && this.host.isAlive()) {
			FtpServerOp op = this.getFtpServerOp();
			String root = null;
			if (this.user.isNormalUser(this.host)) {
				if (this.user.isAuditorRole()) {
					root = "/";
				} else {
					root = op.getPrivateHome(this.user, null);
				}
			}
			if (null == root) {
				root = op.getPublicHome();
			}
			this.homePath = FtpServer.VerifyDir(root);
		}
		return this.homePath;
	}

	/**
	 * 取得主目录的实际路径
	 * @return 主目录的实际路径, 没有主目录时返回 null
	 */
	@Override
	public String getHomeDirectory() {
		String home = super.getHomeDirectory();
		if (null == home) {
			String path = this.getHomePath();
			if (null != path) {
				home = this.getFtpServerOp().getAbsolutePath(path);
				// Stores the resolved directory in BaseUser so later calls skip the lookup; a null
				// home path is not stored and is retried.
				this.setHomeDirectory(home);
			}
		}
		return home;
	}

	/**
	 * 将 FTP 路径转换为文件服务的路径
	 * @param file FTP 路径, 以 / 开头, 相对于主目录
	 * @return 文件服务的路径
	 */
	public String getPath(String file) {
		String path = null;
		String home = this.getHomePath();
		if (null != home && null != file) {
			// Backslashes become slashes and every leading slash is dropped before appending, so
			// with home "/pub/" both "/a/b" and "\a\b" give "/pub/a/b".
			String name = file.replace('\\', '/');
			while (name.startsWith("/")) {
				name = name.substring(1);
			}
			path = home + name;
		}
		return path;
	}

	/**
	 * 取得文件服务路径的实际文件
	 * @param path 文件服务的路径
	 * @return 实际文件
	 */
	public File getFile(String path) {
		return new File(this.getFtpServerOp().getAbsolutePath(path));
	}

	/**
	 * 取得用户对文件服务路径的权限<br>
	 * 系统权限管理员拥有全部权限; 公共、个人、组、空间目录本身不能修改和删除
	 * @param path 文件服务的路径
	 * @return 权限
	 */
	public int getRight(String path) {
		int right = 0;
		if (null != path && this.user.isNormalUser(this.host)) {
			String dir = FtpServer.VerifyDir(path);
			// Right managers get 255; others take the right of the first entry whose path is a
			// prefix of the directory, so list order decides between nested paths, and no match
			// leaves 0.
			if (this.user.isRightManagerRole()) {
				right = 255;
			} else {
				RightPermission[] list = this.getPermission();
				if (null != list) {
					for (RightPermission rp : list) {
						if (null != rp && dir.startsWith(rp.getPath())) {
							right = rp.getRight();
							break;
						}
					}
				}
			}
			FtpServerOp op = this.getFtpServerOp();
			if (dir.equalsIgnoreCase(FtpServer.VerifyDir(op.getPublicHome()))
					|| dir.equalsIgnoreCase(FtpServer.VerifyDir(op.getPrivateHome()))
					|| dir.equalsIgnoreCase(FtpServer.VerifyDir(op.getGroupHome()))
					|| dir.equalsIgnoreCase(FtpServer.VerifyDir(op.getSpaceHome()))) {
				// The four root directories never keep write or delete, even for a right manager;
				// the comparison ignores case.
				right = right & ~(Right.RIGHT_WRITE | Right.RIGHT_DELETE);
			}
		}
		return right;
	}

	/**
	 * 取得用户的全部目录权限 (组权限和用户权限合并, 按路径倒序), 缓存 RIGHT_TIMEOUT 毫秒
	 * @return 目录权限
	 */
	synchronized RightPermission[] getPermission() {
		long now = System.currentTimeMillis();
		// Loaded at 1000 ms, a call at 61000 still uses the cache because the difference must
		// exceed RIGHT_TIMEOUT; a call at 61001 reloads.
		if (0L == this.rightTime || now - this.rightTime > RIGHT_TIMEOUT) {
			TreeMap<String, RightPermission> rightmap = FtpGroupRight.GetAllMemberRights(this.host, this.user.getId());
			FtpUserRight[] userrights = FtpUserRight.GetUserRight(this.host, this.user.getId());
			this.rights = FtpUserRight.CombineMemberRight(rightmap, userrights);
			this.rightTime = now;
		}
		return this.rights;
	}
}
