package com.cybefen.service;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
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
	 * @param host
	 *            主机
	 */
	public ServiceSessionOp(Host host) {
		super(host);
	}

	/**
	 * 构造一个服务会话操作逻辑结构的实例。
	 * 
	 * @param tokenCode
	 *            当前客户端授权码
	 * @param clientIp
	 *            当前客户端地址
	 * @param listener
	 *            前台消息侦听器
	 */
	public ServiceSessionOp(String tokenCode, String clientIp, MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}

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
