/*
 * Operation class for service credentials: it names the object, grants a fixed right value and
 * turns a StringHash into a ServiceCredentials structure.
 */
package com.cybefen.service;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * 服务凭证操作的逻辑结构。
 * 
 */
public final class ServiceCredentialsOp extends ObjectOp {

	/**
	 * 构造一个服务凭证操作逻辑结构的实例。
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
	public ServiceCredentialsOp(String tokenCode, String clientIp, StringHash parameters,
			MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * The right is 0xff whatever the token, client address or parameters.
	 */
	@Override
	protected int _getRight() {
		// 权限设置：全部权限
		return 0xff;
	}

	/**
	 * Delegates to the typed factory, so callers of the generic op receive a ServiceCredentials.
	 */
	@Override
	public ObjectStructure getStructure(StringHash info) {
		return getServiceCredentials(info);
	}

	/**
	 * 取得服务凭证。
	 * 
	 * @param info
	 *            服务凭证信息
	 * @return 返回服务凭证结构。
	 */
	public ServiceCredentials getServiceCredentials(StringHash info) {
		// A null map yields null instead of an empty structure.
		if (info != null)
			return new ServiceCredentials(info);
		else
			return null;
	}

	@Override
	public String getObjectName() {
		return ServiceCredentials.OBJECT;
	}

}
