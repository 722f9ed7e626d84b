package com.cybefen.service;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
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
	 * @param host
	 *            主机
	 */
	public ServiceCredentialsOp(Host host) {
		super(host);
	}

	/**
	 * 构造一个服务凭证操作逻辑结构的实例。
	 * 
	 * @param tokenCode
	 *            当前客户端授权码
	 * @param clientIp
	 *            当前客户端地址
	 * @param listener
	 *            前台消息侦听器
	 */
	public ServiceCredentialsOp(String tokenCode, String clientIp, MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}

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

	@Override
	protected int _getRight() {
		int right = 0;
		right |= 4;
		right |= 0xff;
		right |= 0x58;

		return right;
	}

	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo,
			boolean isAdd) {
		checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);

		return checkInfo;
	}

	@Override
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = super.getObjectCondition(tobject, para);

		return condition;
	}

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
