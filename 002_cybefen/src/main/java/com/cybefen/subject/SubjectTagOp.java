/*
 * Manages subject-tag records in three scopes, chosen by the request's type parameter: public
 * (tag_group and tag_user both 0), group-owned, or user-owned. The right calculation, default info
 * for new tags, duplicate-name check and list conditions all read the same request parameters
 * (type, group_id, tag_type, tag_object). Type, owner group id, group and member are cached lazily
 * on first use. A normal user gets create right only when the scope's quota allows it and the
 * tag_type already exists, and gets delete right only when every selected tag that can be loaded
 * allows deletion. editType and removeType rename or delete a whole tag_type within one exact
 * object, group and user scope.
 */
package com.cybefen.subject;

import com.cybefen.group.Group;
import com.cybefen.group.Member;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 对象标签操作
 * 
 * 新增(add)：当属于群组类型或用户类型，且该群组或用户没有超过可建标签的最大数量时，可建；已有相同名称标签时，不可建/不可修改
 * 删除(delete)：所选标签都有删除权限时，可删除
 * 搜索(search)：一般类型可以搜索下列标签
 * ＜一＞系统平台标签（公共标签）
 * ＜二＞自己创建的标签
 * ＜三＞所属群组标签
 */

/*
说明：
1、在此对象操作中，有三种类型，即一般的、群组的和用户的。对于不同类型，有不同的标签管理范围和规则，其创建、删除和搜索权限，均在这里定义。
2、群组的标签可由群组管理者创建；用户可以创建自己的标签。
*/
public class SubjectTagOp extends ObjectOp {
	// 类型参数
	public static final String PARA_NEW_TYPE = "new-type"; // 新标签类型

	/**
	 * Parsed once by getType; negative values fall back to TYPE_NORMAL.
	 */
	public static final String PARA_TYPE = "type"; // 指定类型

	// 可建最大标签
	public static final String PARA_MAX_GROUP_TAGS = "max_group_tags"; // 可建最大群组标签

	/**
	 * Both quotas are read in haveCreateRight, where a value of 0 or less means no limit.
	 */
	public static final String PARA_MAX_USER_TAGS = "max_user_tags"; // 可建最大用户标签

	// 类型
	public static final int TYPE_NORMAL = 0; // 一般

	public static final int TYPE_GROUP = 1; // 群组

	public static final int TYPE_USER = 2; // 用户

	/**
	 * Only a normal user who also has the auditor role sees every tag under this type; anyone else
	 * gets a condition of tag_id=0.
	 */
	public static final int TYPE_ALL = 10; // 所有

	/** 类型 */
	private int type = -1;

	/** 所属群组ID */
	private long ownerGroupId;

	/** 所属群组 */
	private Group ownerGroup;

	/** 用户的群组成员 */
	private Member member;

	/** 构造方法 */
	public SubjectTagOp(Host host) {
		super(host);
	}

	/** 构造方法 */
	public SubjectTagOp(String tokenCode, String clientIp, MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}

	/** 构造方法 */
	public SubjectTagOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	/** 操作权限：可读、可改；普通用户视情况可建、可删 */
	protected int _getRight() {
		// Bits 1 and 2 are granted to everyone here, and the create bit 4 and delete bit 0x10 are
		// added only for normal users; for example, a normal user with both rights gets 3|4|0x10 =
		// 0x17 (23).
		int right = 3;

		User user = getUser();
		if (user != null && user.isNormalUser(getHost())) {
			if (haveCreateRight()) {
				right |= 4;
			}

			if (haveDeleteRight()) {
				right |= 0x10;
			}
		}

		return right;
	}

