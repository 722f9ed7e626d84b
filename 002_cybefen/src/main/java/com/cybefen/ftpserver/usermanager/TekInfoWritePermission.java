package com.cybefen.ftpserver.usermanager;

import net.tekinfo.system.Right;

import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.AuthorizationRequest;
import org.apache.ftpserver.usermanager.impl.WriteRequest;

/**
 * FTP 写权限, 按路径取文件服务的目录权限<br>
 * 已存在的文件或目录需要修改权限 (上传覆盖、删除、改名); 新文件或目录需要修改或新建权限
 */
public class TekInfoWritePermission implements Authority {

	final TekInfoFtpUser user;

	/**
	 * 构造函数
	 * @param user FTP 用户
	 */
	public TekInfoWritePermission(TekInfoFtpUser user) {
		this.user = user;
	}

	/**
	 * 是否为写请求
	 * @param request 请求
	 * @return 写请求返回 true
	 */
	public boolean canAuthorize(AuthorizationRequest request) {
		return request instanceof WriteRequest;
	}

	/**
	 * 检查写请求
	 * @param request 请求, 文件为相对于主目录的 FTP 路径
	 * @return 允许时返回请求, 否则返回 null
	 */
	public AuthorizationRequest authorize(AuthorizationRequest request) {
		if (request instanceof WriteRequest) {
			String path = this.user.getPath(((WriteRequest)request).getFile());
			if (null != path) {
				int right = this.user.getRight(path);
				if (Right.IsCanWrite(right)) {
					return request;
				}
				if (Right.IsCanCreate(right) && !this.user.getFile(path).exists()) {
					return request;
				}
			}
		}
		return null;
	}
}
