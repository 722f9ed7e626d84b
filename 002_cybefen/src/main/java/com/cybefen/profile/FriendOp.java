/*
 * Handles Friend record operations. It grants fixed rights, and when adding it requires owner and
 * other ids, rejects a pair that already has a record, and fills in missing names before the
 * inherited checks. List queries and structure building are delegated to ObjectOp and Friend.
 */
package com.cybefen.profile;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class FriendOp extends ObjectOp {
	
	public FriendOp(Host host) {
		super(host);
	}
	/**
	 * 构造方法
	 * 
	 * @param tokenCode	代码
	 * @param clientIp	客户端IP
	 * @param listener	消息监听器
	 */
	public FriendOp(String tokenCode, String clientIp, MessageListener listener)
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
	public FriendOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener)
	{
		super(tokenCode, clientIp, parameters, listener);
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////
	protected int _getRight()
	{
		// Every caller starts with 35. A logged-in normal user also gets bit 4, giving 35|4 = 39.
		int right = 35;
		User user = this.getUser();
		if ((user != null) && (user.isNormalUser(this.getHost())))
			right |= 4;		// 登录用户增加自己的朋友
		return right;
	}
	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo,boolean isAdd) {
		// These checks run only when adding. Edits go straight to the inherited checkInfo.
		if((isAdd) && (originInfo != null)){
			long owner = DataUtility.StringToLong(originInfo.get(Friend.FIELD_OWNER));
			long other = DataUtility.StringToLong(originInfo.get(Friend.FIELD_OTHER));
			// A zero owner or other id stops the add with a message and returns null.
			if(owner == 0){
				foregroundMessage(this.getLocaleObjectString("message.error.ownerIsNotEmpty"));
				return null;
			}
			if(other == 0){
				foregroundMessage(this.getLocaleObjectString("message.error.otherIsNotEmpty"));
				return null;
			}
			Host host = this.getHost();
			// If the host is not live, the duplicate check and name filling are skipped, and the
			// add goes on to the inherited checks.
			if ((host != null) && (host.isAlive())){
				// Searches for at most one record with the same owner and other and no status
				// filter. This means a stopped or pending pair also blocks a new add.
				Condition condition = new Condition();
				condition.add(Friend.FIELD_OWNER, owner);
				condition.add(Friend.FIELD_OTHER, other);
				condition.setCount   (1);
				Object[] data = host.search(host.getObject(Friend.OBJECT), condition);
				if ((data != null) && (data.length > 0) && (data[0] != null) && (data[0] instanceof StringHash)){
					foregroundMessage(this.getLocaleObjectString("message.error.sameExist"));
					return null;
				}
				// Missing names are written into originInfo itself, taken from the owner and other
				// users. If a user lookup returns null, that field stays unset.
				String name = originInfo.get(Friend.FIELD_OWNERNAME);
				if(name == null) {
					User user = User.GetUser(host, owner);
					if(user != null){
						originInfo.put(Friend.FIELD_OWNERNAME, user.getName());
					}
				}
				name = originInfo.get(Friend.FIELD_NAME);
				if(name == null) {
					User user = User.GetUser(host, other);
					if(user != null){
						originInfo.put(Friend.FIELD_NAME, user.getName());
					}
				}
			}
		}
		// Runs on every path that has not already returned null, including edits.
		checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
		
		return checkInfo;
	}
	/**
	 * Returns the inherited query condition unchanged; no owner filter is added here.
	 */
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		
		Condition condition = super.getObjectCondition(tobject, para);
		return condition;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	public ObjectStructure getStructure(StringHash info) {
		return (ObjectStructure) this.getFriend(info);
	}

	@Override
	public String getObjectName() {
		return Friend.OBJECT;
	}
	
	public Friend getFriend(StringHash info){
		Friend friend = null;
		if(info != null){
			friend = new Friend(info);
		}
		return friend;
	}
}
