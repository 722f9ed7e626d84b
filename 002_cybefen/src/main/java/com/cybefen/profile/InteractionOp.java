/*
 * Handles Interaction record operations. Rights go only to logged-in normal users, and validation
 * and query building are passed through to ObjectOp unchanged.
 */
package com.cybefen.profile;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

public class InteractionOp extends ObjectOp {
	
	public InteractionOp(Host host) {
		super(host);
	}
	/**
	 * 构造方法
	 * 
	 * @param tokenCode	代码
	 * @param clientIp	客户端IP
	 * @param listener	消息监听器
	 */
	public InteractionOp(String tokenCode, String clientIp, MessageListener listener)
	{
		super(tokenCode, clientIp, listener);
	}
	/**
	 * 构造方法
	 * 
	 * @param tokenCode	代码
	 * @param clientIp	客户端IP
	 * @param parameters	参数
	 * @param listener	消息监听器
	 */
	public InteractionOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener)
	{
		super(tokenCode, clientIp, parameters, listener);
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////
	protected int _getRight()
	{
		// A normal logged-in user gets 1|4 = 5; anyone else gets 0.
		int right = 0;
		User user = this.getUser();
		if ((user != null) && (user.isNormalUser(this.getHost())))
			right |= 5;		// 登录用户的互动权限
		return right;
	}
	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo,boolean isAdd) {
		// There are no interaction-specific checks; the inherited result is returned as it is.
		checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
		
		return checkInfo;
	}
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		
		// No extra filter, such as owner or status, is added to the inherited condition.
		Condition condition = super.getObjectCondition(tobject, para);
		return condition;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	public ObjectStructure getStructure(StringHash info) {
		return (ObjectStructure) this.getInteraction(info);
	}

	@Override
	public String getObjectName() {
		return Interaction.OBJECT;
	}
	
	/**
	 * Wraps row info in an Interaction. Null info gives null, which getStructure passes on.
	 */
	public Interaction getInteraction(StringHash info){
		Interaction interaction = null;
		if(info != null){
			interaction = new Interaction(info);
		}
		return interaction;
	}
	
}
