/*
 * Manages the member records of a group: it fills defaults for a new member, packs rights and
 * rejects duplicates before a save, limits which member rows a user may see, and trims edit items
 * and contact fields for each viewer. After a successful add, edit or delete it recounts the
 * group's active members (status 1) and writes the total into the group record. Adds, and edits
 * that change member_status, also email the member's inform users. The item list is cached in the
 * inherited items field, and the owner user id is cached in ownerId.
 */
package com.cybefen.group;

import java.util.Hashtable;
import java.util.Vector;

import net.tekinfo.database.Condition;
import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.AuthorityOp;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class MemberOp extends GroupObjectOp {
	/**
	 * User id whose active records are listed when no group is given; 0 means it has not been
	 * resolved yet.
	 */
	private long ownerId;

	public MemberOp(Host host) {
		super(host);
	}

	public MemberOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	@Override
	public StringHash getInitInfo() {
		// A null from the superclass means there is no form to fill, so nothing is added to it.
		StringHash initInfo = super.getInitInfo();
		if (initInfo == null)
			return null;
		User user = getUser();
		if (user != null && user.isNormalUser(getHost())) {
			Member member = getMember();
			// Only a non-auditor who is not yet a member of this group is prefilled as the new
			// member, using their own id and name.
			if (!user.isAuditorRole() && member == null) {
				initInfo.put("member_user", user.getId());
				initInfo.put("member_name", user.getName());
			}
			int join = 0;// 表示默认值，随小组选择的限制而定
			// Status stays 0 unless the group's join mode is JOIN_DIRECT, which gives 1. For
			// example, an apply-to-join group leaves it at 0.
			Group group = getGroup();
			if (group != null) {
				if (group.getJoin() == Group.JOIN_DIRECT)
					join = 1;
			}
			initInfo.put("member_status", join);
			if(group != null) {
				initInfo.put("member_member_right", group.getMemberMemberRight());
				initInfo.put("member_subject_right", group.getMemberSubjectRight());
			}
			// Auditors and members with the audit-member right always start a new record at status
			// 1, overriding the join-mode value set above.
			if (user.isAuditorRole() || (member != null && member.haveAuditMemberRight()))
				initInfo.put("member_status", 1);
		}
		return initInfo;
	}

	@Override
	public long addInfo(StringHash info) {
		// A positive id means the record was stored. Only then is the member count refreshed and
		// the add notice sent, for the record reloaded by that id.
		long id = super.addInfo(info);
		if (id > 0) {
			setContact();
			updateMembers();
			Member member = Member.GetMember(getHost(), id);
			sendNotifyContactEmail(member, true);
		}
		return id;
	}

	@Override
	public boolean setInfo(StringHash info) {
		boolean isChangeStatus = false;
		// The submitted status is compared with the stored one before the save overwrites it. A
		// missing value on either side counts as no change.
		StringHash originInfo = getObjectInfo();
		String newStatic = info.get("member_status");
		String originStatic = originInfo.get("member_status");
		if (newStatic != null && originStatic != null && !newStatic.equals(originStatic))
			isChangeStatus = true;
		boolean flag = super.setInfo(info);
		if (flag) {
			setContact();
			updateMembers();
			// Only a status change sends the edit notice, and it is built from the record as
			// re-read after the save.
			if(isChangeStatus) {
				StringHash newInfo = getObjectInfo();
				if (newInfo != null) {
					Member member = new Member(newInfo);
					sendNotifyContactEmail(member, false);
				}
			}
		}
		return flag;
	}

	/**
	 * Sends one email to each inform user of the member, skipping null entries and the acting
	 * user. A null member or inform list, or a dead host, returns false. Otherwise the result is
	 * that of the last send attempted, and false when no mail was sent.
	 */
	private boolean sendNotifyContactEmail(Member memeber, boolean isAdd) {
		boolean flag = false;
		Host host = getHost();
		if (memeber != null && host != null && host.isAlive()) {
			User[] informUsers = memeber.getInformUsers(host);
			if (informUsers == null)
				return flag;
			if (isAdd) {
				User ownerUser = getUser();
				for (int i = 0; i < informUsers.length; i++) {
					User user = informUsers[i];
					if (user == null || (ownerUser != null && ownerUser.getId() == user.getId()))
						continue;
					String content = buildContactEmailContent(user, memeber, isAdd);
					if (content != null && !content.isEmpty())
						flag = AuthorityOp.SendEmail(host, user, "[通知]组员新动态", content);
				}
			} else {
				User changerUser = getUser();
				for (int i = 0; i < informUsers.length; i++) {
					User user = informUsers[i];
					if (user == null || (changerUser != null && changerUser.getId() == user.getId()))
						continue;
					String content = buildContactEmailContent(user, memeber, isAdd);
					if (content != null && !content.isEmpty())
						flag = AuthorityOp.SendEmail(host, user, "[通知]组员新动态", content);
				}
			}
		}
		return flag;
	}

	/**
	 * Builds the HTML mail body. The group link is url-root plus uri-path plus group_id, or '#'
	 * when either parameter is empty; for example, root R and uri /g with group 5 give
	 * R/g?group_id=5. A null user or member yields an empty string, which the sender skips.
	 */
	private String buildContactEmailContent(User user, Member member, boolean isAdd) {
		if (user == null || member == null)
			return "";
		String url = "#";
		String root = getParameterValue("url-root");
		String uri = getParameterValue("uri-path");
		if (root != null && !root.isEmpty() && uri != null && !uri.isEmpty())
			url = root + uri + "?group_id=" + member.getGroupId();
		StringBuilder content = new StringBuilder();
		content.append("<div style='max-width: 600px;margin: 0 auto;'>");
		content.append("尊敬的&nbsp;<span style='font-weight: bold;color: blue;'>");
		// User and group names are escaped because they are placed inside HTML.
		content.append(escapeHtml(user.getName()));
		content.append("</span>：");
		content.append("<br><br>");
		// For an add, the wording follows the member's state: applying, joined as a normal member,
		// or plainly joined.
		if (isAdd) {
			content.append("<div style='margin-left: 30px;'>");
			content.append("小组&nbsp;");
			content.append("<a style='color: red;' target='_blank' href='");
			content.append(url);
			content.append("'>");
			content.append(escapeHtml(member.getGroup(getHost()).getName()));
			content.append("</a>&nbsp;中，<span style='color: green;'>");
			content.append(escapeHtml(member.getUser(getHost()).getName()));
			content.append("</span>");
			if (member.isApplyMember()) // TODO 改为从新的语言文件中取值
				content.append("申请加入");
			else if (member.isNormalMember())
				content.append("作为普通成员加入");
			else
				content.append("加入");
			content.append("请您尽快查看。</div>");
		} else {
			content.append("<div style='margin-left: 30px;'>");
			// For an edit, a recipient who is the member is addressed as "you" instead of by name.
			content.append(user.getId() == member.getUserId() ? "您" : escapeHtml(member.getUser(getHost()).getName()));
			content.append("作为小组&nbsp;");
			content.append("<a style='color: red;' target='_blank' href='");
			content.append(url);
			content.append("'>");
			content.append(escapeHtml(member.getGroup(getHost()).getName()));
			content.append("</a>");
			content.append("&nbsp;中的成员权限已被管理员修改，请您尽快查看。</div>");
		}
		content.append("<br>");
		content.append("<div>");
		content.append(
				"<hr style='margin: 10px 0;border-style: outset;'><p style='margin: 0;color: rgb(119,119,119);'>");
		content.append("此邮件由系统自动发送，无需回复！");
		content.append("</p><hr style='margin: 10px 0;border-style: outset;'>");
		content.append(
				"<p style='font-size: 12px;color: rgb(119,119,119);margin: 0;display: block;text-align: right;'>");
		content.append("Powered by <a href='http://www.tekinfo.net' title='tekinfo' target='_blank'><img src='")
				.append(root).append("/http/tekinfo/logo/tekinfo-color-tradmark-128.png' height='22' alt='tekinfo'></a>");
		content.append("&nbsp;&nbsp;｜&nbsp;&nbsp;");
		content.append("Supported by <a href='http://www.group-portal.example' title='GroupPortal' target='_blank'><img src='")
				.append(root).append("/http/cybefen/logo/cybefen-128.png' height='18' alt='GroupPortal'></a>");
		content.append("</p>");
		content.append("</div>");
		content.append("</div>");
		return content.toString();
	}

	/**
	 * Replaces the five HTML-significant characters with entities, so a<b becomes a&lt;b. A null
	 * input is returned as null.
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void setContact() {
	}

	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		// Rejection is signalled by returning null, with a message to the listener when one is
		// present. A null checkInfo or a missing group is rejected at once.
		if (checkInfo == null)
			return null;
		MessageListener listener = getListener();
		Group group = getGroup();
		if (group == null) {
			if (listener != null)
				listener.appendln(getLocaleObjectString("message.error.groupIsInvalid"));
			return null;
		}
		// member_right packs member rights into the low four bits and subject rights into bits 4
		// to 7. Each part starts from its stored separate field, or else from the stored packed
		// value, and a non-empty submitted field replaces it. For example, a stored right of 0x35
		// with no separate fields and a submitted member right of 2 gives 0x30 | 2 = 0x32.
		int r = DataUtility.StringToInt(originInfo.get("member_right"));
		int memberRight = 0;
		String oMemberR = originInfo.get("member_member_right");
		if (oMemberR != null && !oMemberR.isEmpty())
			memberRight = DataUtility.StringToInt(oMemberR);
		else
			memberRight = r & 0x0f;
		int subjectRight = 0;
		String oSubjectR = originInfo.get("member_subject_right");
		if (oSubjectR != null && !oSubjectR.isEmpty())
			subjectRight = DataUtility.StringToInt(oSubjectR);
		else
			subjectRight = r & 0xf0;
		String memberR = checkInfo.get("member_member_right");
		if(memberR != null && !memberR.isEmpty())
			memberRight = DataUtility.StringToInt(memberR);
		String subjectR = checkInfo.get("member_subject_right");
		if(subjectR != null && !subjectR.isEmpty())
			subjectRight = DataUtility.StringToInt(subjectR);
		checkInfo.put("member_right", memberRight | subjectRight);
		// On add, the target user must exist and be a normal user. An empty name defaults to that
		// user's name, and a user who already has a record in this group, in any state, is
		// refused.
		if (isAdd) {
			// 验证成员已存在
			long uid = DataUtility.StringToLong(getInfoValue("member_user", checkInfo, new StringHash[] { originInfo }));
			User user = User.GetUser(getHost(), uid);
			if (user == null || !user.isNormalUser(getHost())) {
				if (listener != null)
					listener.appendln(getLocaleObjectString("message.error.invalidUser"));
				return null;
			} else {
				String name = checkInfo.get("member_name");
				if (name == null || name.isEmpty())
					checkInfo.put("member_name", user.getName());
			}
			Member member = Member.GetMember(getHost(), uid, getGroupId());
			if (member != null) {
				if (listener != null)
					listener.appendln(getLocaleObjectString("message.error.applied"));
				return null;
			}
		}
		// A null from the name check is passed on to the superclass as is.
		checkInfo = checkSameName(originInfo, checkInfo, isAdd);
		return super.checkInfo(originInfo, checkInfo, isAdd);
	}

	/**
	 * Counts records in this group with the same name; any match rejects the info. On edit, the
	 * count query also constrains member_user to the record's user with operator 10.
	 */
	private StringHash checkSameName(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		if (checkInfo == null)
			return null;
		String memberName = getInfoValue("member_name", checkInfo, new StringHash[] { originInfo });
		// If neither map has a name, there is nothing to compare, so the info passes unchanged.
		if (memberName == null)
			return checkInfo;
		Condition condition = new Condition();
		condition.add("member_group", getGroupId());
		condition.add("member_name", memberName);
		if (!isAdd) {
			long userId = DataUtility.StringToLong(getInfoValue("member_user", checkInfo, new StringHash[] { originInfo }));
			condition.add("member_user", userId, 10);
		}
		int total = getHost().getTotalRecords(getObject(), condition);
		if (total > 0) {
			if (getListener() != null)
				getListener().appendln(getLocaleObjectString("message.error.nameIsExist"));
			return null;
		}
		return checkInfo;
	}

	public boolean removeInfo() {
		// The group's member count is refreshed only after a successful delete.
		boolean flag = super.removeInfo();
		if (flag) {
			updateMembers();
		}
		return flag;
	}

	@Override
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = null;
		Host host = getHost();
		if (host != null && host.isAlive()) {
			User user = getUser();
			Group group = getGroup();
			condition = new Condition();
			if (group != null) {
				if(user == null || !user.isNormalUser(getHost())) {
					condition.add("member_id", 0L);
					return condition;
				}
				
				// 如果是普通用户
				if (user != null && !user.isAuditorRole()) {
					if (group.isNormalGroup()) { // 不可看未确认的小组
						Member member = getMember();
						if (member != null) {
							if (member.isNormalMember()) { // 仅小组普通成员可看到成员列表
								// 如果是管理员或审核员，能看到所有成员
								if (!member.isAdminMember() && !member.haveAuditMemberRight()) {
									// Status 1 with operator 2 is the same active-member filter
									// that updateMembers counts with.
									if (member.haveReadMemberRight()) // 可以看到小组内正常状态的成员
										condition.add("member_status", 1L, 2);
									else // 否则，仅可看到自己
										condition.add("member_id", member.getId());
								}
							} else if (member.isApplyMember()) {
								// An applicant sees only the records of their own user.
								condition.add("member_user", member.getUserId());
							} else {
									condition.add("member_id", 0L);
							}
						} else {
							condition.add("member_id", 0L);
						}
					} else {
						condition.add("member_id", 0L);
					}
				}
			} else { // 未指定小组时，仅看所属用户的正常成员记录
				if (user != null && user.isNormalUser(getHost())
						&& (user.isCustomerServiceRole() || user.isAuditorRole()))
					; // 客服和审核员可以看全部成员
				else {
					condition.add("member_user", getOwnerId());
					condition.add("member_status", 1L, 2);
				}
			}
		}
		return condition;
	}

	/**
	 * The right is a bit mask. A member who is not forbidden gets 3, and a normal member who is an
	 * admin or holds the audit right also gets 4 and 128, so 3|4|128 = 135. A non-member of an
	 * apply or direct join group gets only 4. Invalid users, or groups that are invalid or not
	 * normal, get 0.
	 */
	protected int _getRight() {
		int right = 0;
		User user = getUser();
		if (user == null || !user.isNormalUser(getHost()))
			return right;
		Group group = getGroup();
		if (group == null || !group.isNormalGroup()) // 不可操作无效或未被批准的小组
			return right;
		Member member = getMember();
		if (member != null) {
			if (member.isForbidMember())
				return right;
			right |= 3;
			if (member.isNormalMember()) {
				if (member.isAdminMember() || member.haveAuditMemberRight())
					right |= 128 | 4;
			}
		} else {
			int join = group.getJoin();
			if (join == Group.JOIN_APPLY || join == Group.JOIN_DIRECT)
				right |= 4; // 需审组或需审员且已加入可以查看该信息， 以便查看小组信息
		}
		return right;
	}

	/**
	 * Each info map is exposed as a Member structure; a null map yields null.
	 */
	public ObjectStructure getStructure(StringHash info) {
		return getMember(info);
	}

	public Member getMember(StringHash info) {
		if (info != null)
			return new Member(info);
		return null;
	}

	public String getObjectName() {
		return "Member";
	}

	public String getGroupField() {
		return "member_group";
	}

	/**
	 * Input with '@' at index 2 or later searches email by substring. Other input builds a
	 * parameterised OR over five text columns and is restricted to the current group's id when
	 * there is one. Empty input, or the literal text "null", gives no condition.
	 */
	public Condition getQuickSearchCondition(String quickSearch) {
		Condition condition = null;
		if (quickSearch == null || quickSearch.isEmpty() || quickSearch.equals("null"))
			;
		else {
			condition = new Condition();
			if (quickSearch.indexOf('@') > 1)
				condition.add("member_email", "%" + quickSearch + "%");
			else {

				StringBuilder sb = new StringBuilder();
				sb.append("(");
				sb.append("member_name");
				sb.append(" LIKE ? OR ");
				sb.append("member_code");
				sb.append(" LIKE ? OR ");
				sb.append("member_remark");
				sb.append(" LIKE ? OR ");
				sb.append("member_instant");
				sb.append(" LIKE ? OR ");
				sb.append("member_mobile");
				sb.append(" LIKE ? ) ");

				Group group = getGroup();
				if (group != null) {
					sb.append(" AND ");
					sb.append(getGroupField());
					sb.append('=');
					sb.append(group.getId());
				}
				String like = "%" + Condition.GetLikeValue(quickSearch, getHost()) + "%";
				// The five values must match the five placeholders, in order.
				Vector<String> v = new Vector<>();
				v.add(like);
				v.add(like);
				v.add(like);
				v.add(like);
				v.add(like);
				condition.addCommand(sb.toString(),v);
			}
		}
		return condition;
	}

	public boolean needGroup() {
		return true;
	}

	/**
	 * Counts this group's status-1 records with a count select. It writes the total to
	 * group_members only when it differs from the group's stored count, so an unchanged count
	 * causes no group update.
	 */
	private void updateMembers() {
		Group group = getGroup();
		TObject tobject = getObject();
		TObject groupObject = getHost().getObject("Group");
		if (group != null && tobject != null && groupObject != null) {
			Condition condition = new Condition();
			condition.add("member_group", getGroupId());
			condition.add("member_status", 1L, 2);
			condition.setSelect("count(member_id) COUNT");
			Object[] obs = getHost().search(tobject, condition);
			if (obs != null && obs.length > 0 && obs[0] != null) {
				int total = DataUtility.StringToInt(((StringHash) obs[0]).get("COUNT"));
				if (total != group.getMembers()) {
					StringHash groupInfo = new StringHash();
					groupInfo.put("group_members", total);
					getHost().setInfo(groupObject, getGroupId(), groupInfo);
				}
			}
		}
	}

	/**
	 * Before delegating, derives the two separate right fields from the packed right through
	 * CheckNull. A normal non-auditor user viewing someone else's record loses the email, mobile
	 * and instant fields. A non-normal user or a dead host gets null info.
	 */
	public Field[] getFields(TObject tobject, StringHash info, Unit[] items, boolean detail) {
		String cmdName = getCommandName();
		if (info != null && cmdName != null) {
			Member obmember = getMember(info);
			DataUtility.CheckNull(info, "member_member_right", obmember.getMemberRight());
			DataUtility.CheckNull(info, "member_subject_right", obmember.getSubjectRight());
			Host host = getHost();
			if (host != null && host.isAlive()) {
				// 普通用户不允许访问自己以外用户的邮箱、手机和即时通信地址
				User user = getUser();
				if (user != null && user.isNormalUser(host)) {
					if (!user.isAuditorRole() && obmember != null && obmember.getUserId() != user.getId()) {
						info.remove("member_email");
						info.remove("member_mobile");
						info.remove("member_instant");
					}
				} else {
					info = null;
				}
			} else {
				info = null;
			}
		}
		Field[] fields = super.getFields(tobject, info, items, detail);
		Command command = getCommand();
		// For a read command whose record parameter is positive, the read-record remark is built
		// from the returned fields.
		if (command != null && command.getName() != null && command.getName().equals("read")) {
			int recordtype = DataUtility.StringToInt(command.getParameter("record"));
			// 设置阅读记录CommandList的说明信息
			if (recordtype > 0)
				setReadRecordRemark(fields);
		}
		return fields;
	}

	@Override
	public Unit[] getItemUnits() {
		// Only the first call filters: the result is kept in items, and add and edit commands get
		// their edit trimming then.
		if (items == null) {
			items = super.getItemUnits();
			if (items != null && items.length > 0) {
				String cmdName = getCommandName();
				if (cmdName == null)
					return items;
				if (cmdName.equals("add") || cmdName.equals("edit"))
					items = getEditItemUnits(items);
			}
		}
		return items;
	}

	/**
	 * Auditors keep every item. An admin or audit-right holder editing someone else's record gets
	 * a read-only name and loses the contact items, while editing their own record changes
	 * nothing. Everyone else loses the status and right items. The array is changed in place, and
	 * removed items become null entries.
	 */
	private Unit[] getEditItemUnits(Unit[] itemUnits) {
		User user = getUser();
		if (user != null && user.isNormalUser(getHost()) && user.isAuditorRole())
			return itemUnits;
		boolean admin = false;
		Member member = getMember();
		if (member != null)
			if (member.isAdminMember() || member.haveAuditMemberRight()) {
				admin = true;
			}
		// 管理员编辑他人时不能修改姓名，且不显示其联系信息；非管理员不能修改状态和权限
		for (int i = 0; i < itemUnits.length; i++) {
			if (itemUnits[i] == null)
				continue;
			String name = itemUnits[i].getName();
			if (name == null || name.isEmpty())
				continue;
			if (admin) {
				boolean mime = false;
				// The record is re-read for each item; mime is true when the admin is editing
				// their own record.
				StringHash info = getObjectInfo();
				if (info != null) {
					Member mem = new Member(info);
					if (user.getId() == mem.getUserId())
						mime = true;
				}
				if (!mime) {
					if (name.equals("member_name"))
						itemUnits[i].setEditable(false);
					else if (name.equals("member_code") || name.equals("member_inform") || name.equals("member_mobile")
							|| name.equals("member_instant") || name.equals("member_email")
							|| name.equals("member_remark"))
						itemUnits[i] = null;
				}
			} else {
				if (name.equals("member_status") || name.equals("member_member_right")
						|| name.equals("member_subject_right") || name.equals("member_right"))
					itemUnits[i] = null;
			}
		}
		return itemUnits;
	}

	/**
	 * Joins the group name, the member name, and the non-empty email, mobile and instant displays
	 * into one remark separated by CRLF, for example "G N\r\nE". The name line is added even when
	 * its display is empty.
	 */
	protected void setReadRecordRemark(Field[] fields) {
		if (fields == null || fields.length <= 0)
			return;
		// Fields are indexed by name so each can be looked up once; a later field with the same
		// name replaces an earlier one.
		Hashtable<String, Field> hash = new Hashtable<String, Field>();
		for (Field field : fields) {
			if (field != null && field.getName() != null)
				hash.put(field.getName(), field);
		}
		StringBuilder sb = new StringBuilder();
		Group group = getGroup();
		if (group != null && group.getName() != null) {
			sb.append(group.getName());
			sb.append(" ");
		}
		Field nameField = hash.get("member_name");
		if (nameField != null) {
			String show = nameField.getShow();
			if (show != null) {
				sb.append(show);
				sb.append("\r\n");
			}
		}
		Field emailField = hash.get("member_email");
		if (emailField != null) {
			String show = emailField.getShow();
			if (show != null && !show.isEmpty()) {
				sb.append(show);
				sb.append("\r\n");
			}
		}
		Field mobileField = hash.get("member_mobile");
		if (mobileField != null) {
			String show = mobileField.getShow();
			if (show != null && !show.isEmpty()) {
				sb.append(show);
				sb.append("\r\n");
			}
		}
		Field instantField = hash.get("member_instant");
		if (instantField != null) {
			String show = instantField.getShow();
			if (show != null && !show.isEmpty())
				sb.append(show);
		}
		setRecordRemark(sb.toString());
	}

	/**
	 * Resolved once, from the loaded record's user or else the user_id parameter. If both give 0,
	 * it is looked up again on every call.
	 */
	private long getOwnerId() {
		if (ownerId == 0) {
			Member member = getMember(getObjectInfo());
			if (member != null)
				ownerId = member.getUserId();
			else
				ownerId = DataUtility.StringToLong(getParameterValue("user_id"));
		}
		return ownerId;
	}
}
