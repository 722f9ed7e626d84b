/*
 * Handles FavoriteSet record operations for one request. It grants rights based on the current
 * user and an owner resolved from request parameters, validates set names before saving, and
 * limits list queries to one owner's sets. getOwner resolves the owner once and caches it, so
 * _getRight and getObjectCondition work with the same owner. checkInfo runs checkName before the
 * inherited checks and stops at the first failure.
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

public class FavoriteSetOp extends ObjectOp
{
	/**
	 * Cached owner, filled lazily by getOwner. It stays null when no owner can be resolved, which
	 * keeps rights at 0 and leaves queries without an owner filter.
	 */
	private User owner;
	/**
	 * 构造方法
	 * 
	 */
	public FavoriteSetOp(Host host)
	{
		super(host);
	}
	/**
	 * 构造方法
	 * 
	 * @param tokenCode	代码
	 * @param clientIp	客户端IP
	 * @param listener	消息监听器
	 */
	public FavoriteSetOp(String tokenCode, String clientIp, MessageListener listener)
	{
		super(tokenCode, clientIp, listener);
	}
	
	public FavoriteSetOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener)
	{
		super(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * Rights are OR-ed bits. A normal user looking at a normal owner's sets gets 1, and when both
	 * are the same user the result is 1|4 = 5. With no normal user or no normal owner the result
	 * is 0.
	 */
	protected int _getRight()
	{
		int right = 0;
		User user = this.getUser();
		User owner = this.getOwner();
		if ((user != null) && (user.isNormalUser(this.getHost())))
		{
			if ((owner != null) && (owner.isNormalUser(this.getHost())))
			{
				// 所有人均拥有访问权
				right |= 1;
				// 所有更改及使用权限
				if (user.getId() == owner.getId())
					right |= 4;
			}
		}
		return right;
	}

	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		if ((originInfo == null) || (checkInfo == null))
			return null;
		
		// checkName runs first so that a blank or duplicate name ends validation before the
		// inherited checks run. After posting its error message it returns null, and the inherited
		// checks are skipped.
		checkInfo = checkName(originInfo, checkInfo, isAdd);
		if(checkInfo != null)
			checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
		
		return checkInfo;
			
	}
	
	private StringHash checkName(StringHash originInfo, StringHash checkInfo, boolean isAdd)
	{
		// The name is read through getInfoValue from checkInfo, with originInfo passed as the
		// extra source. A null or empty name is rejected.
		String name = this.getInfoValue(FavoriteSet.FIELD_NAME, checkInfo, new StringHash[] {originInfo});
		if((name == null) || (name.isEmpty())){
			this.foregroundMessage(this.getFieldErrorString(FavoriteSet.FIELD_NAME, this.getLocaleObjectString("message.error.notNull")));
			return null;
		}
		
		// Counts stored records that have this name and the same owner. Any count above zero is a
		// duplicate; for example, a second set with an existing name under owner 42 gives a total
		// of 1 and is rejected.
		Condition condition = new Condition();
		condition.add(FavoriteSet.FIELD_NAME, name);
		long owner = DataUtility.StringToLong(this.getInfoValue(FavoriteSet.FIELD_OWNER, checkInfo, new StringHash[] {originInfo}));
		condition.add(FavoriteSet.FIELD_OWNER, owner);
		
		// 修改时排除自身记录
		if(!isAdd)
			condition.add(FavoriteSet.FIELD_ID, this.getObjectId(), 10);
		int total = getHost().getTotalRecords(getObject(), condition);
		if(total > 0){
			this.foregroundMessage(this.getFieldErrorString(FavoriteSet.FIELD_NAME, this.getLocaleObjectString("message.error.infoIsExist")));
			return null;
		}
		
		return checkInfo;
	}
	
	@Override
	protected Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = super.getObjectCondition(tobject, para);
		if (condition == null)
			return condition;
		
		User user = this.getUser();
		User owner = this.getOwner();
		// When both users are known, the list is restricted to the owner's sets. If the viewer is
		// someone else, a status condition is added based on their relation. Mutual focus
		// (IsFriend) is checked first, then a Friend record the viewer holds toward the owner
		// (IsFocus), and otherwise only public status is allowed.
		if ((user != null) && (owner != null))
		{
			//添加查询条件
			condition.add(FavoriteSet.FIELD_OWNER, owner.getId());
			// 不是自己的收藏夹
			if (user.getId() != owner.getId())
			{
				//查看和使用收藏权限
				if (Friend.IsFriend(getHost(),owner,user)){
					condition.add(FavoriteSet.FIELD_STATUS, FavoriteSet.STATUS_FRIEND, 2);
				}else if (Friend.IsFocus(getHost(),owner,user)){
					condition.add(FavoriteSet.FIELD_STATUS, FavoriteSet.STATUS_FOCUS, 2);
				}else{
					condition.add(FavoriteSet.FIELD_STATUS, FavoriteSet.STATUS_PUBLIC);
				}
			}
		}
		
		return condition;
	}
	
	public ObjectStructure getStructure(StringHash info) {
		return (ObjectStructure) this.getFavoriteSet(info);
	}
	
	@Override
	public String getObjectName() {
		return FavoriteSet.OBJECT;
	}
	
	/**
	 * Returns null for null info, so getStructure also returns null in that case.
	 */
	public FavoriteSet getFavoriteSet(StringHash info){
		FavoriteSet favoriteSet = null;
		if(info != null){
			favoriteSet = new FavoriteSet(info);
		}
		return favoriteSet;
	}
	
	/**
	 * 获取所有者
	 * 
	 * @return the owner
	 * @uml.property  name="owner"
	 */
	private User getOwner(){
		// Resolution order: if the parameter my is true, the logged-in user is used. Otherwise
		// user_id is tried, then favorite_set_owner. An id of 0 leaves the owner null, and a null
		// owner is looked up again on the next call.
		if(owner == null){
			if(DataUtility.StringToBoolean(this.getParameterValue("my"))){
				owner = this.getUser();
			}else{
				long owner_id = DataUtility.StringToLong(this.getParameterValue("user_id"));
				if(owner_id == 0)
					owner_id = DataUtility.StringToLong(this.getParameterValue(FavoriteSet.FIELD_OWNER));
				if(owner_id != 0)
					owner = User.GetUser(getHost(), owner_id);
			}
		}
		return owner;
	}
}
