package com.cybefen.service;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * 主机服务操作的逻辑结构。
 * 
 */
public final class HostServiceOp extends ObjectOp {

	/**
	 * 构造一个主机服务操作逻辑结构的实例。
	 * 
	 * @param tokenCode
	 *            当前客户端授权码
	 * @param clientIp
	 *            当前客户端地址
	 * @param parameters
	 *            参数
	 * @param listener
	 *            前台消息侦听器
	 */
	public HostServiceOp(String tokenCode, String clientIp, StringHash parameters,
			MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	@Override
	protected int _getRight() {
		// 权限设置：全部权限
		return 0xff;
	}

	@Override
	public ObjectStructure getStructure(StringHash info) {
		return getHostService(info);
	}

	/**
	 * 取得主机服务。
	 * 
	 * @param info
	 *            主机服务信息
	 * @return 返回主机服务结构。
	 */
	public HostService getHostService(StringHash info) {
		if (info != null)
			return new HostService(info);
		else
			return null;
	}

	@Override
	public String getObjectName() {
		return HostService.OBJECT;
	}

}
