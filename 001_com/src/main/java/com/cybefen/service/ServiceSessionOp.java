package com.cybefen.service;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * 服务会话操作的逻辑结构。
 * 
 */
public final class ServiceSessionOp extends ObjectOp {

	/**
	 * 构造一个服务会话操作逻辑结构的实例。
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
	public ServiceSessionOp(String tokenCode, String clientIp, StringHash parameters,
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
		return getServiceSession(info);
	}

	/**
	 * 取得服务会话。
	 * 
	 * @param info
	 *            服务会话信息
	 * @return 返回服务会话结构。
	 */
	public ServiceSession getServiceSession(StringHash info) {
		if (info != null)
			return new ServiceSession(info);
		else
			return null;
	}

	@Override
	public String getObjectName() {
		return ServiceSession.OBJECT;
	}

}