	/** 是否有创建权限，需指定标签类型 */
	private boolean haveCreateRight() {
		// The new tag takes its type from this parameter in getInitInfo, so creation is refused
		// when it is missing.
		String tagType = getParameterValue("tag_type");
		if (tagType == null || tagType.isEmpty()) {
			return false;
		}
		boolean flag = false;

		// TYPE_NORMAL and TYPE_ALL leave flag false, so create right is never granted in those
		// scopes.
		int type = getType();
		if (type == TYPE_GROUP) { // 群组类型
			Member member = getMember();
			if (member != null && member.isAdminMember()) { // 群组类型依赖群组管理者
		        // Only group admins reach this point; for example, with max_group_tags=5 and 5
		        // existing tags of this object and type in the group, 5>5 is false and creation is
		        // denied, while 4 existing tags allow it.
		        int maxGroupTags = DataUtility.StringToInt(getParameterValue(PARA_MAX_GROUP_TAGS));
		        if(maxGroupTags<=0 || maxGroupTags>getTagCount(true,false)) {
		            flag=true;
		        }
			}
		} else if (type == TYPE_USER) { // 用户类型
            int maxUserTags = DataUtility.StringToInt(getParameterValue(PARA_MAX_USER_TAGS));
            if(maxUserTags<=0 || maxUserTags>getTagCount(false,true)) {
                flag=true;
            }
		} 
		
		// 只有已存在的标签类型才可创建
		if(flag) {
		    // Only tag_type is filtered, so any existing record of that type in any scope or
		    // object is enough to allow creation.
		    Condition condition = new Condition();
		    condition.add("tag_type", tagType);
		    int total = getHost().getTotalRecords(getObject(), condition);
		    
		    if(total<=0) {
		        flag=false;
		    }
		}

		return flag;
	}

	/** 是否还有删除权限，对所选的删除记录进行判断，是否都有删除权限 */
	private boolean haveDeleteRight() {
		boolean flag = false;

		// With no selection the delete bit is never set.
		long[] ids = getObjectIds();
		if (ids != null && ids.length > 0) {
			flag = true; // 还要判断所选记录是否都可删除

			for (int i = 0; flag && i < ids.length; i++) {
				// Tags that cannot be loaded are skipped and do not withdraw the right; the loop
				// stops at the first tag that denies deletion.
				SubjectTag tag = SubjectTag.GetSubjectTag(getHost(), ids[i]);
				if (tag != null) {
					flag &= Right.IsCanDelete(tag.getRight(getHost()));
				}
			}
		}

		return flag;
	}

	/** 获取新增标签的默认信息 */
	@Override
	public StringHash getInitInfo() {
		// If the parent returns null, null is passed back unchanged.
		StringHash initInfo = super.getInitInfo();
		if (initInfo != null) {
			long uid = 0, gid = 0;
			int type = getType();
			if (type == TYPE_USER) { // 只有是用户类型，才传入用户ID
				User user = getUser();
				if (user != null) {
					uid = user.getId();
				}
			}  
			
			// The group id from group_id is filled in for every type, while the user id is set
			// only for TYPE_USER and stays 0 otherwise.
			gid = getOwnerGroupId();

			initInfo.put("tag_user", uid);
			initInfo.put("tag_group", gid);
			initInfo.put("tag_type", getParameterValue("tag_type"));
		}

		return initInfo;
	}

	/** 信息是否符合要求 */
	@Override
	public StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		// A duplicate short-circuits with null instead of the checked info, after tagIsExist has
		// already shown the error message.
		boolean exist = tagIsExist(originInfo, checkInfo, isAdd);
		if (exist) {
			return null;
		}

