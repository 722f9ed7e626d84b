/*
 * Manages subject records that belong to a group or to a single user. It works out a permission
 * bitmask for the current user, fills defaults for new subjects, and forces the publish status on
 * save. After an add, or after a save that changes the status, it emails the people linked to the
 * subject. It builds search conditions for visibility, publish date and read state, and stores
 * uploaded content as linked Document records. It picks an icon from an image attachment or from
 * an embedded base64 image, and can copy a subject and its documents into another group. The group
 * and member come from the GroupObjectOp base. Most work runs through that base's hooks in order:
 * getInitInfo, then checkInfo, then addInfo or setInfo, with setContent called once the record
 * exists.
 */
package com.cybefen.subject;

import com.cybefen.group.Group;
import com.cybefen.group.GroupObjectOp;
import com.cybefen.group.Member;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tekinfo.classification.ObjectCatalogOp;
import net.tekinfo.classification.ObjectTagOp;
import net.tekinfo.database.Condition;
import net.tekinfo.database.Table;
import net.tekinfo.http.HttpUtility;
import net.tekinfo.object.AutoValue;
import net.tekinfo.object.BlobRecord;
import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.system.AuthorityOp;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.FileUtility;
import net.tekinfo.util.OpUtility;
import net.tekinfo.util.StringHash;

import org.apache.commons.codec.binary.Base64;

/**
 * Relies on getGroup and getMember from the group-aware base; nearly every permission and status
 * decision below depends on whether a group is present and whether the member is a normal one.
 */
public class SubjectOp extends GroupObjectOp {

	/**
	 * Serves two purposes: a doc_blob parameter starting with this prefix triggers a search for an
	 * existing content document, and the prefix is part of the doc_mime pattern that identifies
	 * that content document.
	 */
	public static final String SUBJECT_CONTENT_FILENAME = "subject";
	public static final String PARA_USER = "user";
	public static final String PARA_READ = "read";
	/**
	 * Values of the read parameter: READ_NO keeps only unread subjects, READ_YES keeps only read
	 * ones, and READ_ALL or any other value adds no read filter in appendReadCondition.
	 */
	public static final int READ_NO = 1;
	public static final int READ_YES = 2;
	public static final int READ_ALL = 3;
	/**
	 * When this parameter is present, a search on subject_catalog is handed to ObjectCatalogOp
	 * instead of the default property condition.
	 */
	public static final String PARA_CATALOG_TYPE = "catalog_type";
	
	/**
	 * Owner resolved once for the my-subjects view and then cached, so a later change to the
	 * user_id parameter on the same op has no effect.
	 */
	private User subjectUser;

	public SubjectOp(Host host) {
		super(host);
	}

	public SubjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * Tells the group-aware base which column of a subject holds its group id; getInitInfo and the
	 * search conditions use the same column name.
	 */
	@Override
	public String getGroupField() {
		return "subject_group";
	}

	// 用户操作主题的权限
	protected int _getRight() {

		// The result starts at 1 and later branches only OR bits in and never clear any. So even
		// without a live host, every caller gets at least bit 1.
		int right = 1;
		Host host = getHost();
		if (host != null && host.isAlive()) {
			User user = host.getUser();
			Group group = getGroup();
			// Built from the currently loaded record. When no record is loaded, as on an add, this
			// is null and the owner branch below is skipped.
			Subject subject = getSubject(getObjectInfo());
			
			if(group != null) { // 小组类型的主题
				// 超级管理员、正常用户具有主题的权限
				if(user != null && user.isNormalUser(host)) {
					// 客服具有查看的权限
					if(user.isCustomerServiceRole()) {
						right |= 1;
					}
					
					// The owner gets extra bits depending on status. For status 0 the result is
					// 1|0x3a = 0x3b; for any other status it is 1|0x22 = 0x23. This branch is
					// checked before the group kind, so it applies even when the group is not a
					// normal one.
					if(subject != null && subject.getOwnerId() == user.getId()) { // 自己创建的
						if(subject.getStatus() == 0) {
							right |= 0x3a;
						}else {
							right |= 0x22;
						}
					}else if(group.isNormalGroup()) {
						// Only reached when the user is not the owner and the group is a normal
						// group.
						Member member = getMember();
						if(member != null && member.isNormalMember()) {// 是本组的有效成员
							// 审核员具有所有的权限
							if(member.haveSubjectAudit()){
								// A member with subject audit rights gets 0x97 whatever the
								// group's listen and speak settings are.
								right |= 0x97;
							}else if(group.getListen() >= 4) {
								// A member without audit rights gets these bits only when the
								// group listen value is at least 4. Bit 4 also needs create rights
								// and a speak value below 8; for example, speak 8 gives no bit 4.
								right |= 1;
								if(member.haveSubjectCreate() && group.getSpeak() < 8) {
									right |= 4;
								}
							}
						}else { // 不是本组成员，按照小组的选项，进行访问权限设置
							// A normal user who is not a valid member is judged by
							// lower-strictness thresholds: listen at least 16 for bit 1, speak
							// below 4 for bit 4.
							if(group.getListen() >= 16) {
								right |= 1;
							}
							if(group.getSpeak() < 4) {
								right |= 4;
							}
						}
					}
				}else if(group.isNormalGroup()){
					// Users who are absent or not normal fall through to this check, where only a
					// group listen value of 64 or more counts.
					if(group.getListen() >= 64) {
						right |= 1;
					}
				}
			}else { // 个人类型的主题
				// 查看“我的主题”
				boolean flag = DataUtility.StringToBoolean(getParameterValue(PARA_USER));
				// In the my-subjects view, bits 1 and 2 (value 3) are granted only when the viewer
				// and the resolved subject user are the same normal user. Anyone else keeps just
				// the starting value 1.
				if(flag) {
					if(user != null && user.isNormalUser(getHost())) { // 正常用户
						User subjectUser = getSubjectUser();
						if(subjectUser != null && subjectUser.isNormalUser(getHost()) && subjectUser.getId() == user.getId()) { // 本人
							right |= 3;
						}
					}
				} else {
					// In the open view of personal subjects everyone keeps bit 1, and only normal
					// customer-service users also get bit 4.
					right |= 1;
					if(user != null && user.isNormalUser(getHost()) && user.isCustomerServiceRole()) { // 客服
						right |= 4;
					}
				}
			}
		}

		return right;
	}
	
	@Override
	public StringHash getInitInfo() {
		// Extends the base defaults with the group id, owner, author, listen and speak. It then
		// shifts start and end by configured offsets. Nothing is added when the base returns null.
		StringHash initInfo = super.getInitInfo();
        if(initInfo != null){
        	initInfo.put("subject_group", getGroupId());
        	User user = getUser();
        	if(user != null) {
        		initInfo.put("subject_owner", user.getId());
            	// 更新发布人字段的默认值
            	// 在小组内访问主题的时候，发布人为会员的名称，其他情况下为用户（教师）的昵称
                String author = null;
                // Inside a group the author defaults to the member's name; otherwise it defaults
                // to the user's name. With no user at all, neither owner nor author is set.
                Member member = getMember();
                if (member != null) {
                	author = member.getName();
                } else {
                	author = user.getName();
                }
                initInfo.put("subject_author", author);
        	}

        	// 更新主题的听见和保密
        	Group group = getGroup();
        	if(group != null){
        		// 主题授权的默认值，直接继承主题所属群组的访问权限。
        		int listen = 0;
    			// Only the listen values 0, 1, 4, 16 and 64 are copied from the group. Any other
    			// group value, for example 8, leaves the subject's default listen at 0.
    			switch(group.getListen()){
	    			case 0 :
	    				listen = 0;
	    				break;
	    			case 1 :
	    				listen = 1;
	    				break;
	    			case 4 :
	    				listen = 4;
	    				break;
	    			case 16 :
	    				listen = 16;
	    				break;
	    			case 64 :
	    				listen = 64;
	    				break;
	    			default:
	    				break;
	        	}
        		initInfo.put("subject_listen", listen);
            	// Group subjects always start with speak 1, whatever the group's speak setting is.
            	initInfo.put("subject_speak", 1);
        	}
        	// 更新主题的开始结束时间
        	long plus = DataUtility.StringToLong(getParameterValue("default_start_time"));
            // The default_start_time parameter is added to DataUtility.GetMinTodayTimeInMillis of
            // the existing start. This applies only when both the offset and the existing
            // subject_start are positive; otherwise subject_start stays as the base produced it.
            if(plus > 0) {
            	long start = DataUtility.StringToLong(initInfo.get("subject_start"));
            	if(start > 0){
            		start = DataUtility.GetMinTodayTimeInMillis(start) + plus;
            		initInfo.put("subject_start", start);
            	}
            }
            // The same adjustment as for the start, using default_end_time and subject_end, and
            // with the same requirement that both values be positive.
            plus = DataUtility.StringToLong(getParameterValue("default_end_time"));
            if(plus > 0) {
            	long end = DataUtility.StringToLong(initInfo.get("subject_end"));
            	if(end > 0){
            		end = DataUtility.GetMinTodayTimeInMillis(end) + plus;
            		initInfo.put("subject_end", end);
            	}
            }
        }
		return initInfo;
	}

