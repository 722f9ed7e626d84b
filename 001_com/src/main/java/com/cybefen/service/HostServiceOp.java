package com.cybefen.service;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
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
	 * @param host
	 *            主机
	 */
	public HostServiceOp(Host host) {
		super(host);
	}

	/**
	 * 构造一个主机服务操作逻辑结构的实例。
	 * 
	 * @param tokenCode
	 *            当前客户端授权码
	 * @param clientIp
	 *            当前客户端地址
	 * @param listener
	 *            前台消息侦听器
	 */
	public HostServiceOp(String tokenCode, String clientIp, MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}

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