		return super.checkInfo(originInfo, checkInfo, isAdd);
	}

	/** 标签是否存在，要考虑 ＜一＞公共标签中是否已具有相同的。＜二＞群组中是否已具有相同的。＜三＞本人是否已具有相同的 */
	private boolean tagIsExist(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		// Each value is taken from checkInfo or originInfo, so an edit that changes only some
		// fields is still compared with its full object, type and name.
		String object = getInfoValue("tag_object", checkInfo, originInfo);
		String type = getInfoValue("tag_type", checkInfo, originInfo);
		String name = getInfoValue("tag_name", checkInfo, originInfo);

		// 基本要素为不能为空
		if (object == null || object.isEmpty() || type == null || type.isEmpty() || name == null || name.isEmpty()) {
			// Without all three values no duplicate check is made, and super.checkInfo decides
			// alone.
			return false;
		}

		// object/type/name都非空，相同的按tag_object，tag_type，再按公共、群组、用户分别比较name
		Condition condition = new Condition();
		condition.add("tag_object", object);
		condition.add("tag_type", type);
		// 名称作为条件值加入，各范围共用
		condition.add("tag_name", name);
		// The scope clause always includes public tags and adds the record's group and user; for
		// example, gid=7 and uid=0 give "(tag_group=0 AND tag_user=0) OR (tag_group=7)", so a name
		// clash in any of these scopes counts.
		StringBuilder sql = new StringBuilder();
		sql.append("(");
		sql.append("tag_group" + "=0").append(" AND ");
		sql.append("tag_user" + "=0");
		sql.append(")");

		long gid = DataUtility.StringToLong(getInfoValue("tag_group", checkInfo, originInfo));
		if (gid > 0) {
			sql.append(" OR ");
			sql.append("(");
			sql.append("tag_group" + "=" + gid);
			sql.append(")");
		}

		long uid = DataUtility.StringToLong(getInfoValue("tag_user", checkInfo, originInfo));
		if (uid > 0) {
			sql.append(" OR ");
			sql.append("(");
			sql.append("tag_user" + "=" + uid);
			sql.append(")");
		}

		condition.addCommand(sql.toString());

		if (!isAdd) {
			condition.add("tag_id", getObjectId(), 10);
		}

		// Any match means the name is taken, so the user is notified and true is returned.
		int total = getHost().getTotalRecords(getObject(), condition);

		if (total > 0) {
			foregroundMessage(getLocaleObjectString("message.error.tagIsExist"));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = new Condition();
		User user = getUser();
		int type = getType();

		// The user's own tags are those with group 0; without a logged-in user the tag_id=0
		// condition is used.
		if (type == TYPE_USER) {
			if (user != null) {
				condition.add("tag_user", user.getId());
				// 其所属群组应为0
				condition.add("tag_group", 0L);
			} else { // 否则无法查询到标签信息
				condition.add("tag_id", 0L);
			}
		} else if (type == TYPE_GROUP) {
			// Without a group id the filter is only tag_group=0, so public tags and every
			// user-owned tag with group 0 match.
			if (getOwnerGroupId() != 0) {
				// 其所属用户应为0
				condition.add("tag_user", 0L);
				condition.add("tag_group", getOwnerGroupId());
			} else {
				condition.add("tag_group", 0L);
			}
		} else if (type == TYPE_NORMAL) {
			// 一般类型，显示 ＜一＞系统平台标签（公共标签）＜二＞自己创建标签 ＜三＞所属群组标签
			StringBuilder sql = new StringBuilder();
			sql.append("(");
			sql.append("tag_user" + "=0").append(" AND ");
			sql.append("tag_group" + "=0");
			sql.append(")");

			if (user != null) { // 用户自己的标签
				sql.append(" OR ");
				sql.append("(");
				sql.append("tag_user" + "=" + user.getId()).append(" AND ");
				sql.append("tag_group" + "=0");
				sql.append(")");
			}

			// 所属群组标签
			if (getOwnerGroupId() != 0) {
				sql.append(" OR ");
				sql.append("(");
				sql.append("tag_user" + "=0").append(" AND ");
				sql.append("tag_group" + "=" + getOwnerGroupId());
				sql.append(")");
			}

			condition.addCommand(sql.toString());
		} else if (getType() == TYPE_ALL) {
			// Type values other than these four leave the condition empty.
			if (user == null || !user.isNormalUser(getHost()) || !user.isAuditorRole()) { // 若不是审核角色用户，则搜索为空
				condition.add("tag_id", 0L);
			}
		}

		return condition;
	}

	/** 对象和类型字段直接加入搜索条件，群组字段忽略 */
	@Override
	public void getCondition(TObject tobject, Property property, String value, Condition condition) {
		if (property != null && value != null && condition != null) {
			String name = property.getName();
			if (name != null && !name.isEmpty()) {
				// tag_object and tag_type are added here and then still passed on to
				// super.getCondition.
				if (name.equals("tag_object") || name.equals("tag_type")) { // 对象，类型
					condition.add(name, value);
				} else if (name.equals("tag_group")) { // 群组
					// Returning before super drops any tag_group search value, so the group scope
					// comes only from getObjectCondition.
					return;
				}
			}
		}

		super.getCondition(tobject, property, value, condition);
	}

	/**
	 * 编辑标签分类
	 * 
	 * 现有类型：tag_type/new-type
	 * 范围：tag_object/tag_group/tag_user
	 */
	public boolean editType() {
		String oldType = getParameterValue("tag_type");
		String newType = getParameterValue(PARA_NEW_TYPE); // 新类型
		String tagObjectName = getParameterValue("tag_object");

		if (oldType == null || oldType.isEmpty() || newType == null || newType.isEmpty() || tagObjectName == null
				|| tagObjectName.isEmpty()) {
			foregroundMessage(getLocaleObjectString("message.error.parameters"));
			return false;
		}

		TObject tobject = getObject();
		if (tobject == null) {
			foregroundMessage(getLocaleObjectString("message.error.objectNotFound"));
			return false;
		}

		// Scope must match exactly: both ids are parsed from the tag_group and tag_user
		// parameters, and public tags use 0 for both.
		long groupId = DataUtility.StringToLong(getParameterValue("tag_group"));
		long userId = DataUtility.StringToLong(getParameterValue("tag_user"));

		StringHash info = new StringHash();
		info.put("tag_type", newType);

		// 注意范围
		Condition condition = new Condition();
		condition.add("tag_object", tagObjectName);
		condition.add("tag_type", oldType);
		condition.add("tag_group", groupId);
		condition.add("tag_user", userId);

		// Every tag of the old type in that scope is moved to the new type in one update, and the
		// host's result is returned.
		return getHost().setInfo(tobject, condition, info);
	}

	/**
	 * 删除标签
	 * 
	 * 现有类型：tag_type
	 * 范围：tag_object/tag_group/tag_user
	 */
	public boolean removeType() {
		String type = getParameterValue("tag_type");
		String tagObjectName = getParameterValue("tag_object");

		if (type == null || type.isEmpty() || tagObjectName == null || tagObjectName.isEmpty()) {
			foregroundMessage(getLocaleObjectString("message.error.parameters"));
			return false;
		}

		TObject tobject = getObject();
		if (tobject == null) {
			foregroundMessage(getLocaleObjectString("message.error.objectNotFound"));
			return false;
		}

		long groupId = DataUtility.StringToLong(getParameterValue("tag_group"));
		long userId = DataUtility.StringToLong(getParameterValue("tag_user"));

		// 注意范围
		Condition condition = new Condition();
		condition.add("tag_object", tagObjectName);
		condition.add("tag_type", type);
		condition.add("tag_group", groupId);
		condition.add("tag_user", userId);

		// Deletes every tag of this type in the exact object, group and user scope.
		return getHost().delete(tobject, condition);
	}

	@Override
	public String getObjectName() {
		return "SubjectTag";
	}

	public ObjectStructure getStructure(StringHash info) {
		// Delegates so that a subclass overriding getSubjectTag also changes the structure used
		// here.
		return getSubjectTag(info);
	}

	/** 获取SubjectTag对象。可由子类重写，以返回子类对象 */
	public SubjectTag getSubjectTag(StringHash info) {
		if (info != null) {
			return new SubjectTag(info);
		}

		return null;
	}

	/**
	 * 获取已有标签的数量
	 */
	private int getTagCount(boolean group, boolean user) {
		// The object and type filters are added only when present; the group count does not filter
		// tag_user, and the user count does not filter tag_group.
		Condition condition = new Condition();

		String tagObjectName = getParameterValue("tag_object");
		if (tagObjectName != null && !tagObjectName.isEmpty()) {
			condition.add("tag_object", tagObjectName);
		}

		String tagType = getParameterValue("tag_type");
		if (tagType != null && !tagType.isEmpty()) {
			condition.add("tag_type", tagType);
		}

		if (group) { // 群组标签
			condition.add("tag_group", getOwnerGroupId());
		}
		if (user) {
			User u = getUser();
			if(u!=null) {
			    condition.add("tag_user", u.getId());
			} else {
			    // Without a user, only tags with user 0 are counted.
			    condition.add("tag_user", 0L);
			}
		}

		return getHost().getTotalRecords(getObject(), condition);
	}

	/**
	 * 获取类型
	 */
	private int getType() {
		// -1 marks the value as not yet read; after the first call the parsed value is reused.
		if (type < 0) {
			type = DataUtility.StringToInt(getParameterValue(PARA_TYPE));
			if (type < 0) {
				type = TYPE_NORMAL;
			}
		}

		return type;
	}

	/**
	 * 获取所属群组ID
	 */
	protected long getOwnerGroupId() {
		// 0 doubles as "not yet read", so when group_id is missing or 0 the parameter is parsed
		// again on each call.
		if (ownerGroupId == 0) {
			ownerGroupId = DataUtility.StringToLong(getParameterValue("group_id"));
		}

		return ownerGroupId;
	}

	/**
	 * 获取所属群组
	 */
	protected Group getOwnerGroup() {
		if (ownerGroup == null) {
			// A null result is not cached, so the lookup repeats on later calls.
			ownerGroup = Group.GetGroup(getHost(), getOwnerGroupId());
		}

		return ownerGroup;
	}

	/**
	 * 获取群组成员
	 */
	protected Member getMember() {
		if (member == null) {
			// Depends on getOwnerGroup, so the member lookup uses the same group_id parameter.
			member = Member.GetMember(getHost(), getUser(), getOwnerGroup());
		}

		return member;
	}

}