	// 保存主题之前检查主题信息，原来空的字段采用原来的值，改动的字段按照输入的值，
	@Override
	public StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		
		if (checkInfo != null) {
			// 检查标签的信息
			checkInfo = ObjectTagOp.CheckTagInfo(this, "subject_tags", originInfo, checkInfo);
			// A null from the tag check means the tags were rejected. Returning at once stops the
			// time check and the base checkInfo from running.
			if(checkInfo == null){
				return null;
			}
			// 检查主题时间段不允许为无效值，开始时间不允许大于结束时间
			if(!checkTimeInfo(originInfo, checkInfo, isAdd)){
				// A failed time check has already shown its own foreground message, so this method
				// just returns null.
				return null;
			}
			/////////////////////////////////////////////////////////////////////////////////////////
			// 审核和发布的创建
			/////////////////////////////////////////////////////////////////////////////////////////
			User user = getUser();
			Member member = getMember();
			// The status is read through getInfoValue from the submitted and original values. It
			// is then possibly overridden below and always written back before the base check.
			int status = DataUtility.StringToInt(getInfoValue("subject_status", checkInfo, originInfo));
			// An absent user, or one who is not normal, always gets status 0. Customer-service and
			// auditor users keep whatever status was submitted.
			if(user != null && user.isNormalUser(getHost())) {
	    		// 小组内的教师以及班级内的教师和家长，只有具备相关直接权限的主题才允许直接发布
				if(!user.isCustomerServiceRole() && !user.isAuditorRole()) {
		    		// Report-type subjects, compared against the localized type name, keep the
		    		// submitted status whatever the member's rights are.
		    		String type = getInfoValue("subject_type", checkInfo, originInfo);
		    		// 举报类型的主题无视前台传输过来的状态
		    		if(type == null || !type.equals(getLocaleObjectString("property.subject_type.report"))) {
		    			if(member != null && member.isNormalMember()) {
		    				if(!member.haveSubjectAudit()) {
			    				if(member.haveSubjectDirect()) {
			    					// A member with direct rights (but no audit rights) publishes
			    					// at once with status 1. Without direct rights the status
			    					// becomes 0. A member with audit rights keeps the submitted
			    					// status.
			    					status = 1;
			    				}else {
			    					status = 0;
			    				}
		    				}
		    			}else{ // 非本组成员不能直接发布
		    				// Anyone who is not a valid member of the current group, including
		    				// when there is no group, cannot publish directly.
		    				status = 0;
		    			}
			    	}
				}
	    	}else{
	    		// Applies to absent users and to users who are not normal.
	    		status = 0;
	    	}
			
			// Writing the status back means the forced value, not the submitted one, reaches the
			// base checkInfo and the stored record.
			checkInfo.put("subject_status", status);
		}
		return super.checkInfo(originInfo, checkInfo, isAdd);
	}
	
	/**
	 * Only party-type subjects are checked; every other type passes. It returns false after
	 * showing a localized message.
	 */
	protected boolean checkTimeInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd){
		/////////////////////////////////////////////////////////////////////////////////////////
		// 主题的开始时间与主题的结束时间之间进行时间范围检查
		/////////////////////////////////////////////////////////////////////////////////////////
		String type = getInfoValue("subject_type", checkInfo, originInfo);
		if(type != null && type.equals(getLocaleObjectString("property.subject_type.party"))){
			long start = DataUtility.StringToLong(getInfoValue("subject_start", checkInfo, originInfo));
			long end = DataUtility.StringToLong(getInfoValue("subject_end", checkInfo, originInfo));
			// The end must be strictly later than the start. For example, start 1000 with end 1000
			// is rejected, and so is any end before the start.
			if(end <= start){
				foregroundMessage(getLocaleObjectString("message.error.invalidTime"));
				return false;
			}
			// 当为开始发布的状态时，创建的主题的时间不能在开始时间之后
			int status = DataUtility.StringToInt(getInfoValue("subject_status", checkInfo, originInfo));
			// For a published party subject, a user who is not a supervisor cannot set a creation
			// date after the start.
			if(status == 1) {
				User user = getUser();
				if(!user.isSupervisor(getHost())) {
					// subject_date is taken from the submitted info alone, unlike start, end and
					// status, which fall back to the original values.
					long date = DataUtility.StringToLong(checkInfo.get("subject_date"));
					if(date > start) {
						foregroundMessage(getLocaleObjectString("message.error.invalidDate"));
			    		return false;
					}
				}
			}
		}
		
		return true;
	}

	@Override
	public long addInfo(StringHash info) {
		// A non-zero id means the insert succeeded. Only then are the group's published count
		// refreshed and the notification emails sent, using the subject re-read by id.
		long id = super.addInfo(info);
		if(id != 0){
			updateSubjectCount();
			// 发送邮件到相关人
			Subject subject = Subject.GetSubject(getHost(), id);
			sendNotifyEmail(subject, true);
		}
		return id;
	}

	@Override
	public boolean setInfo(StringHash info) {
		// The status change is detected before the save by comparing the raw strings. For example,
		// "0" to "1" counts as a change, but a missing value on either side never does.
		boolean isChangeStatic = false;
		StringHash originInfo = getObjectInfo();
		String newStatic = info.get("subject_status");
		String originStatic = originInfo.get("subject_status");
		// 若改变了主题的状态，则需要发送通知邮件
		if(newStatic != null && originStatic != null && !newStatic.equals(originStatic)) {
			isChangeStatic = true;
		}
		
		// Emails go out only when the save succeeds. They are built from the re-read record, so
		// they show the stored values.
		boolean flag = super.setInfo(info);
		if(flag && isChangeStatic){
			StringHash newInfo = getObjectInfo();
			if(newInfo != null) {
				Subject subject = new Subject(newInfo);
				sendNotifyEmail(subject, false);
			}
		}
		return flag;
	}
	
	/**
	 * Returns the outcome of the last SendEmail call, or false when no mail was attempted. The two
	 * branches differ only in the isAdd flag passed to buildEmailContent.
	 */
	private boolean sendNotifyEmail(Subject subject, boolean isAdd) {
		boolean flag = false;
		Host host = getHost();
		if(subject != null && host != null && host.isAlive()) {
			// A null recipient list ends the method with false. Recipients that are null, or are
			// the current user, are skipped.
			User[] informUsers = subject.getInformUsers(host);
			if(informUsers == null) {
				return flag;
			}
			if(isAdd) {
				User createUser = getUser();
				for(int i = 0; i < informUsers.length; i++) {
					User user = informUsers[i];
					// When there is no current user, every listed recipient is mailed.
					if(user != null && (createUser == null || createUser.getId() != user.getId())) { // 本人创建的不需发送邮件给自己
						String content = buildEmailContent(user, subject, isAdd);
						if(content != null && !content.isEmpty()) {
							flag = AuthorityOp.SendEmail(host, user, "[通知]主题新动态", content);
						}
					}
				}
			}else {
				User changerUser = getUser();
				for(int i = 0; i < informUsers.length; i++) {
					User user = informUsers[i];
					if(user != null && (changerUser == null || changerUser.getId() != user.getId())) { // 修改者本人不需发送邮件给自己
						String content = buildEmailContent(user, subject, isAdd);
						if(content != null && !content.isEmpty()) {
							flag = AuthorityOp.SendEmail(host, user, "[通知]主题新动态", content);
						}
					}
				}
			}
		}
		return flag;
	}

	// 生成主题创建或者状态修改时的通知邮件的HTML内容
	private String buildEmailContent(User user, Subject subject, boolean isAdd) {
		if(user != null && subject != null) {
			// The link stays "#" unless both url-root and uri-path are non-empty. For example,
			// root R, path /p and subject id 42 give R/p?subject_id=42.
			String url = "#";
			String root = getParameterValue("url-root");
			String uri = getParameterValue("uri-path");
			if(root != null && !root.isEmpty() && uri != null && !uri.isEmpty()) {
				url = root + uri + "?subject_id=" + subject.getId();
			}
			StringBuilder content = new StringBuilder();
			// 主体style
			content.append("<div style='max-width: 600px;margin: 0 auto;'>");
			// 收信人
			content.append("尊敬的&nbsp;<span style='font-weight: bold;color: blue;'>")
			.append(HttpUtility.StringToHTML(user.getName())).append("</span>：").append("<br><br>");
			// For a new subject the status phrase is chosen in order: applying, then released,
			// then stopped, and otherwise no phrase.
			if(isAdd) {
				content.append("<div style='margin-left: 30px;'>")
				.append("小组&nbsp;<span style='color: green;'>").append(HttpUtility.StringToHTML(subject.getGroup(getHost()).getName())).append("</span>&nbsp;中，")
				.append("作者&nbsp;<span style='color: green;'>").append(HttpUtility.StringToHTML(subject.getAuthor())).append("</span>&nbsp;创建了新的主题&nbsp;<a style='color: red;' target='_blank' href='")
				.append(url).append("'>").append(HttpUtility.StringToHTML(subject.getName())).append("</a>&nbsp;，")
				.append(subject.isApplySubject() ? "主题正在申请发布，" : subject.isReleaseSubject() ? "主题已经发布，" : subject.isStopSubject() ? "主题已被禁止，" : "")
				.append("请您尽快查看。")
				.append("</div>");
			}else {
				// For a status change the wording says only that the release state was changed;
				// the new state itself is not named.
				content.append("<div style='margin-left: 30px;'>")
				.append("小组&nbsp;<span style='color: green;'>").append(HttpUtility.StringToHTML(subject.getGroup(getHost()).getName())).append("</span>&nbsp;中，")
				.append("作者&nbsp;<span style='color: green;'>").append(HttpUtility.StringToHTML(subject.getAuthor())).append("</span>&nbsp;的主题&nbsp;<a style='color: red;' target='_blank' href='")
				.append(url).append("'>").append(HttpUtility.StringToHTML(subject.getName())).append("</a>&nbsp;的发布状态被管理员修改，")
				.append("请您尽快查看。")
				.append("</div>");
			}
			// 空一行
			content.append("<br>");
			// 系统邮件提示信息
	        content.append("<div>")
	        .append("<hr style='margin: 10px 0;border-style: outset;'><p style='margin: 0;color: rgb(119,119,119);'>")
	        .append("此邮件由系统自动发送，无需回复！")
	        .append("</p><hr style='margin: 10px 0;border-style: outset;'>")
	        .append("<p style='font-size: 12px;color: rgb(119,119,119);margin: 0;display: block;text-align: right;'>")
	        .append("Powered by <a href='http://www.framework-vendor.example' title='tekinfo' target='_blank'><img src='").append(root).append("/http/tekinfo/logo/tekinfo-color-tradmark-128.png' height='22' alt='tekinfo'></a>")
	        .append("&nbsp;&nbsp;｜&nbsp;&nbsp;")
	        .append("Supported by <a href='http://www.product-vendor.example' title='CYBEFEN' target='_blank'><img src='").append(root).append("/http/cybefen/logo/cybefen-128.png' height='18' alt='CYBEFEN'></a>")
	        .append("</p>")
	        .append("</div>");
			// style end
			content.append("</div>");
			// Callers treat an empty result as do not send, so the "" returned for a null user or
			// subject suppresses the mail.
			return content.toString();
		}else {
			return "";
		}
	}
	
	/**
	 * Writes the info straight through host.setInfo, with its final flag set, only when the status
	 * actually differs. Because this class's setInfo is not called, no notification emails are
	 * sent. The group's latest marker is refreshed afterwards.
	 */
	public boolean auditInfo(StringHash info){
		boolean flag = false;
		StringHash oldinfo = getObjectInfo();
		if(oldinfo != null && info != null) {
			int oldstatus = DataUtility.StringToInt(oldinfo.get("subject_status"));
			int status = DataUtility.StringToInt(info.get("subject_status"));
			// Equal statuses return false without writing. For example, old "1" and new "1" do
			// nothing even if other fields differ.
			if(oldstatus != status) {
				Host host = getHost();
				if(host != null && host.isAlive()) {
					flag = host.setInfo(getObject(), getObjectId(), info, true);
					if(flag) {
						Group group = getGroup();
						if(group != null) {
			    			group.updateLatest(host);
						}
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * Stores two things in the group record: the number of subjects with status 1 as
	 * group_subjects, and the current time as group_latestTime. Personal subjects (group id 0) are
	 * skipped.
	 */
	private void updateSubjectCount(){
		Host host = getHost();
		long groupId = getGroupId();
		if(host != null && host.isAlive() && groupId != 0){
			TObject groupObject = getHost().getObject("Group");
			if(groupObject != null){
				Condition condition = new Condition();
				condition.add("subject_group", groupId);
				condition.add("subject_status", 1L);
				// The count is taken after the insert, so the new subject is included only if its
				// stored status is 1.
				int total = getHost().getTotalRecords(getObject(), condition);
				StringHash info = new StringHash();
				info.put("group_subjects", total);
				// 更新最新的时间属性
				info.put("group_latestTime", host.currentTimeMillis());
				host.setInfo(groupObject, groupId, info);
			}
		}
	}

	@Override
	public Unit[] getItemUnits() {
		// The unit list is built and filtered once and kept in the inherited items field. Later
		// calls return the same filtered array whatever the command is then.
		if (items == null) {
			items = super.getItemUnits();
			if (items != null && items.length > 0) {
				String cmdName = getCommandName();
				if (cmdName != null) {
					// Add and edit remove fields the user may not change; read removes time fields
					// that only party subjects use.
					if(cmdName.equals("add") || cmdName.equals("edit")){
						checkEditItems(items);
					}else if(cmdName.equals("read")){
						checkReadItems(items);
					}
				}
			}
		}
		return items;
	}
	
	/**
	 * Removes a unit by nulling its array slot rather than shrinking the array, so consumers must
	 * tolerate null entries.
	 */
	private void checkEditItems(Unit[] items) {
		if(items != null && items.length > 0) {
			// 只有具备审核和直接权限的用户才允许对其权限进行管理
			boolean audit = false;
			boolean direct = false;
			User user = getUser();
			// An auditor-role user gets audit but not direct. As a result subject_status stays
			// editable while subject_date is removed. Only the member path can grant both.
			if(user != null && user.isNormalUser(getHost()) && user.isAuditorRole() ) { // 行政的角色也具备审核的权限
				audit = true;
			}else {
				Member member = getMember();
				if(member != null && member.isNormalMember()) {
					if(member.haveSubjectDirect()) {
						direct = true;
					}
					if(member.haveSubjectAudit()) {
						audit = true;
					}
				}
			}
			// 正常权限下，需要对其主题权限进行设置
			if(!audit || !direct) {
                // Skipped only when both audit and direct hold, in which case every unit is kept.
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        String name = items[i].getName();
                        if (name != null && !name.isEmpty()) {
                            if (name.equals("subject_status")) {
                            	// 如果不具备审核权限，则不允许进行主题发布状态的修改
                            	if(!audit) {
                            		items[i] = null;
                            	}
                            }
                            if (name.equals("subject_date")) {
                            	// 具备主题直接发布权限的用户才可以调整主题的创建时间
                            	if(!direct) {
                            		items[i] = null;
                            	}
                            }
                        }
                    }
                }
			}
		}
	}
	
	/**
	 * Does nothing when no record is loaded, since the subject type cannot be known then.
	 */
	private void checkReadItems(Unit[] items) {
		if(items != null && items.length > 0) {
			Subject subject = getSubject(getObjectInfo());
			if(subject == null) {
				return ;
			}
			String type = subject.getType();
			// Every type except party loses subject_start and subject_end.
			if(type == null || !type.equals(getLocaleObjectString("property.subject_type.party"))) {
				String[] invalid = {"subject_start", "subject_end"};
				// RemoveInvalidUnits returns a new array, so it is assigned to the field rather
				// than the shadowing parameter. That is why getItemUnits returns the field.
				this.items = OpUtility.RemoveInvalidUnits(items, invalid);
			}
		}
	}

	@Override
	public String getObjectName() {
		return "Subject";
	}
	
	public ObjectStructure getStructure(StringHash info) {
		return getSubject(info);
	}

	/**
	 * Returns null for null info; otherwise it wraps the given map without reading from the host.
	 */
	public Subject getSubject(StringHash info) {
		Subject subject = null;
		if (info != null) {
			subject = new Subject(info);
		}
		return subject;
	}

	// 设置主题的内容时代表主题上传文件，其主题信息已经添加完毕，这时更新文件信息后，需要执行更新主题信息的操作
	@Override
	public boolean setContent(InputStream inputStream, boolean over) {
		// A fresh DocumentOp is used on each call. Pending files in the upload temp directory are
		// added only after the main content has been stored successfully.
		DocumentOp docOp = new DocumentOp(getHost());
		boolean flag = setInputContent(docOp, inputStream);
		if(flag) {
			uploadFiles(docOp);
		}
		return flag;
	}
	
	// 设置上传的主题的内容时如果没有现有的记录，则创建新的主题的文档，如果已经有一个现有的主题内容文档，则修改之。主题的文档名称信息均采用主题的国际化默认的名称。
	// 功能与DocumentOp的setContent相似，但主题的内容可能保存带内容数据的主题文档（描述）中，也可能上传到附件中，所以修改文档内容的时候需要根据文档的很多信息来确定
	private boolean setInputContent(DocumentOp docOp, InputStream inputStream) {
		
		// Without a Document object type nothing can be stored, so the error is reported through
		// the listener and false is returned.
		TObject docObject = docOp.getObject();
		if (docObject == null) {
			if (getListener() != null)
				getListener().append(docOp.getObjectName()).append(": ")
						.appendln(getLocaleString("message.error.objectNotFound"));
			return false;
		}
		
		boolean flag = false;
		StringHash docInfo = null;
		// 首先根据doc_blob参数的默认值是否以subject为前缀，判断是否需要重新添加需要上传的主题文件
		String fileName = getParameterValue("doc_blob");
		// The existing content document is looked for only when doc_blob starts with the prefix.
		// For example, "subject.html" triggers the search, while "notes.html" goes straight to
		// creating a new document.
		if(fileName != null && fileName.startsWith(SUBJECT_CONTENT_FILENAME)) {
			Condition condition = new Condition();
			condition.add("doc_subject", getObjectId());
			// doc_mime is matched against "%name=subject%.html%" in mode 9 of Condition.add.
			// Results are ordered by doc_code and capped at 20, and the first non-null row is
			// used.
			condition.add("doc_mime", "%name=" + SUBJECT_CONTENT_FILENAME + "%" + ".html" + "%", 9);
			condition.setOrder("doc_code");
			condition.setCount(20);
			Object[] obs = getHost().search(docObject, condition);
			if (obs != null && obs.length > 0) {
				for(int i = 0; i < obs.length; i++) {
					if (obs[i] != null) {
						docInfo = (StringHash) obs[i];
						break;
					}
				}
			}
		}
		
		// An existing content document is updated in place; otherwise a new one is created.
		if(docInfo != null) { // 如果已经存在作为主题内容的Subject.HTML文件则修改之
			flag = setSubjectContent(docOp, docInfo, inputStream);
		}else { // 否则默认创建一个Subject.HTML文件作为主题的内容文档
			
			// 如果没有数据内容提交，则忽略文档的添加
			if (inputStream == null) // 文件内容安全保护，在没有输入内容的情况下不允许添加文件访问。
				return true;
			// available() is used as the emptiness test. A stream reporting 0 or less is treated
			// as no content and returns true without creating a document.
			int available = 0;
            try {
                available = inputStream.available();
            } catch (IOException e) {
            	StringBuilder error = new StringBuilder();
            	error.append("IOException when get InputStream available at set subject's input document[");
            	error.append("subject_id").append("=").append(getObjectId());
            	error.append("] - ");
            	if(e != null) {
            		error.append(e.getMessage());
            	}
            	foregroundMessage(e.getMessage());
				return false;
			}
            // 如果输入的文件内容为0，则忽略主题内容文档的添加。
            if (available <= 0)
            	return true;
            
            // The parameters are copied so that setting doc_code and doc_subject for the document
            // does not change this op's own parameters.
            StringHash docp = getParameters();
			if (docp != null) {
				docp = docp.getCopy();
				Subject subject = getSubject(getObjectInfo());
	            if(subject != null) {
	            	// The document code is drawn from the Document auto-value sequence seeded with
	            	// the subject's code. If no code comes back, doc_code is left as it was in the
	            	// parameters.
	            	AutoValue autoValue = docObject.getAutoValue("doc_code");
	            	if(autoValue != null) {
	            		String code = autoValue.getNext(subject.getCode(), null);
	            		if(code != null) {
	            			docp.put("doc_code", code);
	            		}
	            	}
	            }
	            // 设置对应的主题的ID
				docp.put("doc_subject", getObjectId());
			}
			
			// The document op receives the copied parameters. Its name is the localized
			// subject-content name, not the uploaded file name.
			docOp.setParameters(docp);
			docInfo = new StringHash();
			docInfo.put("doc_name", getLocaleObjectString("message.subjectContent"));
			flag = addDocument(docOp, docInfo, inputStream);
		}
		
		return flag;
	}
	
	// 把上传后的HTML主题文件中的图片以及其他附件后续添加到主题中
	private boolean uploadFiles(DocumentOp docOp) {
		// Every regular file in the private upload temp directory becomes a document of this
		// subject and is then deleted. A missing directory returns false; an empty one returns
		// true.
		File dir = getHost().getPrivateUploadTempDir(); // 文件将会被存放在其接收文件的文件夹里面
		if(dir == null) {
			return false;
		}
		// The files are sorted by last-modified time, oldest first, with null entries placed
		// before the rest, so documents are added in upload order.
		File[] list = dir.listFiles();
		if(list != null && list.length > 0) {

	        // 排序后执行的顺序就会按照上传的前后顺序进行文档的IO操作。
	        // 比较文件的最后修改时间
	        Arrays.sort(list, new Comparator<File>() {
	        	public int compare(File file1, File file2) {
	        		int comp = 0;
	                if (file1 != null) {
	                    if (file2 != null) {
	                        comp = Long.compare(file1.lastModified(), file2.lastModified());
	                    } else {
	                    	comp = 1;
	                    }
	                } else {
	                    if (file2 != null) {
	                    	comp = -1;
	                    } else {
	                    	comp = 0;
	                    }
	                }
	        		return comp;
	        	}
			});
			
            // Results are ANDed together, so one failed file makes the result false while the
            // remaining files are still processed.
            boolean flag = true;
			for(File file : list) {
				if(file == null || !file.isFile()) {
					continue;
				}
				String name = file.getName();
				StringHash docp = getParameters();
				if (docp != null) {
					docp = docp.getCopy();
				} else {
					docp = new StringHash();
				}
				docp.put("doc_subject", getObjectId());
				// The temp file's own name becomes both the blob name and the document name.
				docp.put("doc_blob", name);
				docOp.setParameters(docp);
				StringHash docInfo = new StringHash();
				docInfo.put("doc_name", name);
				BufferedInputStream bis = null;
				try {
					bis = new BufferedInputStream(new FileInputStream(file));
				} catch (IOException e) {
					StringBuilder error = new StringBuilder();
            		error.append("IOException when construct FileInputStream at upload files[");
            		error.append(file.getAbsolutePath());
            		error.append("] - ");
            		if(e != null) {
            			error.append(e.getMessage());
            		}
					backgroundMessage(4, error.toString(), 1);
				}
				if(bis != null) {
					// The stream is closed after addDocument returns, whether or not that call
					// succeeded.
					flag &= addDocument(docOp, docInfo, bis);
					try {
						bis.close();
					} catch (IOException e) {
						StringBuilder error = new StringBuilder();
	            		error.append("IOException when close BufferedInputStream[");
	            		error.append(file.getAbsolutePath());
	            		error.append("] - ");
	            		if(e != null) {
	            			error.append(e.getMessage());
	            		}
						backgroundMessage(4, error.toString(), 1);
					}
				}
				// The file is deleted even when it could not be opened or added, so it is not
				// retried on a later call.
				file.delete();
			}
			return flag;
		}else {
			return true;
		}
	}

	// 每次添加一个上传的文件时都会执行文件的添加与数据的添加
	private boolean addDocument(DocumentOp docOp, StringHash docInfo, InputStream inputStream) {
		
		// Sets the add command and the listener on the document op, builds the record from its
		// init info, inserts it, and then writes the content.
		Command command = docOp.getCommand("add");
		if (command == null) {
			if (getListener() != null)
				getListener().append("add").append(": ")
						.appendln(docOp.getLocaleString("message.error.commandNotFound"));
			return false;
		}
		
		boolean flag = false;
		// 设置文档操作对象的命令和返回信息监听器
		docOp.setCommand(command);
		docOp.setListener(getListener());
		// 接收文件没有接收的文档参数设置
		StringHash info = docOp.getInitInfo();
		if (info != null) {
			info.putAll(docInfo);
			info = docOp.getValidInfo(info);
			StringHash subjectInfo = getObjectInfo();
			if(subjectInfo != null) {
				Subject subject = new Subject(subjectInfo);
				String keywords = subject.getKeywords();
				if(keywords != null) {
					info.put("doc_keywords", keywords);
				}
				String summary = subject.getSummary();
				if(summary != null) {
					info.put("doc_summary", summary);
				}
				User user = getUser();
				if(user != null) {
					info.put("doc_owner", user.getId());
				}
			}
			// Content is written only after the insert returns a non-zero id. A failed insert
			// returns false without reading the stream.
			long docId = docOp.addInfo(info);
			if (docId != 0) {
				flag = docOp.setContent(inputStream, true);
			}
		}
		
		return flag;
	}
	
	private boolean setSubjectContent(DocumentOp docOp, StringHash docInfo, InputStream inputStream) {
		// Points the document op at the existing record, using its id, info, edit command and a
		// doc_id parameter, so that setContent is applied to that document instead of creating
		// one.
		Command command = docOp.getCommand("edit");
		if (command == null) {
			if (getListener() != null)
				getListener().append("edit").append(": ")
						.appendln(docOp.getLocaleString("message.error.commandNotFound"));
			return false;
		}
		StringHash docp = getParameters();
		if (docp != null) {
			docp = docp.getCopy();
		} else {
			docp = new StringHash();
		}
		Document document = new Document(docInfo);
		docp.put("doc_id", document.getId());
		docOp.setParameters(docp);
		docOp.setCommand(command);
		docOp.setListener(getListener());
		// Both the object id and the object info must be set before setContent, because the op
		// works on whichever record it currently holds.
		docOp.setObjectId(document.getId());
		docOp.setObjectInfo(docInfo);
		boolean flag = docOp.setContent(inputStream, true);
		return flag;
	}

	// 读取主题内容时返回作为主题内容的HTML文档的数据
	@Override
	public BlobRecord[] getContent(long objectId, StringHash objectInfo) {
		// Uses the same search as setInputContent, but without the doc_blob prefix check. It
		// returns a one-element array with the content document's blob, or null when there is
		// none.
		TObject docObject = getHost().getObject("Document");
		if(docObject == null){
			return null;
		}
		Condition condition = new Condition();
		condition.add("doc_subject", objectId);
		// 如果没有subject的内容HTML文档，则主题文件的内容将会被设置为空
		condition.add("doc_mime", "%name=" + SUBJECT_CONTENT_FILENAME + "%" + ".html" + "%", 9);
		condition.setOrder("doc_code");
		condition.setCount(20);
		StringHash docInfo = null;
		Object[] obs = getHost().search(docObject, condition);
		if (obs != null && obs.length > 0) {
			for(int i = 0; i < obs.length; i++) {
				if (obs[i] != null) {
					docInfo = (StringHash) obs[i];
					break;
				}
			}
		}
        // The blob is fetched by the doc_id of the first matching row; a null blob also yields
        // null.
        if(docInfo != null) {
            long docId = DataUtility.StringToLong(docInfo.get("doc_id"));
            BlobRecord blobRecord = getHost().getBlobRecord(docObject, docId, docInfo);
            if (blobRecord != null) {
                BlobRecord[] blobRecords = new BlobRecord[1];
                blobRecords[0] = blobRecord;
                return blobRecords;
            }
        }
        return null;
	}
	
	
	@Override
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		// Builds the visibility, publish-date and read-state filters. Raw SQL fragments added
		// through addCommand combine with the field conditions.
		Condition condition = new Condition();
		/////////////////////////////////////////////////////////////////////////////////////////
		// 主题的条件
		/////////////////////////////////////////////////////////////////////////////////////////
		// 如果在进入单位或者小组之前按分类进行搜索，则分类只能按照非单位和小组的其他分类进行搜索，这时的SubjectGroup应该必须等于0
		if("0".equals(getParameterValue("group_id"))){
			condition.add("subject_group", 0L);
		}else{
			// 如果是从单位或者小组内部来搜索的，则搜索不需要限制主题的范围，主题的范围决定于小组的设置
			condition.add("subject_group", 0L, 10);
		}
		
		User user = getUser();
		// 搜索主题的权限，只对本人或者管理员开放时代表查看“我的主题”
		boolean flag = DataUtility.StringToBoolean(getParameterValue(PARA_USER));
		// The my-subjects view filters by the resolved owner. Only normal auditor or
		// customer-service users, or the owner themselves, skip the publish-date filter.
		if(flag) { // 查看“我的主题”，本人或者管理员
			User subjectUser = getSubjectUser();
			if(subjectUser != null) {
				condition.add("subject_owner", subjectUser.getId());
			}
			// 管理员、客服，可以查看所有的主题
			if(user == null || !user.isNormalUser(getHost()) || !(user.isAuditorRole() || user.isCustomerServiceRole()) ) {
				// 若搜索的用户非管理员，且查看的不是自己的主题，则只能查看发布时间已到的主题
				if(subjectUser == null || user == null || user.getId() != subjectUser.getId()) {
					// 普通用户，搜索的主题的发布时间必须在有效日期之前
					StringBuilder sql = new StringBuilder();
					// Hides subjects whose subject_date is later than the host's current time.
					sql.append("subject_date").append("<=").append(getHost().currentTimeMillis());
					condition.addCommand(sql.toString());
				}
			}
		}else { // 查看主题：普通的人和普通用户和本人创建的主题
			// 游客，查看的主题时 “未禁止” && “听众（访客）”的主题
			if(user == null || !user.isNormalUser(getHost())){
				// Visitors and users who are not normal are filtered by subject_listen against 64
				// in mode 2 and subject_status against 0 in mode 10.
				condition.add("subject_listen", 64L, 2);
				condition.add("subject_status", 0L, 10);
			}else { // 普通用户
				// 若搜索的用户非管理员或者客服，则只能查看自己的和有权限的主题
				if(!user.isAuditorRole() && !user.isCustomerServiceRole()) {
					// Gives the owner's own subjects OR a clause based on rights. For example, a
					// plain member with id 7 gives subject_owner='7' OR (subject_status!='0' AND
					// subject_listen>='4').
					StringBuilder sql = new StringBuilder();
					// 作为作者自己创建的主题，随时可以看
					sql.append("subject_owner").append("='").append(user.getId()).append("'");
					
					sql.append(" OR ");
					sql.append("(");
					
					// 判断主题的范围是属于班级、小组还是单位
					Group group = getGroup();
					if(group != null) { // 当在小组或者班级里面时按照小组的权限进行访问
						Member member = getMember();
						if(member != null && member.isNormalMember()) {
							// 审核员具有所有的权限
							if(member.haveSubjectAudit()){ // 具备审核的权限
								// Members with audit rights see any subject with listen of at
								// least 1, whatever its status.
								sql.append("subject_listen").append(">='").append(1).append("'");
							}else{// 根据小组发布、阅读的权限进行搜索
								sql.append("subject_status").append("!='").append(0).append("'");
								sql.append(" AND ").append("subject_listen").append(">='").append(4).append("'");
							}
						}else { // 不是本组成员，按照小组的选项，进行访问权限设置
							// Users who are not members see only subjects with a non-zero status
							// and listen of at least 16.
							sql.append("subject_status").append("!='").append(0).append("'");
							sql.append(" AND ").append("subject_listen").append(">='").append(16).append("'");
						}
					}else{ // 当在个人主页的时候按照非本人的操作进行搜索
						// On a personal page, public subjects (listen of at least 16) are widened
						// by one OR clause per group the user belongs to.
						sql.append("(");
						sql.append("subject_status").append("!='").append(0).append("'");
						sql.append(" AND ").append("subject_listen").append(">='").append(16).append("'");
						sql.append(")");
						appendGroupSubjectCondition(sql);
					}
					
					sql.append(")");
					condition.addCommand(sql.toString());
				}
				// 否则直接搜索全部的主题
			}
			// Everyone except normal auditor or customer-service users, visitors included, sees
			// only subjects whose subject_date has passed.
			if(user == null || !user.isNormalUser(getHost()) || !(user.isAuditorRole() || user.isCustomerServiceRole())) {
				// 普通用户，搜索的主题的发布时间必须在有效日期之前
				StringBuilder sql = new StringBuilder();
				sql.append("subject_date").append("<=").append(getHost().currentTimeMillis());
				condition.addCommand(sql.toString());
			}
		}
		
		// 在搜索中是否显示未读的条件
		if(user != null && user.isNormalUser(getHost())) {
			// Only normal users get the read filter. appendReadCondition can return null, and that
			// null is returned as the condition.
			condition = appendReadCondition(user.getId(), condition);
		}

		return condition;
	}
	
	/**
	 * Returns null for user id 0 or a null condition, and also when the record table cannot be
	 * found for a read or unread filter. Any other read value returns the condition unchanged.
	 */
	private Condition appendReadCondition(long userId, Condition condition){
		if(userId == 0 || condition == null){
			return null;
		}
		int read = DataUtility.StringToInt(getParameterValue(PARA_READ));
		// Adds a correlated subquery that counts this user's read records for the subject in the
		// object-record table. READ_NO requires a count of 0 and READ_YES a count above 0.
		if(read == READ_NO){ // 未读的主题
	        String recordTableName = getRecordTableName();
	        if(recordTableName != null && !recordTableName.isEmpty()) {
            	StringBuilder readSQL = new StringBuilder();
            	readSQL.append("(SELECT COUNT(*) FROM ");
            	readSQL.append(recordTableName);
            	readSQL.append(" WHERE ");
            	readSQL.append("subject_id").append("=").append("record_objectid");
            	readSQL.append(" AND ");
            	readSQL.append("record_object").append("='").append(getObjectName()).append("'");
            	readSQL.append(" AND ");
            	readSQL.append("record_command").append("='").append("read").append("'");
            	readSQL.append(" AND ");
            	readSQL.append("record_user").append("='").append(userId).append("'");
            	readSQL.append(")=0");
            	condition.addCommand(readSQL.toString());
	        }else{
	        	condition = null;
	        }
		}else if(read == READ_YES){ // 已读的主题
			String recordTableName = getRecordTableName();
	        if(recordTableName != null && !recordTableName.isEmpty()) {
            	StringBuilder readSQL = new StringBuilder();
            	readSQL.append("(SELECT COUNT(*) FROM ");
            	readSQL.append(recordTableName);
            	readSQL.append(" WHERE ");
            	readSQL.append("subject_id").append("=").append("record_objectid");
            	readSQL.append(" AND ");
            	readSQL.append("record_object").append("='").append(getObjectName()).append("'");
            	readSQL.append(" AND ");
            	readSQL.append("record_command").append("='").append("read").append("'");
            	readSQL.append(" AND ");
            	readSQL.append("record_user").append("='").append(userId).append("'");
            	readSQL.append(")>0");
            	condition.addCommand(readSQL.toString());
	        }else{
	        	condition = null;
	        }
		}
		return condition;
	}
	
	/**
	 * Takes the name of the first table of the ObjectRecord object type. It returns null when that
	 * type has no tables or the first entry is null.
	 */
	private String getRecordTableName(){
		TObject recordObject = getHost().getObject("ObjectRecord");
        if(recordObject == null){
        	return null;
        }
        Table[] recordTables = recordObject.getTables();
        if(recordTables != null && recordTables.length > 0 && recordTables[0] != null){
        	return recordTables[0].getName();
        }
        return null;
	}
	
	// 在查看主题的时候如果主题的权限是小组内可见，则需要按照本人所在的小组组成OR条件
	private void appendGroupSubjectCondition(StringBuilder sql){
		// Appends one OR clause per group the current user belongs to. It joins Group and Member
		// on member_group = group_id, limited to groups with status 1 and this user's rows with
		// member_status against 1 in mode 2.
		TObject[] tobjects = new TObject[2];
		tobjects[0] = getHost().getObject("Group");
		tobjects[1] = getHost().getObject("Member");
		if (tobjects[0] == null || tobjects[1] == null) {
			return ;
		}
		
		Condition condition = new Condition();
		condition.addCommand(new StringBuilder("member_group").append("=").append("group_id").toString());
		condition.add("group_status", 1L);
		condition.add("member_user", getUser().getId());
		condition.add("member_status", 1L, 2);
		condition.setSelect(new StringBuilder("DISTINCT ").append("group_id").append(",").append("member_right").append(",").append("member_status").toString());
		
		// Pages through the results 20 rows at a time and stops at the first page with fewer than
		// 20 rows. For example, 45 memberships take three queries: 20, 20 and 5 rows.
		int skip = 0;
		int count = 20;
		condition.setCount(count);
		Object[] obs = null;
		do{
			condition.setSkip(skip);
			obs = getHost().search(tobjects, condition);
			if(obs != null && obs.length > 0){
				int length = obs.length;
				for(int i = 0; i < length; i++){
					if(obs[i] != null){
						StringHash info = (StringHash)obs[i];
						int status = DataUtility.StringToInt(info.get("member_status"));
						int memberRight = DataUtility.StringToInt(info.get("member_right"));
						sql.append(" OR ");
						sql.append("(");
						long groupid = DataUtility.StringToLong(info.get("group_id"));
						sql.append("subject_group").append("='").append(groupid).append("'");
						// The status and listen restriction is left off when member_status is 100
						// or more, or member_right has bit 0x80 set. For example, right 0x81 gives
						// just subject_group='id', while right 0x01 with status 1 adds the
						// restriction.
						if(status < 100 && (memberRight & 0x80) != 0x80){
							sql.append(" AND ").append("subject_status").append("!='").append(0).append("'");
							sql.append(" AND ").append("subject_listen").append(">='").append(4).append("'");
						}
						sql.append(")");
					}
				}
				skip += length;
			}
		}while(obs != null && obs.length == count);
	}
	
	@Override
	protected void getCondition(TObject tobject, Property property, String value, Condition condition) {
		// 按照分类属性进行搜索时，使用扩展的方式显示相关的主题
		if (property != null && value != null && !value.isEmpty() && condition != null) {
			// A subject_catalog search with a non-empty value and a catalog_type parameter is
			// handled entirely by ObjectCatalogOp; without catalog_type the default handling
			// applies.
			if("subject_catalog".equals(property.getName())) {
				String parseObject = getParameterValue(PARA_CATALOG_TYPE);
				if(parseObject != null) {
					ObjectCatalogOp.AppendCatalogCondition(getHost(), getObject(), property.getName(), value, parseObject, condition);
					return ;
				}
			}
		}
		super.getCondition(tobject, property, value, condition);
	}

	@Override
	protected File getRandomIconFile(ObjectStructure objectStructure) {
		// Tries three sources in order: an image attachment, then the first embedded base64 image
		// in an HTML document of the subject, and finally the base class's random icon.
		File file = null;
		if(objectStructure != null && objectStructure instanceof Subject) {
			Subject subject = (Subject)objectStructure;
			// 1、读取主题附件中的第一个图片作为图标的数据
			file = getDocumentFile(subject);
		}
		// 2、获取随机的图标
		if(file == null) {
			file = super.getRandomIconFile(objectStructure);
		}
		return file;
	}
	
	private File getDocumentFile(Subject subject) {
		// Both lookups write files into the private host directory, so without that directory no
		// document icon is tried.
		File home = getHost().getPrivateHostDir();
		if(home == null) {
			return null;
		}
		// The list search asks for one document of this subject whose doc_mime contains "image".
		DocumentOp documentOp = new DocumentOp(getHost());
		StringHash parameters = new StringHash();
	    parameters.put("subject_id", subject.getId());
	    parameters.put("count", 1);
	    documentOp.setParameters(parameters);
	    documentOp.setCommand("list");
        Condition condition = new Condition();
        StringBuilder sql = new StringBuilder();
        sql.append("doc_mime").append(" LIKE '%image%'");
        condition.addCommand(sql.toString());
		// 首先按照主题文件中的图片附件作为随机的主题图标
		File file = null;
		Object[] obs = documentOp.search(condition);
		if(obs != null && obs.length > 0 && obs[0] != null) {
			Document doc = new Document((StringHash)obs[0]);
			BlobRecord[] blobRecords = documentOp.getContent(doc.getId(), doc.getInfo());
			if(blobRecords != null && blobRecords.length > 0 && blobRecords[0] != null) {
				File docFile = blobRecords[0].getFile();
				if(docFile != null && docFile.exists()) {
					String name = DataUtility.GetMimeProperty(blobRecords[0].getMimeType(), "name");
					if(name != null && !name.isEmpty()) {
						// The file name is rebuilt as the blob's object id plus the extension of
						// the mime name. For example, id 42 with name "photo.png" gives "42.png".
						// Names with no dot, or only a leading one, are skipped.
						int loc = name.lastIndexOf(".");
						if(loc > 0) {
							// If the stored file already has that name it is used directly;
							// otherwise it is copied into the host directory under that name, and
							// a failed copy leaves no icon.
							String fileName = blobRecords[0].getObjectId() + name.substring(loc);
							if(Objects.equals(docFile.getName(), fileName)) {
								file = docFile;
							}else {
								File tempFile = new File(home, fileName);
								boolean flag = FileUtility.CopyFile(docFile, tempFile);
								if(flag) {
									file = tempFile;
								}
							}
						}
					}
				}
			}
		}
		// 若主题作为文件中没有图片附件，则继续查看主题文件的文件内容，若文件内容为HTML文件则继续查看其中的IMG标签的内容
		if(file == null) {
			// 加载所有的主题图形，根据HTML文件的内容判断其中是否采用图片的数据存储
			StringHash docParameters = new StringHash();
		    // The new parameter set has no count, so this search can return every HTML document of
		    // the subject; they are tried in order until one yields an image.
		    docParameters.put("subject_id", subject.getId());
		    documentOp.setParameters(docParameters);
	        Condition docCondition = new Condition();
	        StringBuilder docsql = new StringBuilder();
	        docsql.append("doc_mime").append(" LIKE '%html%'");
	        docCondition.addCommand(docsql.toString());
	        Object[] docObs = documentOp.search(docCondition);
	        if(docObs != null && docObs.length > 0) {
	        	int length = docObs.length;
		        for(int i = 0; i < length && file == null; i++) {
		        	if (docObs[i] == null) {
		        		continue;
					}
		        	Document document = new Document((StringHash)docObs[i]);
		        	BlobRecord[] docBlobRecords = documentOp.getContent(document.getId(), document.getInfo());
		        	if(docBlobRecords != null && docBlobRecords.length > 0 && docBlobRecords[0] != null) {
		        		String mime = docBlobRecords[0].getMimeType();
		        		// 获取文件中的Content，若为HTML文件则按照其编码读取其中的文件内容
		    			String content = getDocumentContent(docBlobRecords[0], mime);
		    			File docFile = null;
			            // A document is scanned only if its mime type mentions text or html and
			            // its content contains "img". Only the first img src of each document is
			            // tried.
			            if(mime != null && (mime.indexOf("text") >= 0 || mime.indexOf("html") >= 0) && content != null && content.indexOf("img") >= 0) {
			            	// 按照IMG的标签进行匹配，把图片的很多信息读出来
			            	docFile = getImgBlob(content);
			            	if(docFile != null && docFile.exists()) {
			            		file = docFile;
			            		break;
			            	}
			            }
		        	}
		        }
	        }
		}
		
		return file;
	}
	
	// 获取HTML文件中的文件内容按照其中的文件编码设置读取
	private String getDocumentContent(BlobRecord blobRecord, String mime) {
		// Reads the whole file as text using the charset from the mime type, or the platform
		// default when none is given. An unsupported charset produces no reader, so null is
		// returned.
		File file = blobRecord.getFile();
		if(file == null || !file.exists() || !file.isFile()) {
			return null;
		}
		String str = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			StringBuilder error = new StringBuilder();
    		error.append("FileNotFoundException when construct FileInputStream[");
    		error.append(file.getAbsolutePath());
    		error.append("] - ");
    		if(e != null) {
    			error.append(e.getMessage());
    		}
			backgroundMessage(4, error.toString(), 1);
		}
		if(fis != null) {
			String charset = DataUtility.GetMimeCharacterEncoding(mime);
			InputStreamReader isr = null;
            if(charset != null){
            	try {
            		isr = new InputStreamReader(fis, charset);
				} catch (UnsupportedEncodingException e) {
					StringBuilder error = new StringBuilder();
		    		error.append("UnsupportedEncodingException when construct InputStreamReader[");
		    		error.append(file.getAbsolutePath());
		    		error.append(", charset=").append(charset);
		    		error.append("] - ");
		    		if(e != null) {
		    			error.append(e.getMessage());
		    		}
					foregroundMessage(error.toString());
				}
            }else{
            	isr = new InputStreamReader(fis);
            }
            if(isr != null) {
            	StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(isr);
                char[] cbuf = new char[8192];
                int available = 0;
                // Reads in chunks of 8192 characters until read returns 0 or less, which for a
                // BufferedReader means end of stream.
                do {
                    try {
						available = br.read(cbuf);
					} catch (IOException e) {
	                	StringBuilder error = new StringBuilder();
			    		error.append("IOException when read bytes from file[");
			    		error.append(file.getAbsolutePath());
			    		error.append("] - ");
			    		if(e != null) {
			    			error.append(e.getMessage());
			    		}
						foregroundMessage(error.toString());
					}
                    if (available > 0)
                        sb.append(new String(cbuf, 0, available));
                } while (available > 0);
                str = sb.toString();
            }
            try {
				fis.close();
			} catch (IOException e) {
				StringBuilder error = new StringBuilder();
	    		error.append("IOException when close FileInputStream[");
	    		error.append(file.getAbsolutePath());
	    		error.append("] - ");
	    		if(e != null) {
	    			error.append(e.getMessage());
	    		}
				backgroundMessage(4, error.toString(), 1);
			}
		}
		return str;
	}
	
    // 根据其中的IMG标签中的属性来获取Base64编码的信息，然后解码到一个文件中。
	private File getImgBlob(String content) {
		// Takes the first img src, strips single quotes, and splits out the base64 payload and the
		// image type. For example, src data:image/png;base64,<data> gives type "png" and payload
		// <data>.
		File file = null;
        String srcstr = null;
        List<String> imgList = match(content, "img", "src");
        if(imgList != null && imgList.size() > 0 && imgList.get(0) != null) {
            srcstr = imgList.get(0);
            srcstr = srcstr.replaceAll("'", "");
        }
        if(srcstr != null && srcstr.length() > 0) {
            String base64ImgData = null;
            String imgtype = null;// jpg、gif、png
            if(srcstr.indexOf("base64") >= 0){
                String reg = "base64,";
                base64ImgData = srcstr.substring(srcstr.indexOf(reg) + reg.length());
            }
            // The type is the text between "data:image/" and the next ";". Without a ";" after it,
            // finish is -1, the type stays null and no file is written.
            if(srcstr.indexOf("data:image/") >= 0){
            	String extstart = "data:image/";
            	String extend = ";";
                int begin = srcstr.indexOf(extstart) + extstart.length();
                int finish = srcstr.indexOf(extend, begin);
                if(finish >= begin) {
                    imgtype = srcstr.substring(begin, finish);
                }
            }
            if(base64ImgData != null && imgtype != null) {
            	file = convertBase64DataToImage(base64ImgData, imgtype);
            }
        }
		return file;
	}
	
    /**
     * Returns every captured attribute value, in document order. It returns an empty list, never
     * null, when nothing matches.
     */
    private List<String> match(String source, String element, String attr){
        List<String> result = new ArrayList<String>();
        // The optional quote class holds the double quote and the character ‘. The lazy capture
        // stops at such a quote, or directly before, where whitespace follows; the rest of the tag
        // up to ">" is consumed.
        String reg = "<" + element + "[^<>]*?\\s" + attr + "=[\\‘\"]?(.*?)[\\‘\"]?\\s.*?>";
        Matcher m = Pattern.compile(reg).matcher(source);
        while(m.find()){
            String r = m.group(1);
            result.add(r);
        }
        return result;
    }

    /**
     * Decodes the payload into "Subject.<type>" in the private host directory. Each call
     * overwrites the same file for a given type.
     */
    public File convertBase64DataToImage(String base64ImgData, String imgtype) {
		File home = getHost().getPrivateHostDir();
		if(home == null) {
			return null;
		}
        // A type containing "/" or "\" is rejected so the file name cannot leave the host
        // directory.
        if(imgtype == null || imgtype.indexOf('/') >= 0 || imgtype.indexOf('\\') >= 0) {
        	return null;
        }
        File file = new File(home, "Subject." + imgtype);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
			StringBuilder error = new StringBuilder();
    		error.append("FileNotFoundException when construct FileOutputStream[");
    		error.append(file.getAbsolutePath());
    		error.append("] - ");
    		if(e != null) {
    			error.append(e.getMessage());
    		}
			backgroundMessage(4, error.toString(), 1);
        }
        if(os != null) {
	        try {
	        	// An empty decode result writes nothing, yet the File is still returned.
	        	// getDocumentFile therefore checks exists() before using it.
	        	byte[] bs = Base64.decodeBase64(base64ImgData);
	        	if(bs != null && bs.length > 0) {
	        		os.write(bs);
	            	os.flush();
	        	}
	        } catch (IOException e) {
				StringBuilder error = new StringBuilder();
	    		error.append("IOException when decode bytes from BASE64Decoder[");
	    		error.append(base64ImgData);
	    		error.append("] - ");
	    		if(e != null) {
	    			error.append(e.getMessage());
	    		}
				foregroundMessage(error.toString());
	        }
	        try {
	            os.close();
			} catch (IOException e) {
				StringBuilder error = new StringBuilder();
	    		error.append("IOException when close FileOutputStream[");
	    		error.append(file.getAbsolutePath());
	    		error.append("] - ");
	    		if(e != null) {
	    			error.append(e.getMessage());
	    		}
				backgroundMessage(4, error.toString(), 1);
			}
        }
        return file;
    }
	

	/**
	 * Copies the loaded subject into the group given by group_id, then copies its documents. If
	 * copying the documents fails, the new subject is removed again.
	 */
	public boolean shareToGroup() {
		Subject subject = getSubject(getObjectInfo());
        if(subject == null) {
        	foregroundMessage(getLocaleObjectString("message.error.infoNotFound"));
        	return false;
        }
        long groupId = DataUtility.StringToLong(getParameterValue("group_id"));
        if(groupId == 0) {
        	foregroundMessage(getLocaleObjectString("message.error.groupIsNull"));
        	return false;
        }
        // Sharing to the subject's own group is refused. For example, a subject in group 5 with
        // group_id 5 shows the shareToSelf message.
        if(groupId == subject.getGroupId()) {
        	foregroundMessage(getLocaleObjectString("message.error.shareToSelf"));
        	return false;
        }
        boolean flag = false;
        // Zero means the copy was not created, in which case nothing is removed and false is
        // returned.
        long newId = shareSubject(groupId, subject);
        if(newId != 0) {
            flag = shareDocuments(newId, subject);
            if(!flag) {
            	removeSubject(newId);
            }
        }
		return flag;
	}
	
	/**
	 * Copies the listed subject fields into the parameters of a new SubjectOp with the add
	 * command. Because that op's addInfo is this class's override, the target group's count is
	 * refreshed and emails are sent for the copy.
	 */
	private long shareSubject(long groupId, Subject subject) {
		StringHash params = new StringHash();
		params.put("group_id", groupId);
		params.put("subject_name", subject.getName());
		params.put("subject_type", subject.getType());
		params.put("subject_tags", subject.getTags());
		params.put("subject_catalog", subject.getCatalog());
		params.put("subject_author", subject.getAuthor());
		params.put("subject_start", subject.getStart());
		params.put("subject_end", subject.getEnd());
		params.put("subject_listen", subject.getListen());
		params.put("subject_speak", subject.getSpeak());
		params.put("subject_status", subject.getStatus());
		params.put("subject_keywords", subject.getKeywords());
		params.put("subject_summary", subject.getSummary());

		SubjectOp subjectOp = new SubjectOp(getHost());
		subjectOp.setListener(getListener());
		subjectOp.setParameters(params);
		subjectOp.setCommand("add");
		return subjectOp.addInfo(params);
	}
	
	/**
	 * Copies only documents with doc_status 1, 20 per page, and stops at the first document that
	 * fails. A subject with no such documents counts as success.
	 */
	private boolean shareDocuments(long newId, Subject subject) {
        TObject docObject = getHost().getObject("Document");
        if(docObject == null){
        	foregroundMessage(getFieldErrorString("Document", getLocaleObjectString("message.error.objectNotFound")));
            return false;
        }
        boolean flag = true;
        Condition condition = new Condition();
        condition.add("doc_subject", subject.getId());
        condition.add("doc_status", 1L);
        int count = 20;
        condition.setCount(count);
        Object[] obs = null;
        int skip = 0;
        do{
        	condition.setSkip(skip);
            obs = getHost().search(docObject, condition);
            if(obs != null && obs.length > 0){
            	int length = obs.length;
                for (int i = 0; i < length && flag; i++){
                    if(obs[i] != null){
                		Document doc = new Document((StringHash)obs[i]);
                		flag = shareDocument(newId, doc, docObject);
                    }
                }
                // skip advances by the page length; the loop continues while every copy succeeds
                // and pages come back full.
                skip += length;
            }
        }while(flag && obs != null && obs.length == count);
        return flag;
	}

	/**
	 * Documents whose blob record is not full are skipped and count as success. For the others,
	 * the record is added first and then the file is streamed into it.
	 */
	private boolean shareDocument(long subjectId, Document document, TObject docObject) {
		BlobRecord blobRecord = getHost().getBlobRecord(docObject, document.getId(), document.getInfo());
        if(blobRecord != null && blobRecord.isFull()){
			DocumentOp documentOp = new DocumentOp(getHost());
			documentOp.setListener(getListener());
			StringHash params = new StringHash();
			params.put("subject_id", subjectId);
			params.put("doc_name", document.getName());
			params.put("doc_keywords", document.getKeywords());
			params.put("doc_summary", document.getSummary());
			params.put("doc_author", document.getAuthor());
			params.put("doc_status", document.getStatus());
			documentOp.setParameters(params);
			documentOp.setCommand("add");
			long docId = documentOp.addInfo(params);
			if(docId != 0){
				File file = blobRecord.getFile();
				if(file == null){
					return false;
				}
		        // The File is re-created from its absolute path before the existence check. A
		        // missing file returns false after the new document record has already been added.
		        file = new File(file.getAbsolutePath());  
		        if(!file.exists()){  
		            return false;
		        }
		        BufferedInputStream bis = null;
		        try {
					bis = new BufferedInputStream(new FileInputStream(file));
				} catch (IOException e) {
	            	StringBuilder error = new StringBuilder();
	    			error.append("IOException when construct FileInputStream at share document![");
	    			error.append(file.getAbsolutePath());
	    			error.append("] - ");
	    			if(e != null) {
	    				error.append(e.getMessage());
	    			}
	                backgroundMessage(4, error.toString(), 1);
				}
		        if(bis != null){
		        	// The blob name is taken from the name property of the source document's mime
		        	// value.
		        	String fileName = DataUtility.GetMimeProperty(document.getMime(), "name");
		        	params.put("doc_blob", fileName);
					documentOp.setParameters(params);
					boolean flag = documentOp.setContent(bis, true);
			        try {
						bis.close();
					} catch (IOException e) {
		            	StringBuilder error = new StringBuilder();
		    			error.append("IOException when close BufferedInputStream at share document![");
		    			error.append(file.getAbsolutePath());
		    			error.append("] - ");
		    			if(e != null) {
		    				error.append(e.getMessage());
		    			}
		                backgroundMessage(4, error.toString(), 1);
					}
		            return flag;
		        }
			}
			return false;
        }
        return true;
	}

	/**
	 * Runs the remove command through a fresh SubjectOp on the same host, addressed only by the
	 * subject_id parameter.
	 */
	private boolean removeSubject(long subjectId) {
		StringHash params = new StringHash();
		params.put("subject_id", subjectId);
		SubjectOp subjectOp = new SubjectOp(getHost());
		subjectOp.setParameters(params);
		subjectOp.setCommand("remove");
		return subjectOp.removeInfo();
	}
	
	// 查看“我的主题”时，获取对应的user_id参数中的用户的信息
	private User getSubjectUser() {
		// Resolves user_id once. When no user is found for that id, the current user is used
		// instead, and the result is kept in the field for later calls.
		if(subjectUser == null) {
			long uid = DataUtility.StringToLong(getParameterValue("user_id"));
			subjectUser = User.GetUser(getHost(), uid);
			if(subjectUser == null) {
				// 若没有指定用户则默认为本人的主题
				subjectUser = getUser();
			}
		}
		return subjectUser;
	}
	
}
