/*
 * Manages FlowMissive records: each missive moves through the steps of a DocFlow and is paired
 * with a Subject that holds its name, tags, content and replies. Adding runs checkMissiveInfo,
 * creates the subject through SubjectOp, then adds the record through the base class, and removes
 * the subject again if that add fails. The checkInfo override fills the flow, step, holder, code
 * and danwei fields before the base validation runs. Rights, list filters and form fields depend
 * on the user, the group_id parameter, the user's joined groups and the DocFlow store-user test,
 * each looked up once and cached in fields. Send-tag member lists are kept in a text file in the
 * host home directory, and getStatistic builds a grid of counts or sums over two request-chosen
 * fields.
 */
package com.cybefen.flow;

import com.cybefen.group.Group;
import com.cybefen.group.Member;
import com.cybefen.subject.ReplyOp;
import com.cybefen.subject.Subject;
import com.cybefen.subject.SubjectOp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.tekinfo.database.Condition;
import net.tekinfo.object.AutoValue;
import net.tekinfo.object.BlobRecord;
import net.tekinfo.object.EnumValue;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.ShowFormat;
import net.tekinfo.object.Statistic;
import net.tekinfo.object.TObject;
import net.tekinfo.object.TimeGroup;
import net.tekinfo.object.Unit;
import net.tekinfo.object.ValueStructure;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class FlowMissiveOp extends ObjectOp {
	public static final String COMMAND_SEND="send";
	public static final String COMMAND_PATH="path";
	public static final String FIELD_FLOW="missive_flow";
	
	public static final String PARA_CHECKING="checking";
	public static final String PARA_WAITING="waiting";
	public static final String PARA_GROUP_FIELD="group-field";
	public static final String PARA_REPORT_FIELD="report-field";
	public static final String PARA_STAT_FIELD="statistic-field";
	public static final String PARA_REPORT_TOTAL="report-total";
	public static final String PARA_GROUP_TOTAL="group-total";
	public static final String PARA_REPORT_PERCENT="report-percent";
	public static final String PARA_TIME_MODE="time-mode";
	/**
	 * Time-mode codes compared with TimeGroup.getTimeMode() in getStatistic and getGroupValues;
	 * they choose the bucket format "yyyy", "yyyy-MM" or "yyyy-MM-dd". Any other positive mode
	 * still creates a TimeGroup but produces no date buckets.
	 */
	public static int TIMEMODE_YEAR=40;
	public static int TIMEMODE_MONTH=36;
	public static int TIMEMODE_DAY=33;
	public static final String PARA_TIME_START="time-start";
	public static final String PARA_TIME_END="time-end";
	
	public static final String FIELD_GROUP_ID="group_id";
	public static final String FIELD_MEMBER_ID="member_id";
	public static final String FIELD_MEMBER_NAME="member_name";
	
	/**
	 * Name of the file in the host home directory that holds one SendTag per line, in the format
	 * parsed by StringToSendTag and written by SendTagToString.
	 */
	private static final String FILE_SEND_TAGS_USERS="sendTagsUsers.txt";
	
	/**
	 * Cached subject id. 0 means not resolved yet, so getSubjectId keeps retrying the parameters
	 * and then the missive record until it finds a nonzero value.
	 */
	long subjectId;
	Subject subject;
	
	/**
	 * Cached group_id parameter. 0 means no group was chosen, and the list filters and rights then
	 * fall back to all of the user's joined groups.
	 */
	long groupId;
	Group group;
	/**
	 * Set on the first successful lookup in getJoinGroups. It stays null when the user has no
	 * groups, so that lookup is repeated on every call.
	 */
	private Group[] joinGroups;
	/**
	 * Tri-state cache for isStoreUser: -1 not checked yet, 0 not a store user, 1 store user.
	 */
	private int storeUserType=-1;
	
	/**
	 * Statistics settings read lazily from request parameters. They are filled once per op
	 * instance and not reset if the parameters change afterwards.
	 */
	private ValueStructure[] groupValues;
	private ValueStructure[] reportValues;
	private String groupField;
	private String reportField;
	private String statisticField;
	private TimeGroup timeGroup;
	
	public FlowMissiveOp(Host host){
		super(host);
	}
	
	public FlowMissiveOp(String tokenCode,String clientIp,MessageListener listener){
		super(tokenCode,clientIp,listener);
	}
	
	public FlowMissiveOp(String tokenCode,String clientIp,StringHash parameters,MessageListener listener){
		super(tokenCode,clientIp,parameters,listener);
	}
	
	/**
	 * Rights for one existing missive depend on the command. For "send", auditors get 255 and
	 * other users get 0x88 when haveSendRight passes. For "path", auditors get 255 and other users
	 * get 8 when havePathRight passes. Any other command uses the missive's own right for this
	 * host. An empty command or a user that is not normal gets 0.
	 */
	protected int _getIdRight(){
		int right=0;
		FlowMissive missive=new FlowMissive(getObjectInfo());
		if(missive!=null){
			String commandName=getCommandName();
			if(commandName!=null && !commandName.isEmpty()){
				User user=getUser();
				if(user!=null && user.isNormalUser(getHost())){
					if(commandName.equals(COMMAND_SEND)){
						if(user.isAuditorRole())
							right=255;
						else{
							boolean flag=haveSendRight(missive,user);
							if(flag)
								right|=0x88;
						}
					}else if(commandName.equals(COMMAND_PATH)){
						if(user.isAuditorRole())
							right=255;
						else{
							boolean flag=havePathRight(missive);
							if(flag)
								right|=8;
						}
					}else
						right=missive.getRight(getHost());
				}
			}
		}
		return right;
	}
	
	/**
	 * Send permission requires that the missive's right bitmask for this host passes
	 * Right.IsCanAdmin. The user argument plays no part in the decision.
	 */
	private boolean haveSendRight(FlowMissive missive,User user){
		int right=missive.getRight(getHost());
		if(Right.IsCanAdmin(right))
			return true;
		return false;
	}
	
	/**
	 * Path permission depends on who currently holds the missive. A current id of 0 (as written by
	 * store()) gives false. If the holder is the owner group, the missive's owner member must be
	 * normal; if it is the store group, the store member must be normal. A holder that matches
	 * neither group also gives false.
	 */
	private boolean havePathRight(FlowMissive missive){
		long currentId=missive.getCurrentId();
		if(currentId!=0L){
			if(currentId==missive.getOwnerGroupId()){
				Member currentMember=missive.getOwnerMember(getHost());
				if(currentMember!=null && currentMember.isNormalMember())
					return true;
			}else if(currentId==missive.getStoreId()){
				Member storeMember=missive.getStoreMember(getHost());
				if(storeMember!=null && storeMember.isNormalMember())
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Preset values for a new-record form: the owner comes from the group_id parameter. The next
	 * missive code is proposed from the missive_tags parameter, and no code key is set when
	 * getInitCode cannot derive one.
	 */
	public StringHash getInitInfo(){
		StringHash info=super.getInitInfo();
		if(info!=null){
			info.put("missive_owner",getGroupId());
			String tags=getParameterValue("missive_tags");
			String code=getInitCode(tags);
			if(code!=null)
				info.put("missive_code",code);
		}
		return info;
	}
	
	/**
	 * Returns the tag_name of the first default-object SubjectTag row the search yields. No order
	 * or type filter is set, so which row comes first is up to the backend.
	 */
	private String getFirstMissiveTag(){
		TObject tagObject=getHost().getObject("SubjectTag");
		if(tagObject==null)
			return null;
		Condition condition=new Condition();
		condition.add("tag_object","default");
		condition.setSelect("tag_name");
		condition.setCount(1);
		String tag=null;
		Object[] obs=getHost().search(tagObject,condition);
		if(obs!=null && obs.length>0 && obs[0]!=null){
			StringHash info=(StringHash)obs[0];
			tag=info.get("tag_name");
		}
		return tag;
	}
	
	/**
	 * Finds the first default-object tag whose name starts with the name of one of the user's
	 * joined groups. For groups named "Sales" and "HR" the clause is tag_name LIKE 'Sales%' OR
	 * tag_name LIKE 'HR%'. Returns null without searching when no joined group has a name. The
	 * type argument is not used.
	 */
	private String getMySubjectTag(int type){
		TObject tagObject=getHost().getObject("SubjectTag");
		if(tagObject==null)
			return null;
		StringBuilder sql=new StringBuilder();
		Group[] joinGroups=getJoinGroups();
		if(joinGroups!=null && joinGroups.length>0){
			boolean or=false;
			for(int i=0;i<joinGroups.length;i++){
				if(joinGroups[i]!=null){
					String groupName=joinGroups[i].getName();
					if(groupName!=null && !groupName.isEmpty()){
						if(or)
							sql.append(" OR ");
						else
							or=true;
						sql.append("tag_name").append(" LIKE ");
						sql.append('\'');
						sql.append(Condition.GetLikeValue(groupName,getHost()));
						sql.append("%");
						sql.append('\'');
					}
				}
			}
		}
		if(sql.length()<=0)
			return null;
		Condition condition=new Condition();
		condition.add("tag_object","default");
		condition.addCommand(sql.toString());
		condition.setSelect("tag_name");
		condition.setCount(1);
		String tag=null;
		Object[] obs=getHost().search(tagObject,condition);
		if(obs!=null && obs.length>0 && obs[0]!=null){
			StringHash info=(StringHash)obs[0];
			tag=info.get("tag_name");
		}
		return tag;
	}
	
	/**
	 * Proposes the next code in two searches. First it takes the newest missive (by createTime)
	 * whose tags end with the tag, with or without a trailing ';'. Then, with that code's
	 * non-digit prefix as base, it finds the highest code of the same length in the chosen year.
	 * Example: newest "HR-015" gives base "HR-". The highest match "HR-042" gives 42+1 and suffix
	 * width 3. The result is null when no missive carries the tag.
	 */
	private String getInitCode(String tag){
		if(tag==null)
			return null;
		Condition condition=new Condition();
		StringBuilder sql=new StringBuilder();
		String likeTag=Condition.GetLikeValue(tag,getHost());
		// Matches tags lists where the tag is the last entry: '%tag' covers "A;tag" and '%tag;'
		// covers "A;tag;".
		sql.append("missive_tags").append(" LIKE ");
		sql.append('\'');
		sql.append("%").append(likeTag);
		sql.append('\'');
		sql.append(" OR ");
		sql.append("missive_tags").append(" LIKE ");
		sql.append('\'');
		sql.append("%").append(likeTag).append(";");
		sql.append('\'');
		condition.addCommand(sql.toString());
		condition.setCount(1);
		condition.setOrder("createTime");
		condition.setDesc(true);
		Object[] obs=getHost().search(getObject(),condition);
		if(obs!=null && obs.length>0 && obs[0]!=null){
			String oldCode=((StringHash)obs[0]).get("missive_code");
			String base=getBase(oldCode);
			if(base==null)
				base="";
			condition=new Condition();
			// Only codes starting with the same base are candidates.
			condition.add("missive_code",Condition.GetLikeValue(base,getHost())+"%",9);
			StringBuilder codeSQL=new StringBuilder();
			// Requiring the same length as the sample code makes the descending string order on
			// missive_code agree with numeric order of the digit suffix. For example, "HR-100"
			// sorts after "HR-099".
			codeSQL.append("len(").append("missive_code").append(")");
			codeSQL.append("=").append(oldCode.length());
			condition.addCommand(codeSQL.toString());
			// The year comes from the missive_year parameter, falling back to the current calendar
			// year when that parameter is missing or not positive.
			int year=DataUtility.StringToInt(getParameterValue("missive_year"));
			if(year<=0)
				year=Calendar.getInstance().get(Calendar.YEAR);
			condition.add("missive_year",year);
			condition.setCount(1);
			condition.setOrder("missive_code");
			condition.setDesc(true);
			int baseLen=base.length();
			obs=getHost().search(getObject(),condition);
			if(obs!=null && obs.length>0 && obs[0]!=null){
				oldCode=((StringHash)obs[0]).get("missive_code");
				int oldLen=oldCode.length();
				if(oldCode!=null && oldLen>baseLen){
					long num=DataUtility.StringToLong(oldCode.substring(base.length()));
					return base+DataUtility.LongToString(num+1L,oldLen-baseLen);
				}
			}else{
				// No code exists yet for this year. If missive_code has an AutoValue definition,
				// numbering restarts at 1 with the sample code's suffix width. Otherwise the
				// method returns null.
				AutoValue autoValue=getObject().getAutoValue("missive_code");
				if(autoValue!=null)
					return base+DataUtility.LongToString(1L,oldCode.length()-baseLen);
			}
		}
		return null;
	}
	
	/**
	 * Strips trailing digits to get the code prefix: "HR-015" gives "HR-". A code made only of
	 * digits has no prefix. If it starts with the current or the previous year number, the current
	 * year number becomes the base, so numbering moves to the new year's prefix. Otherwise the
	 * result is null. Null or empty input also gives null.
	 */
	private String getBase(String code){
		if(code==null || code.isEmpty())
			return null;
		String base=null;
		int i;
		for(i=code.length()-1;i>=0;i--){
			char ch=code.charAt(i);
			if(ch<'0' || ch>'9')
				break;
		}
		if(i>=0)
			base=code.substring(0,i+1);
		else{
			int year=Calendar.getInstance().get(Calendar.YEAR);
			if(code.startsWith(year+"") || code.startsWith((year-1)+""))
				base=year+"";
		}
		return base;
	}
	
	/**
	 * Class-level rights. A normal user with at least one joined group gets 3. Bit 4 is added when
	 * the chosen group is normal and the user is a normal member of it, or when no normal group is
	 * chosen at all. Store users also get 0x80. Everyone else gets 0.
	 */
	protected int _getRight(){
		int right=0;
		User user=getUser();
		if(user!=null && user.isNormalUser(getHost())){
			Group[] joinGroups=getJoinGroups();
			if(joinGroups!=null && joinGroups.length>0){
				right|=3;
				Group group=getGroup();
				if(group!=null && group.isNormalGroup()){
					Member member=Member.GetMember(getHost(),user.getId(),getGroupId());
					if(member!=null && member.isNormalMember())
						right|=4;
				}else
					right|=4;
				if(isStoreUser())
					right|=0x80;
			}
		}
		return right;
	}
	
	/**
	 * Validates and completes a missive before the base checkInfo runs. On add it takes the flow
	 * from missive_flow, sets the store, path, first step, owner, default holder and user, and
	 * aborts with a message if the flow or its first step is missing. Then the code and year are
	 * checked for uniqueness, missive_time is refreshed when the holder changes, and the danwei
	 * fields are derived. A null return at any stage stops the save.
	 */
	protected StringHash checkInfo(StringHash originInfo,StringHash checkInfo,boolean isAdd){
		if(checkInfo==null)
			return null;
		// Every add and edit stores missive_type as 128 here, whatever value arrived in checkInfo.
		checkInfo.put("missive_type",128);
		if(isAdd){
			// getInfoValue reads the field from checkInfo and falls back to originInfo, so an edit
			// that omits a field still sees the stored value.
			long flowId=DataUtility.StringToLong(getInfoValue(FlowMissiveOp.FIELD_FLOW,checkInfo,new StringHash[]{originInfo}));
			DocFlow flow=DocFlow.GetFlow(getHost(),flowId);
			FlowStep step=null;
			if(flow!=null){
				checkInfo.put("missive_store",flow.getStoreId());
				// Step number 1 supplies the owner group of a new missive. The missive starts with
				// the store group as its current holder unless a holder name was already supplied.
				step=flow.getStep(getHost(),1);
				checkPath(checkInfo,flow);
				if(step!=null){
					checkInfo.put("missive_step",step.getId());
					checkInfo.put("missive_owner",step.getGroupId());
					String currentName=checkInfo.get("missive_current_name");
					if(currentName==null || currentName.isEmpty()){
						checkInfo.put("missive_current",flow.getStoreId());
						Group group=flow.getStore(getHost());
						// When the flow has no store group, the op's chosen group gives the holder
						// name, but missive_current still holds the flow's store id.
						if(group==null)
							group=getGroup();
						if(group!=null)
							checkInfo.put("missive_current_name",group.getName());
					}
					User user=getUser();
					if(user!=null)
						checkInfo.put("missive_user",user.getId());
				}else{
					foregroundMessage(getLocaleObjectString("message.error.flow"));
					return null;
				}
			}else{
				foregroundMessage(getLocaleObjectString("message.error.flowIsNull"));
				return null;
			}
		}
		
		checkInfo=checkCode(originInfo,checkInfo,isAdd);
		if(checkInfo==null)
			return null;
		
		// missive_time marks when the missive reached its current holder. It is set on every add.
		// On edit it is set only if missive_current is present and differs from the stored value,
		// or if the holder stays the same but missive_current_users changes.
		boolean changeTime=false;
		if(isAdd)
			changeTime=true;
		else{
			String newCurrent=checkInfo.get("missive_current");
			String oldCurrent=originInfo.get("missive_current");
			if(newCurrent!=null){
				if(!newCurrent.equals(oldCurrent))
					changeTime=true;
				else{
					String newUsers=checkInfo.get("missive_current_users");
					String oldUsers=originInfo.get("missive_current_users");
					if(newUsers!=null && !newUsers.equals(oldUsers))
						changeTime=true;
				}
			}
		}
		if(changeTime)
			checkInfo.put("missive_time",getHost().currentTimeMillis());
		setDanwei(originInfo,checkInfo);
		
		// The base validation runs last, after all derived missive fields are in place. A null
		// result from it is passed through unchanged.
		checkInfo=super.checkInfo(originInfo,checkInfo,isAdd);
		if(checkInfo!=null){
			String commandName=getCommandName();
			if(commandName!=null){
				// For the send command the history remark reads like "<sendto>: <holder name>",
				// using the holder name after all checks.
				if(commandName.equals(COMMAND_SEND)){
					StringBuilder record=new StringBuilder();
					record.append(getLocaleObjectString("message.sendto"));
					record.append(": ");
					String currentName=checkInfo.get("missive_current_name");
					if(currentName!=null)
						record.append(currentName).append("\r\n");
					setRecordRemark(record.toString());
				}
			}
		}
		return checkInfo;
	}
	
	/**
	 * The code and year are both required. They are taken from checkInfo first, then from
	 * originInfo. Any other record with the same code and year makes the save fail with
	 * codeIsExist. On edit the record's own missive_id is also added to the count condition with
	 * operator 10. A missing code or year gives a localized "<property name>: notNull" message and
	 * null.
	 */
	private StringHash checkCode(StringHash originInfo,StringHash checkInfo,boolean isAdd){
		String code=getInfoValue("missive_code",checkInfo,new StringHash[]{originInfo});
		if(code!=null && !code.isEmpty()){
			int year=DataUtility.StringToInt(getInfoValue("missive_year",checkInfo,new StringHash[]{originInfo}));
			if(year>0){
				Condition condition=new Condition();
				condition.add("missive_code",code);
				condition.add("missive_year",year);
				if(!isAdd){
					long missiveId=DataUtility.StringToLong(getInfoValue("missive_id",checkInfo,new StringHash[]{originInfo}));
					condition.add("missive_id",missiveId,10);
				}
				int total=getHost().getTotalRecords(getObject(),condition);
				if(total>0){
					foregroundMessage(getLocaleObjectString("message.error.codeIsExist"));
					return null;
				}
			}else{
				StringBuilder error=new StringBuilder();
				if(getObject()!=null){
					Property property=getObject().getProperty("missive_year");
					if(property!=null)
						error.append(property.getLocaleName(getLocaleManager()));
					else
						error.append("missive_year");
				}else
					error.append("missive_year");
				error.append(": ");
				error.append(getLocaleObjectString("message.error.notNull"));
				error.append("\r\n");
				foregroundMessage(error.toString());
				return null;
			}
		}else{
			StringBuilder error=new StringBuilder();
			if(getObject()!=null){
				Property property=getObject().getProperty("missive_code");
				if(property!=null)
					error.append(property.getLocaleName(getLocaleManager()));
				else
					error.append("missive_code");
			}else
				error.append("missive_code");
			error.append(": ");
			error.append(getLocaleObjectString("message.error.notNull"));
			error.append("\r\n");
			foregroundMessage(error.toString());
			return null;
		}
		return checkInfo;
	}
	
	/**
	 * Builds a readable route from the flow's steps ordered by step_code, for example "Draft ->
	 * Review -> Sign". Blank step names are skipped. missive_path is left untouched when the flow
	 * has no steps or the FlowStep object is unknown.
	 */
	private void checkPath(StringHash checkInfo,DocFlow flow){
		TObject stepObject=getHost().getObject("FlowStep");
		if(stepObject==null)
			return;
		Condition condition=new Condition();
		condition.add("step_flow",flow.getId());
		condition.setOrder("step_code");
		condition.setSelect("step_name");
		Object[] obs=getHost().search(stepObject,condition);
		if(obs!=null && obs.length>0){
			StringBuilder path=new StringBuilder();
			boolean delim=false;
			for(int i=0;i<obs.length;i++){
				if(obs[i]!=null){
					String name=((StringHash)obs[i]).get("step_name");
					if(name!=null && !name.isEmpty()){
						if(delim)
							path.append(" -> ");
						else
							delim=true;
						path.append(name);
					}
				}
			}
			checkInfo.put("missive_path",path.toString());
		}
		return;
	}
	
	/**
	 * Derives missive_danwei and missive_nigaoren. If any of the missive's tags is a
	 * default-object tag of type 144 or 145, that tag name, minus a trailing copy of this object's
	 * locale name, becomes danwei, and nigaoren falls back to it. Otherwise danwei is the owner
	 * group's name and nigaoren is the creating user's name. An empty or missing nigaoren becomes
	 * danwei.
	 */
	private void setDanwei(StringHash originInfo,StringHash checkInfo){
		long ownerId=DataUtility.StringToLong(getInfoValue("missive_owner",checkInfo,new StringHash[]{originInfo}));
		long userId=DataUtility.StringToLong(getInfoValue("missive_user",checkInfo,new StringHash[]{originInfo}));
		String danwei=null;
		String nigaoren=null;
		String tags=getInfoValue("missive_tags",checkInfo,new StringHash[]{originInfo});
		String[] array=DataUtility.StringToArray(tags,";");
		if(array!=null && array.length>0){
			TObject tagObject=getHost().getObject("SubjectTag");
			if(tagObject!=null){
				Condition condition=new Condition();
				Vector<String> names=new Vector<String>();
				StringBuilder sql=new StringBuilder();
				// tag_type is compared with the quoted strings '144' and '145' inside the SQL
				// text.
				sql.append("tag_object").append("='").append("default").append("'");
				sql.append(" AND ");
				sql.append('(');
				sql.append("tag_type").append("='").append(144).append("'");
				sql.append(" OR ");
				sql.append("tag_type").append("='").append(145).append("'");
				sql.append(')');
				sql.append(" AND ");
				sql.append('(');
				boolean or=false;
				for(int i=0;i<array.length;i++){
					if(array[i]!=null && !array[i].isEmpty()){
						if(or)
							sql.append(" OR ");
						else
							or=true;
						// tag names are bound as values, not written into the SQL text
						sql.append("tag_name").append("=?");
						names.add(array[i]);
					}
				}
				sql.append(')');
				condition.addCommand(sql.toString(),names);
				condition.setCount(1);
				Object[] obs=getHost().search(tagObject,condition);
				if(obs!=null && obs.length>0 && obs[0]!=null){
					String gw=getObject().getLocaleName(getLocaleManager());
					danwei=((StringHash)obs[0]).get("tag_name");
					// Example: with locale name "Notice", a tag "FinanceNotice" yields danwei
					// "Finance".
					if(danwei!=null && danwei.endsWith(gw))
						danwei=danwei.substring(0,danwei.length()-gw.length());
					// The empty string makes the creator lookup below skip, so nigaoren ends up
					// equal to danwei.
					nigaoren="";
				}
			}
		}
		if(danwei==null){
			Group group=Group.GetGroup(getHost(),ownerId);
			if(group!=null)
				danwei=group.getName();
		}
		if(nigaoren==null){
			User createUser=User.GetUser(getHost(),userId);
			if(createUser!=null)
				nigaoren=createUser.getName();
		}
		checkInfo.put("missive_danwei",danwei);
		if(nigaoren==null || nigaoren.isEmpty())
			nigaoren=danwei;
		checkInfo.put("missive_nigaoren",nigaoren);
	}
	
	/**
	 * Creates the linked subject first so its id can be stored in missive_subject before the
	 * record add. If the record add returns 0, the new subject is removed through a SubjectOp
	 * "remove" command. A successful add also posts any reply_remark as the first reply. Returns 0
	 * without adding anything when the subject cannot be created.
	 */
	public long addInfo(StringHash info){
		long id=0;
		Host host=getHost();
		if(host!=null && info!=null){
			info=checkMissiveInfo(info);
			long subjectId=addSubject(info);
			if(subjectId!=0){
				info.put("missive_subject",subjectId);
				id=super.addInfo(info);
				if(id!=0)
					setReply();
				else{
					SubjectOp subjectOp=new SubjectOp(host);
					StringHash params=new StringHash();
					params.put("subject_id",subjectId);
					subjectOp.setParameters(params);
					subjectOp.setCommand(subjectOp.getCommand("remove"));
					subjectOp.removeInfo();
				}
			}
		}
		return id;
	}
	
	/**
	 * Settles missive_type and missive_tags before the subject is created. A type of 0 becomes 128
	 * for store users and 129 for others, and is written back. The user's own group tag is looked
	 * up for every type except 128. That tag is prepended unless tags already contain it as a
	 * substring, so "HR" counts as present inside "HR-North".
	 */
	private StringHash checkMissiveInfo(StringHash info){
		if(info==null)
			return null;
		int type=DataUtility.StringToInt(info.get("missive_type"));
		String tags=info.get("missive_tags");
		String myTag=null;
		if(type!=0){
			if(type!=128)
				myTag=getMySubjectTag(type);
		}else{
			if(isStoreUser())
				type=128;
			else{
				type=129;
				myTag=getMySubjectTag(type);
			}
			info.put("missive_type",type);
		}
		if(tags==null)
			tags="";
		if(myTag!=null){
			if(!tags.contains(myTag))
				tags=myTag+";"+tags;
		}
		tags=checkMissiveTag(tags);
		info.put("missive_tags",tags);
		return info;
	}
	
	/**
	 * Makes sure the tag list contains at least one default-object tag of type "report". If none
	 * matches, the first default tag from getFirstMissiveTag is appended with ';' separators. For
	 * example, "A;" becomes "A;First;" and an empty list becomes ";First;". The appended tag is
	 * not checked for the report type.
	 */
	private String checkMissiveTag(String tags){
		boolean flag=false;
		if(tags!=null && !tags.isEmpty()){
			TObject tobject=getHost().getObject("SubjectTag");
			if(tobject!=null){
				Condition condition=new Condition();
				Vector<String> names=new Vector<String>();
				StringBuilder sql=new StringBuilder();
				boolean or=false;
				String[] array=DataUtility.StringToArray(tags,";");
				for(int i=0;i<array.length;i++){
					if(array[i]!=null){
						if(or)
							sql.append(" OR ");
						else
							or=true;
						sql.append("tag_name").append("=?");
						names.add(array[i]);
					}
				}
				condition.addCommand(sql.toString(),names);
				condition.add("tag_object","default");
				condition.add("tag_type","report");
				int total=getHost().getTotalRecords(tobject,condition);
				if(total>0)
					flag=true;
			}
		}
		if(!flag){
			String missiveTag=getFirstMissiveTag();
			if(missiveTag!=null && !missiveTag.isEmpty()){
				StringBuilder sb=new StringBuilder().append(tags);
				if(!tags.endsWith(";"))
					sb.append(";");
				sb.append(missiveTag).append(";");
				tags=sb.toString();
			}
		}
		return tags;
	}
	
	/**
	 * Builds and adds the linked subject of type "report", returning its id or 0. The missive name
	 * is required and fills both the subject name and summary. A missing user or owner only
	 * produces a message, and the subject is still added without that field. subject_date is
	 * filled only when that property declares a format.
	 */
	private long addSubject(StringHash info){
		SubjectOp subjectOp=new SubjectOp(getHost());
		subjectOp.setListener(getListener());
		TObject subjectObject=subjectOp.getObject();
		if(subjectObject==null)
			return 0;
		StringHash subjectInfo=new StringHash();
		String name=info.get("missive_name");
		if(name!=null){
			subjectInfo.put("subject_name",name);
			subjectInfo.put("subject_summary",name);
			subjectInfo.put("subject_type","report");
			String tags=info.get("missive_tags");
			if(tags!=null)
				subjectInfo.put("subject_tags",tags);
			User user=getUser();
			if(user!=null)
				subjectInfo.put("subject_author",user.getName());
			else
				foregroundMessage(getLocaleObjectString("message.resultMessage.error.unlogin"));
			String groupId=info.get("missive_owner");
			if(groupId!=null)
				subjectInfo.put("subject_group",groupId);
			else
				foregroundMessage(getLocaleObjectString("message.error.groupIsNull"));
			
			subjectInfo.put("subject_listen",4);
			subjectInfo.put("subject_speak",4);
			subjectInfo.put("subject_status",1);
			
			long now=getHost().currentTimeMillis();
			subjectInfo.put("subject_start",now);
			Property dateProperty=subjectObject.getProperty("subject_date");
			if(dateProperty!=null){
				String format=dateProperty.getFormat();
				if(format!=null && !format.isEmpty())
					subjectInfo.put("subject_date",DataUtility.LongToDateString(now,format));
			}
			subjectOp.setParameters(subjectInfo);
			subjectOp.setCommand(subjectOp.getCommand("add"));
			subjectInfo=subjectOp.getValidInfo(subjectInfo);
			return subjectOp.addInfo(subjectInfo);
		}else{
			StringBuilder msg=new StringBuilder();
			Property property=getObject().getProperty("missive_name");
			if(property!=null)
				msg.append(property.getLocaleName(getLocaleManager()));
			else
				msg.append("missive_name");
			msg.append(":").append(getLocaleObjectString("message.error.notNull"));
			foregroundMessage(msg.toString());
			return 0;
		}
	}
	
	/**
	 * Only the "edit" command renames and retags the linked subject before the record is saved.
	 * Other commands, such as send or path, save the record directly. After a successful save, any
	 * reply_remark parameter is posted as a reply.
	 */
	public boolean setInfo(StringHash info){
		boolean flag=false;
		Host host=getHost();
		if(host!=null && info!=null){
			String commandName=getCommandName();
			if(commandName!=null && commandName.equals("edit"))
				flag=setSubject(info);
			else
				flag=true;
			if(flag){
				flag=super.setInfo(info);
				if(flag)
					setReply();
			}
		}
		return flag;
	}
	
	/**
	 * Updates the subject of the currently loaded missive. Without object info no subject_id is
	 * passed to SubjectOp. A null missive_name fails with a localized notNull message and leaves
	 * both records unchanged.
	 */
	private boolean setSubject(StringHash info){
		SubjectOp subjectOp=new SubjectOp(getHost());
		subjectOp.setListener(getListener());
		StringHash param=new StringHash();
		StringHash objectInfo=getObjectInfo();
		if(objectInfo!=null){
			FlowMissive flow=new FlowMissive(objectInfo);
			param.put("subject_id",flow.getSubjectId());
		}
		subjectOp.setParameters(param);
		StringHash subjectInfo=new StringHash();
		String name=info.get("missive_name");
		if(name!=null){
			subjectInfo.put("subject_name",name);
			subjectInfo.put("subject_summary",name);
			String tags=info.get("missive_tags");
			if(tags!=null)
				subjectInfo.put("subject_tags",tags);
			subjectOp.setCommand(subjectOp.getCommand("edit"));
			return subjectOp.setInfo(subjectInfo);
		}else{
			StringBuilder msg=new StringBuilder();
			Property property=getObject().getProperty("missive_name");
			if(property!=null)
				msg.append(property.getLocaleName(getLocaleManager()));
			else
				msg.append("missive_name");
			msg.append(":").append(getLocaleObjectString("message.error.notNull"));
			foregroundMessage(msg.toString());
			return false;
		}
	}
	
	/**
	 * Missive content is stored on the linked subject. subject_id is added to getCopy() of this
	 * op's parameters, and the result is handed to a SubjectOp running the edit command. Returns
	 * false when no missive is loaded.
	 */
	public boolean setContent(InputStream inputStream,boolean over){
		SubjectOp subjectOp=new SubjectOp(getHost());
		subjectOp.setListener(getListener());
		boolean flag=false;
		StringHash objectInfo=getObjectInfo();
		if(objectInfo!=null){
			StringHash param=getParameters();
			if(param!=null)
				param=param.getCopy();
			else
				param=new StringHash();
			FlowMissive flow=new FlowMissive(objectInfo);
			param.put("subject_id",flow.getSubjectId());
			subjectOp.setParameters(param);
			subjectOp.setCommand(subjectOp.getCommand("edit"));
			flag=subjectOp.setContent(inputStream,over);
		}
		return flag;
	}
	
	/**
	 * Reads content from the linked subject, using the supplied row when present and otherwise
	 * loading the missive by id. Returns null when no missive is found.
	 */
	public BlobRecord[] getContent(long objectId,StringHash objectInfo){
		FlowMissive missive=null;
		if(objectInfo!=null)
			missive=new FlowMissive(objectInfo);
		else
			missive=FlowMissive.GetFlowMissive(getHost(),objectId);
		if(missive==null)
			return null;
		SubjectOp subjectOp=new SubjectOp(getHost());
		subjectOp.setListener(getListener());
		StringHash param=new StringHash();
		param.put("subject_id",missive.getSubjectId());
		subjectOp.setParameters(param);
		subjectOp.setCommand(subjectOp.getCommand("read"));
		return subjectOp.getContent();
	}
	
	/**
	 * Posts the reply_remark parameter as a reply on this missive's subject. Nothing is posted
	 * when it is missing or empty, or when ReplyOp returns no init info.
	 */
	private void setReply(){
		String content=getParameterValue("reply_remark");
		if(content!=null && !content.isEmpty()){
			ReplyOp replyOp=new ReplyOp(getHost());
			StringHash params=new StringHash();
			params.put("subject_id",getSubjectId());
			replyOp.setParameters(params);
			replyOp.setCommand("add");
			StringHash replyInfo=replyOp.getInitInfo();
			if(replyInfo!=null){
				replyInfo.put("reply_remark",content);
				replyOp.addInfo(replyInfo);
			}
		}
		return;
	}

	/**
	 * Builds the list filter. A user who is not normal is limited to missive_id 0. With "waiting",
	 * it lists missives whose current holder is the chosen group, or else any normal joined group,
	 * and whose current user list is empty or names this user. Otherwise it lists missives owned
	 * by the chosen group; with no group chosen it lists those owned, stored or held by any normal
	 * joined group. "checking" adds a missive_step clause with operator 10.
	 */
	public Condition getObjectCondition(TObject tobject,StringHash para){
		Condition condition=new Condition();
		if(condition!=null){
			User user=getUser();
			if(user!=null && user.isNormalUser(getHost())){
				boolean waiting=DataUtility.StringToBoolean(getParameterValue(PARA_WAITING));
				if(waiting){
					StringBuilder waitSQL=new StringBuilder();
					long groupId=getGroupId();
					if(groupId!=0L){
						waitSQL.append("missive_current").append("='").append(groupId).append("'");
						waitSQL.append(" AND ");
						waitSQL.append('(');
						waitSQL.append("missive_current_users").append(" IS NULL");
						waitSQL.append(" OR ");
						waitSQL.append("missive_current_users").append("=''");
						waitSQL.append(" OR ");
						// The pattern matches the user id only as a whole number: id 12 matches
						// "5,12,30" but not "112".
						waitSQL.append("missive_current_users").append(" REGEXP '(^|[^0-9])").append(user.getId()).append("([^0-9]|$)'");
						waitSQL.append(')');
					}else{
						Group[] joinGroups=getJoinGroups();
						if(joinGroups!=null && joinGroups.length>0){
							boolean or=false;
							for(Group g:joinGroups){
								if(g!=null && g.isNormalGroup()){
									if(or)
										waitSQL.append(" OR ");
									else
										or=true;
									waitSQL.append('(');
									waitSQL.append("missive_current").append("='").append(g.getId()).append("'");
									waitSQL.append(" AND ");
									waitSQL.append('(');
									waitSQL.append("missive_current_users").append(" IS NULL");
									waitSQL.append(" OR ");
									waitSQL.append("missive_current_users").append("=''");
									waitSQL.append(" OR ");
									waitSQL.append("missive_current_users").append(" REGEXP '(^|[^0-9])").append(user.getId()).append("([^0-9]|$)'");
									waitSQL.append(')');
									waitSQL.append(')');
								}
							}
							// When no joined group is normal, the clause falls back to
							// missive_id='0'.
							if(waitSQL.length()<=0)
								waitSQL.append("missive_id").append("='0'");
						}else
							waitSQL.append("missive_id").append("='0'");
					}
					condition.addCommand(waitSQL.toString());
				}else{
					long groupId=getGroupId();
					if(groupId!=0L)
						condition.add("missive_owner",groupId);
					else{
						StringBuilder sql=new StringBuilder();
						Group[] joinGroups=getJoinGroups();
						if(joinGroups!=null && joinGroups.length>0){
							boolean or=false;
							for(Group g:joinGroups){
								if(g!=null && g.isNormalGroup()){
									if(or)
										sql.append(" OR ");
									else
										or=true;
									sql.append("missive_owner").append("='").append(g.getId()).append("'");
									sql.append(" OR ");
									sql.append('(');
									sql.append("missive_store").append("='").append(g.getId()).append("'");
									sql.append(')');
									sql.append(" OR ");
									sql.append('(');
									sql.append("missive_current").append("='").append(g.getId()).append("'");
									sql.append(" AND ");
									sql.append('(');
									sql.append("missive_current_users").append(" IS NULL");
									sql.append(" OR ");
									sql.append("missive_current_users").append("=''");
									sql.append(" OR ");
									sql.append("missive_current_users").append(" REGEXP '(^|[^0-9])").append(user.getId()).append("([^0-9]|$)'");
									sql.append(')');
									sql.append(')');
								}
							}
							if(sql.length()<=0)
								sql.append("missive_id").append("='0'");
						}else
							sql.append("missive_id").append("='0'");
						condition.addCommand(sql.toString());
					}
					
					boolean checking=DataUtility.StringToBoolean(getParameterValue(PARA_CHECKING));
					if(checking)
						condition.add("missive_step",0L,10);
				}
			}else
				condition.add("missive_id",0L);
		}
		return condition;
	}
	
	/**
	 * Quick search on createTime accepts "month-day", using the missive_year parameter, or
	 * "year-month-day". It becomes a createTime range from the start to the end of that day,
	 * passing month-1 as the zero-based month. A missing year or month returns null without trying
	 * the base search. missive_current_name is handled by getCurrentNameSQL. Every other case
	 * falls back to the base class.
	 */
	protected String getQuickSearchCondition(Property property,String value){
		if(property==null)
			return null;
		String sql=null;
		String fieldName=property.getName();
		if(fieldName!=null){
			if(fieldName.equals("createTime")){
				String[] array=DataUtility.StringToArray(value,"-");
				if(array!=null){
					int year=0,month=0,day=0;
					if(array.length==2){
						year=DataUtility.StringToInt(getParameterValue("missive_year"));
						month=DataUtility.StringToInt(array[0]);
						day=DataUtility.StringToInt(array[1]);
					}else if(array.length==3){
						year=DataUtility.StringToInt(array[0]);
						month=DataUtility.StringToInt(array[1]);
						day=DataUtility.StringToInt(array[2]);
					}
					if(year>0 && month>0)
						sql="("+"createTime"+">='"+DataUtility.GetMinTimeInMillis(year,month-1,day)+"'"+" AND "
						+"createTime"+"<='"+DataUtility.GetMaxTimeInMillis(year,month-1,day)+"'"+")";
					else
						return null;
				}
			}else if(fieldName.equals("missive_current_name"))
				sql=getCurrentNameSQL(value);
		}
		if(sql==null)
			sql=super.getQuickSearchCondition(property,value);
		return sql;
	}
	
	/**
	 * Advanced search takes the missive_current_name value from the "search-missive_current_name"
	 * parameter. Every other field, or a value getCurrentNameSQL does not handle, goes to the base
	 * class.
	 */
	protected String getSearchCondition(Property property){
		if(property==null)
			return null;
		String sql=null;
		String fieldName=property.getName();
		if(fieldName!=null && fieldName.equals("missive_current_name")){
			String value=getParameterValue("search-"+fieldName);
			sql=getCurrentNameSQL(value);
		}
		if(sql==null)
			sql=super.getSearchCondition(property);
		return sql;
	}
	
	/**
	 * Typing any part of the localized store label searches for missives with no current holder
	 * name, which is how store() leaves them. Any other value returns null so the caller's default
	 * search applies.
	 */
	private String getCurrentNameSQL(String value){
		String storeMsg=getLocaleObjectString("message.store");
		if(storeMsg!=null && value!=null && !value.isEmpty() && storeMsg.contains(value)){
			StringBuilder sql=new StringBuilder();
			sql.append("missive_current_name").append(" IS NULL");
			sql.append(" OR ");
			sql.append("missive_current_name").append("=''");
			return sql.toString();
		}
		return null;
	}
	
	/**
	 * The subject id is read before the record is removed, because getSubjectId may have to load
	 * the missive record to find it. The subject is removed only when the missive removal succeeds
	 * and a subject id was found.
	 */
	public boolean removeInfo(){
		boolean flag=false;
		long subjectId=getSubjectId();
		flag=super.removeInfo();
		if(flag && subjectId!=0){
			StringHash subjectParams=new StringHash();
			subjectParams.put("subject_id",subjectId);
			SubjectOp subjectOp=new SubjectOp(getHost());
			subjectOp.setParameters(subjectParams);
			subjectOp.setCommand("remove");
			subjectOp.removeInfo();
		}
		return flag;
	}
	
	/**
	 * Asks the missive to store itself, then clears the routing fields: holder 0, holder users and
	 * name empty, step 0 and time 0. The empty holder name is what getFields shows as the store
	 * label and what getCurrentNameSQL searches for.
	 */
	public boolean store(){
		boolean flag=false;
		FlowMissive missive=getFlowMissive(getObjectInfo());
		if(missive!=null){
			flag=missive.store(getHost());
			if(flag){
				StringHash info=new StringHash();
				info.put("missive_current",0);
				info.put("missive_current_users","");
				info.put("missive_current_name","");
				info.put("missive_step",0L);
				info.put("missive_time",0L);
				flag=setHostInfo(getHost(),missive.getId(),info);
			}
		}
		return flag;
	}
	
	/**
	 * The result is cached in the inherited items field, so the adjustments only happen on the
	 * first call. For add and edit by users who are not store users, the type, tags and holder
	 * units are dropped (set to null) together with unnamed units, and missive_code is made
	 * read-only.
	 */
	public Unit[] getItemUnits(){
		if(items!=null)
			return items;
		items=super.getItemUnits();
		if(items!=null && items.length>0){
			String commandName=getCommandName();
			if(commandName!=null && (commandName.equals("add") || commandName.equals("edit"))){
				if(!isStoreUser()){
					for(int i=0;i<items.length;i++){
						if(items[i]!=null){
							String name=items[i].getName();
							if(name!=null){
								if(name.equals("missive_type") || name.equals("missive_tags")
									|| name.equals("missive_current") || name.equals("missive_current_name")
									|| name.equals("missive_current_users"))
									items[i]=null;
								else if(name.equals("missive_code") && !isStoreUser())
									items[i].setEditable(false);
							}else
								items[i]=null;
						}
					}
				}
			}
		}
		return items;
	}
	
	/**
	 * Before formatting, missive_flow is filled from the flow of the row's current step so the
	 * flow field can be shown. After formatting, users who are not auditors see a reduced set of
	 * missive_type options. Store users get every option except 129, and other users get only 129.
	 * createTime and the holder name are shortened for display.
	 */
	public Field[] getFields(TObject tobject,StringHash info,Unit[] items,boolean detail){
		if(info!=null){
			long stepId=DataUtility.StringToLong(info.get("missive_step"));
			FlowStep flowStep=FlowStep.GetStep(getHost(),stepId);
			if(flowStep!=null)
				info.put(FlowMissiveOp.FIELD_FLOW,flowStep.getFlowId());
		}
		Field[] fields=super.getFields(tobject,info,items,detail);
		if(fields!=null && fields.length>0){
			for(Field field:fields){
				if(field!=null){
					String fieldName=field.getName();
					if(fieldName!=null){
						if(fieldName.equals("missive_type")){
							User user=getUser();
							if(user==null || !user.isNormalUser(getHost()) || !user.isAuditorRole()){
								String[] selects=field.getSelects();
								// shows is read at the same index as selects, so the two arrays
								// are expected to be parallel.
								String[] shows=field.getShows();
								if(selects!=null && selects.length>0){
									ArrayList<String> selectArray=new ArrayList<String>();
									ArrayList<String> showArray=new ArrayList<String>();
									boolean store=isStoreUser();
									if(store){
										for(int k=0;k<selects.length;k++){
											int sel=DataUtility.StringToInt(selects[k]);
											if(sel!=129){
												selectArray.add(selects[k]);
												showArray.add(shows[k]);
											}
										}
									}else{
										for(int k=0;k<selects.length;k++){
											int sel=DataUtility.StringToInt(selects[k]);
											if(sel==129){
												selectArray.add(selects[k]);
												showArray.add(shows[k]);
												break;
											}
										}
									}
									field.setSelects(selectArray.toArray(new String[selectArray.size()]));
									field.setShows(showArray.toArray(new String[showArray.size()]));
								}
							}
						}else if(fieldName.equals("createTime")){
							String time=field.getShow();
							// A display value with '-' at index 4, such as "YYYY-MM-DD hh:mm",
							// loses its leading year and becomes "MM-DD hh:mm".
							if(time!=null && time.indexOf("-")==4)
								field.setShow(time.substring(5));
						}else if(fieldName.equals("missive_current_name")){
							String show=field.getShow();
							if(show!=null && !show.isEmpty()){
								int loc=show.indexOf("(");
								// A holder shown as "Outer(Inner)" is reduced to "Inner". An empty
								// holder name shows the localized store label instead.
								if(loc>0 && show.endsWith(")"))
									field.setShow(show.substring(loc+1,show.length()-1));
							}else
								field.setShow(getLocaleObjectString("message.store"));
						}
					}
				}
			}
			return fields;
		}
		return fields;
	}
	
	/**
	 * Resolves the missive id from the missive_id parameter first. If that is 0, the missive is
	 * found through its subject id, taken from the cached field or the parameters.
	 */
	public long getObjectId(){
		if(objectId==0){
			objectId=_getFlowMissiveId();
			if(objectId==0){
				long sid=subjectId;
				if(sid==0)
					sid=_getSubjectId();
				FlowMissive flowMissive=FlowMissive.GetSubjectMissive(getHost(),sid);
				if(flowMissive!=null)
					objectId=flowMissive.getId();
			}
		}
		return objectId;
	}
	
	/**
	 * Overwrites the cached objectId with the parameter value, which is 0 when the parameter is
	 * absent.
	 */
	private long _getFlowMissiveId(){
		objectId=DataUtility.StringToLong(getParameterValue("missive_id"));
		return objectId;
	}

	/**
	 * Takes the subject id from the missive_subject or subject_id parameter first. If both are 0,
	 * it loads the missive record and reads its subject id from there.
	 */
	protected long getSubjectId(){
		if(subjectId==0){
			subjectId=_getSubjectId();
			if(subjectId==0){
				long flowMissiveId=objectId;
				if(objectId==0)
					flowMissiveId=_getFlowMissiveId();
				FlowMissive flowMissive=FlowMissive.GetFlowMissive(getHost(),flowMissiveId);
				if(flowMissive!=null)
					subjectId=flowMissive.getSubjectId();
			}
		}
		return subjectId;
	}
	
	/**
	 * Reads missive_subject first and subject_id second, and only while the cached value is still
	 * 0.
	 */
	private long _getSubjectId(){
		if(subjectId==0){
			subjectId=DataUtility.StringToLong(getParameterValue("missive_subject"));
			if(subjectId==0)
				subjectId=DataUtility.StringToLong(getParameterValue("subject_id"));
		}
		return subjectId;
	}
	
	public Subject getSubject(){
		if(subject==null){
			subjectId=getSubjectId();
			if(subjectId!=0)
				subject=Subject.GetSubject(getHost(),subjectId);
		}
		return subject;
	}
	
	public String getObjectName(){
		return "FlowMissive";
	}
	
	public ObjectStructure getStructure(StringHash info){
		return getFlowMissive(info);
	}
	
	public FlowMissive getFlowMissive(StringHash info){
		if(info!=null)
			return new FlowMissive(info);
		return null;
	}

	/**
	 * Only a nonzero id stays cached, so a missing group_id parameter is read again on every call.
	 */
	public long getGroupId(){
		if(groupId==0){
			groupId=DataUtility.StringToLong(getParameterValue(FIELD_GROUP_ID));
		}
		return groupId;
	}
	
	public Group getGroup(){
		if(group==null)
			group=Group.GetGroup(getHost(),getGroupId());
		return group;
	}
	
	/**
	 * Loads the user's groups ordered by group_code. A null row leaves a null slot in the array,
	 * which callers skip.
	 */
	public Group[] getJoinGroups(){
		if(joinGroups==null){
			User user=getUser();
			if(user!=null){
				Object[] obs=Group.GetJoinGroups(getHost(),user.getId(),"group_code",false,0,0,null);
				if(obs!=null && obs.length>0){
					int length=obs.length;
					joinGroups=new Group[length];
					for(int i=0;i<length;i++){
						if(obs[i]!=null)
							joinGroups[i]=new Group((StringHash)obs[i]);
					}
				}
			}
		}
		return joinGroups;
	}
	
	public boolean isStoreUser(){
		if(storeUserType<0){
			if(DocFlow.IsStoreUser(getHost()))
				storeUserType=1;
			else
				storeUserType=0;
		}
		if(storeUserType>0)
			return true;
		return false;
	}
	
	/**
	 * Lists default-object tags of type 144 or 145 as SendTags with group id "tag"+tag_id. A tag
	 * with an entry in the send-tag file reuses that entry's member map, with its name and type
	 * refreshed from the database. File entries that match no current tag are left out of the
	 * result. Returns null when nothing matches.
	 */
	public SendTag[] getSendTags(){
		TObject tobject=getHost().getObject("SubjectTag");
		if(tobject==null)
			return null;
		ArrayList<SendTag> list=new ArrayList<SendTag>();
		Condition condition=new Condition();
		condition.add("tag_object","default");
		StringBuilder sql=new StringBuilder();
		sql.append("tag_type").append("=").append(144);
		sql.append(" OR ");
		sql.append("tag_type").append("=").append(145);
		condition.addCommand(sql.toString());
		condition.setSelect("tag_id"+","+"tag_name"+","+"tag_type");
		Object[] obs=getHost().search(tobject,condition);
		if(obs!=null && obs.length>0){
			SendTag[] sendTags=readSendTagUsers();
			for(int i=0;i<obs.length;i++){
				if(obs[i]!=null){
					StringHash info=(StringHash)obs[i];
					String id=info.get("tag_id");
					String name=info.get("tag_name");
					int type=DataUtility.StringToInt(info.get("tag_type"));
					if(id!=null && name!=null){
						id="tag"+id;
						SendTag st=null;
						if(sendTags!=null && sendTags.length>0){
							for(int j=0;j<sendTags.length;j++){
								if(sendTags[j]!=null){
									if(id.equals(sendTags[j].getGroupId())){
										st=sendTags[j];
										st.setGroupName(name);
										st.setType(type);
										break;
									}
								}
							}
						}
						if(st==null){
							st=new SendTag();
							st.setGroupId(id);
							st.setGroupName(name);
							st.setType(type);
						}
						list.add(st);
					}
				}
			}
		}
		int size=list.size();
		if(size>0)
			return list.toArray(new SendTag[size]);
		return null;
	}
	
	/**
	 * Adds or replaces one member in the member map of a send-tag group and rewrites the whole
	 * file. A repeated member id overwrites the stored name. An unknown group gets a new entry
	 * with the given missive_type. Group id, member id and member name are each required, in that
	 * order, and the first one missing gives a notNull message.
	 */
	public boolean setSendTagUser(StringHash info){
		String groupId=info.get(FIELD_GROUP_ID);
		if(groupId!=null && !groupId.isEmpty()){
			String memberId=info.get(FIELD_MEMBER_ID);
			if(memberId!=null && !memberId.isEmpty()){
				String memberName=info.get(FIELD_MEMBER_NAME);
				if(memberName!=null && !memberName.isEmpty()){
					int type=DataUtility.StringToInt(info.get("missive_type"));
					SendTag[] sendTags=readSendTagUsers();
					if(sendTags!=null && sendTags.length>0){
						boolean exist=false;
						int length=sendTags.length;
						for(int i=0;i<length;i++){
							if(sendTags[i]!=null){
								if(groupId.equals(sendTags[i].getGroupId())){
									StringHash users=sendTags[i].getUsers();
									if(users==null)
										users=new StringHash();
									users.put(memberId,memberName);
									sendTags[i].setUsers(users);
									exist=true;
									break;
								}
							}
						}
						if(!exist){
							SendTag[] array=new SendTag[length+1];
							for(int k=0;k<length;k++)
								array[k]=sendTags[k];
							array[length]=new SendTag();
							array[length].setType(type);
							array[length].setGroupId(groupId);
							StringHash users=new StringHash();
							users.put(memberId,memberName);
							array[length].setUsers(users);
							sendTags=array;
						}
					}else{
						sendTags=new SendTag[1];
						sendTags[0]=new SendTag();
						sendTags[0].setType(type);
						sendTags[0].setGroupId(groupId);
						StringHash users=new StringHash();
						users.put(memberId,memberName);
						sendTags[0].setUsers(users);
					}
					return writeSendTagUsers(sendTags);
				}else{
					StringBuilder error=new StringBuilder();
					error.append(getLocaleObjectString("message.field.member_name"));
					error.append(":");
					error.append(getLocaleObjectString("message.error.notNull"));
					foregroundMessage(error.toString());
					return false;
				}
			}else{
				StringBuilder error=new StringBuilder();
				error.append(getLocaleObjectString("message.field.member_id"));
				error.append(":");
				error.append(getLocaleObjectString("message.error.notNull"));
				foregroundMessage(error.toString());
				return false;
			}
		}else{
			StringBuilder error=new StringBuilder();
			error.append(getLocaleObjectString("message.field.group_id"));
			error.append(":");
			error.append(getLocaleObjectString("message.error.notNull"));
			foregroundMessage(error.toString());
			return false;
		}
	}
	
	/**
	 * Removes one member from the matching group in the send-tag file. The group entry itself
	 * stays, even with an empty map. The file is rewritten even when no group or member matched.
	 */
	public boolean removeSendTagUser(StringHash info){
		String groupId=info.get(FIELD_GROUP_ID);
		if(groupId!=null && !groupId.isEmpty()){
			String memberId=info.get(FIELD_MEMBER_ID);
			if(memberId!=null && !memberId.isEmpty()){
				SendTag[] sendTags=readSendTagUsers();
				if(sendTags!=null && sendTags.length>0){
					for(int i=0,length=sendTags.length;i<length;i++){
						if(sendTags[i]!=null){
							if(groupId.equals(sendTags[i].getGroupId())){
								StringHash users=sendTags[i].getUsers();
								if(users!=null)
									users.remove(memberId);
								sendTags[i].setUsers(users);
								break;
							}
						}
					}
				}
				return writeSendTagUsers(sendTags);
			}else{
				StringBuilder error=new StringBuilder();
				error.append(getLocaleObjectString("message.field.member_id"));
				error.append(":");
				error.append(getLocaleObjectString("message.error.notNull"));
				foregroundMessage(error.toString());
				return false;
			}
		}else{
			StringBuilder error=new StringBuilder();
			error.append(getLocaleObjectString("message.field.group_id"));
			error.append(":");
			error.append(getLocaleObjectString("message.error.notNull"));
			foregroundMessage(error.toString());
			return false;
		}
	}
	
	/**
	 * Reads the send-tag file byte by byte and parses one SendTag per '\n'-terminated line, then
	 * parses any final unterminated line. Bytes are decoded with the platform default charset, the
	 * same charset writeSendTagUsers encodes with. Open, read and close errors are reported as
	 * background messages, and whatever was parsed is still returned. Returns null when the host
	 * is not alive or no line was parsed.
	 */
	private SendTag[] readSendTagUsers(){
		Host host=getHost();
		if(host==null || !host.isAlive())
			return null;
		ArrayList<SendTag> list=new ArrayList<SendTag>();
		File dir=host.getHomeDir();
		if(dir!=null){
			File file=new File(dir,FILE_SEND_TAGS_USERS);
			if(file.exists() && file.isFile()){
				BufferedInputStream bis=null;
				try{
					bis=new BufferedInputStream(new FileInputStream(file));
				}catch(IOException e){
					StringBuilder error=new StringBuilder();
					error.append("IOException when construct FileInputStream[").append(file.getAbsolutePath()).append("] - ");
					if(e!=null)
						error.append(e.getMessage());
					host.backgroundMessage(4,error.toString(),1);
				}
				if(bis!=null){
					byte[] bytes=new byte[8192];
					int i=0;
					int c=-1;
					do{
						try{
							c=bis.read();
						}catch(IOException e){
							StringBuilder error=new StringBuilder();
							error.append("IOException when read InputStream[").append(file.getAbsolutePath()).append("] - ");
							if(e!=null)
								error.append(e.getMessage());
							host.backgroundMessage(4,error.toString(),1);
						}
						if(c!=-1){
							bytes[i++]=(byte)c;
							if((char)c=='\n'){
								String str=new String(bytes,0,i);
								SendTag sendTag=StringToSendTag(str);
								if(sendTag!=null)
									list.add(sendTag);
								i=0;
							}
						}
					}while(c!=-1);
					// Parses the text left after the last newline. An empty remainder gives null
					// from StringToSendTag and adds nothing.
					String str=new String(bytes,0,i);
					SendTag sendTag=StringToSendTag(str);
					if(sendTag!=null)
						list.add(sendTag);
				}
				if(bis!=null){
					try{
						bis.close();
					}catch(IOException e){
						StringBuilder error=new StringBuilder();
						error.append("IOException when close InputStream[").append(file.getAbsolutePath()).append("] - ");
						if(e!=null)
							error.append(e.getMessage());
						host.backgroundMessage(4,error.toString(),1);
					}
				}
			}
		}
		int size=list.size();
		if(size>0)
			return list.toArray(new SendTag[size]);
		return null;
	}
	
	/**
	 * Replaces the send-tag file by deleting it and creating it empty, then writes one line plus
	 * "\r\n" for each tag that has a group id and a non-null member map. With no tags the file is
	 * left empty, and the result comes from createNewFile. Write errors for one line are reported
	 * and the remaining lines are still written.
	 */
	private boolean writeSendTagUsers(SendTag[] sendTags){
		Host host=getHost();
		if(host==null || !host.isAlive())
			return false;
		boolean flag=false;
		File dir=host.getHomeDir();
		if(dir!=null){
			File file=new File(dir,FILE_SEND_TAGS_USERS);
			if(file.exists()){
				file.delete();
			}
			try{
				flag=file.createNewFile();
			}catch(IOException e){
				StringBuilder error=new StringBuilder();
				error.append("IOException when create new file[").append(file.getAbsolutePath()).append("] - ");
				if(e!=null)
					error.append(e.getMessage());
				host.backgroundMessage(4,error.toString(),1);
			}
			if(flag && sendTags!=null && sendTags.length>0){
				BufferedOutputStream bos=null;
				try{
					bos=new BufferedOutputStream(new FileOutputStream(file));
				}catch(IOException e){
					StringBuilder error=new StringBuilder();
					error.append("IOException when construct FileOutputStream[").append(file.getAbsolutePath()).append("] - ");
					if(e!=null)
						error.append(e.getMessage());
					host.backgroundMessage(4,error.toString(),1);
				}
				if(bos!=null){
					for(SendTag st:sendTags){
						if(st!=null && st.getGroupId()!=null && st.getUsers()!=null){
							String string=SendTagToString(st);
							if(string!=null && !string.isEmpty()){
								try{
									bos.write(string.getBytes());
									bos.write("\r\n".getBytes());
									bos.flush();
								}catch(IOException e){
									StringBuilder error=new StringBuilder();
									error.append("IOException when write bytes to OutputStream[").append(file.getAbsolutePath()).append("] - ");
									if(e!=null)
										error.append(e.getMessage());
									host.backgroundMessage(4,error.toString(),1);
								}
							}
						}
					}
				}
				if(bos!=null){
					try{
						bos.close();
						flag=true;
					}catch(IOException e){
						StringBuilder error=new StringBuilder();
						error.append("IOException when close OutputStream[").append(file.getAbsolutePath()).append("] - ");
						if(e!=null)
							error.append(e.getMessage());
						host.backgroundMessage(4,error.toString(),1);
					}
				}
			}
		}
		
		return flag;
	}
	
	// line format: (type)groupId=groupName[memberId=memberName,...]
	public static SendTag StringToSendTag(String str){
		if(str==null || str.isEmpty())
			return null;
		SendTag sendTag=new SendTag();
		String s=null;
		int index=str.indexOf("[");
		// '[' only counts as the start of a member list when something comes before it. Text after
		// the last ']' is dropped, and a missing ']' keeps everything after '['.
		if(index>0){
			s=str.substring(0,index);
			int end=str.lastIndexOf(']');
			if(end>0)
				str=str.substring(index+1,end);
			else
				str=str.substring(index+1);
			sendTag.setUsers(DataUtility.StringToInfo(str,","));
		}else
			s=str;
		index=s.indexOf(")");
		if(index>0){
			if(s.indexOf("(")==0)
				sendTag.setType(DataUtility.StringToInt(s.substring(1,index)));
			else
				sendTag.setType(DataUtility.StringToInt(s.substring(0,index)));
			s=s.substring(index+1);
		}
		index=s.indexOf("=");
		if(index>0){
			sendTag.setGroupId(s.substring(0,index));
			sendTag.setGroupName(s.substring(index+1));
		}else
			sendTag.setGroupId(s);
		return sendTag;
	}
	
	/**
	 * Writes the line format StringToSendTag reads: "(type)groupId", then "=name" when a name
	 * exists, then "[id=name,...]" when members exist, in the map's iteration order. Returns null
	 * when the group id is missing or empty.
	 */
	public static String SendTagToString(SendTag sendTag){
		if(sendTag==null)
			return null;
		String groupId=sendTag.getGroupId();
		if(groupId==null || groupId.isEmpty())
			return null;
		StringBuilder sb=new StringBuilder();
		sb.append("(").append(sendTag.getType()).append(")");
		sb.append(groupId);
		String groupName=sendTag.getGroupName();
		if(groupName!=null && !groupName.isEmpty())
			sb.append("=").append(groupName);
		StringHash users=sendTag.getUsers();
		if(users!=null && !users.isEmpty()){
			sb.append("[");
			boolean delim=false;
			Iterator<Map.Entry<String,String>> iterator=users.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String,String> entry=iterator.next();
				if(delim)
					sb.append(",");
				else
					delim=true;
				sb.append(entry.getKey()).append("=").append(entry.getValue());
			}
			sb.append("]");
		}
		return sb.toString();
	}

	/**
	 * Builds a grid with one row per value of the group field, plus an optional total row. Each
	 * row has one column per value of the report field (or a single "default" column), doubled
	 * when percentages are on, plus an optional report-total column. A cell holds SUM of the
	 * statistic field, or a record count when that field is "default" or not a property of this
	 * object. Example: 3 report values with percent and report total on give 7 columns; even
	 * columns hold values, odd columns hold percentages and the last holds the row total.
	 */
	public Statistic[][] getStatistic(){
		ShowFormat showFormat=getFormat();
		if(showFormat==null)
			return null;
		TObject tobject=getObject();
		if(tobject==null)
			return null;
		String groupField=getGroupField();
		Property groupProperty=getObject().getProperty(groupField);
		String reportField=getReportField();
		Property reportProperty=tobject.getProperty(reportField);
		
		String statFormat=null;
		String statisticField=getStatisticField();
		Property statProperty=getObject().getProperty(statisticField);
		if(statProperty!=null)
			statFormat=statProperty.getFormat();
		else
			statFormat="###,###";
		ValueStructure[] groupbyvalues=getGroupValues();
		ValueStructure[] reportvalues=getReportValues();
		boolean isGroupTotal=isGroupTotal();
		boolean isReportTotal=isReportTotal();
		boolean isReportPercent=isReportPercent();
		String percentFormat=null;
		TimeGroup timeGroup=getTimeGroup();
		
		Statistic[][] stats=null;
		if(groupbyvalues!=null && groupbyvalues.length>0){
			// With percentages on, the value for report value k sits in column 2k and its
			// percentage in column 2k+1.
			final String REPORT_TOTAL_NAME="reportTotal";
			final String GROUP_TOTAL_NAME="groupTotal";
			
			int length;
			if(reportvalues!=null && reportvalues.length>0)
				length=reportvalues.length;
			else
				length=1;
			if(isReportPercent)
				length*=2;
			
			if(isReportTotal && reportvalues!=null && reportvalues.length>0){
				if(isGroupTotal)
					stats=new Statistic[groupbyvalues.length+1][length+1];
				else
					stats=new Statistic[groupbyvalues.length][length+1];
			}else{
				if(isGroupTotal)
					stats=new Statistic[groupbyvalues.length+1][length];
				else
					stats=new Statistic[groupbyvalues.length][length];
			}
			
			double sumTotal=0.0;
			double[] sumGroup=new double[length];
			double[][] subReport=null;
			if(isReportPercent)
				subReport=new double[groupbyvalues.length][length/2];
			for(int i=0;i<groupbyvalues.length;i++){
				// Each row starts from a copy of the current list condition, so the extra group
				// and report clauses do not change the shared condition.
				Condition condition=getCondition();
				if(condition!=null){
					condition=condition.getCopy();
				}else{
					condition=new Condition();
				}
				
				if(timeGroup!=null){
					String variable=groupProperty.getVariable();
					if(variable!=null && variable.equals("long")){
						// For a long-typed time field, row i covers the range from its bucket
						// value up to the next bucket's value. The last row ends one millisecond
						// after the end of its own year, month or day, depending on the time mode.
						// Other field types are matched on the bucket name.
						condition.add(groupField,groupbyvalues[i].getValue(),2);
						long max=0;
						if(i+1<groupbyvalues.length)
							max=DataUtility.StringToLong(groupbyvalues[i+1].getValue());
						else{
							long t=DataUtility.StringToLong(groupbyvalues[i].getValue());
							String format=null;
							int timeMode=timeGroup.getTimeMode();
							if(timeMode==TIMEMODE_YEAR)
								format="yyyy";
							else if(timeMode==TIMEMODE_MONTH)
								format="yyyy-MM";
							else if(timeMode==TIMEMODE_DAY)
								format="yyyy-MM-dd";
							max=DataUtility.GetMaxTimeInMillis(t,format)+1;
						}
						condition.add(groupField,max,-1);
					}else
						condition.add(groupField,groupbyvalues[i].getName());
				}else
					condition.add(groupField,groupbyvalues[i].getValue());
				if(condition!=null){
					double sumReport=0.0;
					for(int j=0;j<length;j++){
						// With percentages on, only even columns are queried here. The odd columns
						// are filled after all rows are known.
						if(!isReportPercent || j%2==0){
							double subTotal=0.0;
							Condition statCondition=condition.getCopy();
							int reportIndex=j;
							if(isReportPercent)
								reportIndex=reportIndex/2;
							if(reportvalues!=null && reportIndex<reportvalues.length)
								statCondition.add(reportField,reportvalues[reportIndex].getValue());
							if(statProperty!=null && !statisticField.equals("default")){
								Condition cond=statCondition.getCopy();
								cond.setSelect("SUM("+statisticField+") "+statisticField);
								Object[] obs=getHost().search(tobject,cond);
								if(obs!=null && obs.length>0 && obs[0]!=null)
									subTotal=DataUtility.StringToDouble(((StringHash)obs[0]).get(statisticField));
							}
							else
								subTotal=getHost().getTotalRecords(getObject(),statCondition);
							stats[i][j]=new Statistic();
							if(reportvalues!=null && reportvalues.length>0){
								stats[i][j].setName(reportvalues[reportIndex].getValue());
								if(reportvalues[reportIndex].getName()==null)
									stats[i][j].setDisplay("");
								else{
									String display=null;
									StringHash info=new StringHash();
									info.put(reportField,reportvalues[reportIndex].getValue());
									Field field=showFormat.getRead(tobject,reportProperty,info,false);
									if(field!=null)
										display=field.getShow();
									if(display==null || display.isEmpty() || display.equals(reportvalues[reportIndex].getValue()))
										display=reportvalues[reportIndex].getName();
									stats[i][j].setDisplay(display);
								}
							}else{
								stats[i][j].setName("default");
								stats[i][j].setDisplay(getLocaleObjectString("message.statistic.default"));
							}
							stats[i][j].setTotal(DataUtility.DoubleToString(subTotal,statFormat));
							sumReport+=subTotal;
							sumGroup[j]+=subTotal;
							sumTotal+=subTotal;
							if(isReportPercent && subReport!=null)
								subReport[i][j/2]=subTotal;
						}
					}
					
					// The report-total cell exists only when the row was allocated one column
					// wider than length, which happens when report totals are on and report values
					// exist.
					if(isReportTotal && stats[i].length>length && reportvalues!=null && reportvalues.length>0){
						stats[i][length]=new Statistic();
						stats[i][length].setName(REPORT_TOTAL_NAME+i);
						stats[i][length].setDisplay(getLocaleObjectString("message.statistic.reportTotal"));
						stats[i][length].setTotal(DataUtility.DoubleToString(sumReport,statFormat));
					}
				}
			}
			// A percentage is the row's value divided by the column total over all rows. For
			// example, 5 out of a column sum of 20 gives 0.25, formatted with percentFormat.
			if(isReportPercent && subReport!=null){
				for(int g=0;g<groupbyvalues.length;g++){
					for(int j=0;j<length;j+=2){
						stats[g][j+1]=new Statistic();
						stats[g][j+1].setName(reportvalues[j/2].getValue());
						if(reportvalues[j/2].getName()==null)
							stats[g][j+1].setDisplay("%");
						else{
							String display=null;
							StringHash info=new StringHash();
							info.put(reportField,reportvalues[j/2].getValue());
							Field field=showFormat.getRead(tobject,reportProperty,info,false);
							if(field!=null)
								display=field.getShow();
							if(display==null || display.isEmpty() || display.equals(reportvalues[j/2].getValue()))
								display=reportvalues[j/2].getName();
							stats[g][j+1].setDisplay(display+"%");
						}
						double value=subReport[g][j/2]/sumGroup[j];
						stats[g][j+1].setTotal(DataUtility.DoubleToString(value,percentFormat));
					}
				}
			}
			// The total row sums each value column over all groups. Its percentage columns always
			// show 1.0, and its final cell holds the grand total when report totals are on.
			if(isGroupTotal && stats.length>groupbyvalues.length){
				for(int j=0;j<length;j++){
					if(isReportPercent && j%2!=0){
						stats[groupbyvalues.length][j]=new Statistic();
						stats[groupbyvalues.length][j].setName("groupPercent"+j);
						stats[groupbyvalues.length][j].setDisplay(getLocaleObjectString("message.statistic.groupPercent"));
						stats[groupbyvalues.length][j].setTotal(DataUtility.DoubleToString(1.0,percentFormat));
					}else{
						stats[groupbyvalues.length][j]=new Statistic();
						stats[groupbyvalues.length][j].setName(GROUP_TOTAL_NAME+j);
						String display=getLocaleObjectString("message.statistic.groupTotal");
						String sfield=statisticField;
						if(sfield!=null){
							Property sProperty=getObject().getProperty(sfield);
							if(sProperty!=null)
								display+="("+sProperty.getLocaleName(getLocaleManager())+")";
						}
						stats[groupbyvalues.length][j].setDisplay(display);
						stats[groupbyvalues.length][j].setTotal(DataUtility.DoubleToString(sumGroup[j],statFormat));
					}
				}
				if(isReportTotal && stats[0].length>length && reportvalues!=null && reportvalues.length>0){
					stats[groupbyvalues.length][length]=new Statistic();
					stats[groupbyvalues.length][length].setName("Total");
					stats[groupbyvalues.length][length].setDisplay(getLocaleObjectString("message.statistic.sumTotal"));
					stats[groupbyvalues.length][length].setTotal(DataUtility.DoubleToString(sumTotal,statFormat));
				}
			}
		}
		return stats;
	}
	
	/**
	 * Produces the distinct values of a field for grouping. Enum and boolean fields use their
	 * declared enum values. Date and datetime fields become year, month or day buckets from the
	 * stored min and max, widened by the time-group start and end. They give null when no time
	 * group is set or a bound is not positive. Other fields use a grouped search, with display
	 * names taken from the referenced object when the parse rule mentions "object".
	 */
	public ValueStructure[] getGroupValues(String fieldName){
		ValueStructure[] groupbyvalues=null;
		Property property=getObject().getProperty(fieldName);
		if(property!=null){
			String parse=property.getParse();
			if(parse!=null){
				if(parse.equals("boolean") || parse.equals("enum")){
					EnumValue[] enums=property.getEnums();
					if(enums!=null){
						groupbyvalues=new ValueStructure[enums.length];
						for(int i=0;i<enums.length;i++){
							groupbyvalues[i]=new ValueStructure(enums[i].getDisplayValue(getLocaleManager()),enums[i].getValue());
						}
						return groupbyvalues;
					}
					return groupbyvalues;
				}else if(parse.equals("date") || parse.equals("datetime")){
					String minvalue=getHost().getMinValue(getObject(),fieldName,null);
					String maxvalue=getHost().getMaxValue(getObject(),fieldName,null);
					long minl=0;
					long maxl=0;
					if(minvalue!=null && maxvalue!=null){
						if(property.getVariable()!=null && (property.getVariable().equals("long") || property.getVariable().equals("int"))){
							minl=DataUtility.StringToLong(minvalue);
							maxl=DataUtility.StringToLong(maxvalue);
						}else{
							String format=property.getFormat();
							if(format==null)
								format="yyyy-MM-dd HH:mm:ss";
							Date minDate=DataUtility.StringToDate(minvalue,format);
							if(minDate!=null)
								minl=minDate.getTime();
							Date maxDate=DataUtility.StringToDate(maxvalue,format);
							if(maxDate!=null)
								maxl=maxDate.getTime();
						}
						if(minl>0 && maxl>0){
							TimeGroup timeGroup=getTimeGroup();
							if(timeGroup!=null){
								int timeMode=timeGroup.getTimeMode();
								long timeStart=timeGroup.getTimeStart();
								long timeEnd=timeGroup.getTimeEnd();
								// The requested time window can only widen the range found in the
								// data, never narrow it.
								if(timeStart>0 && timeStart<minl)
									minl=timeStart;
								if(timeEnd>maxl)
									maxl=timeEnd;
								if(timeMode==TIMEMODE_YEAR || timeMode==TIMEMODE_MONTH || timeMode==TIMEMODE_DAY){
									Vector<Calendar> cals=null;
									String format=null;
									if(timeMode==TIMEMODE_YEAR){
										cals=DataUtility.GetYears(minl,maxl);
										format="yyyy";
									}else if(timeMode==TIMEMODE_MONTH){
										cals=DataUtility.GetMonths(minl,maxl);
										format="yyyy-MM";
									}else if(timeMode==TIMEMODE_DAY){
										cals=DataUtility.GetDays(minl,maxl);
										format="yyyy-MM-dd";
									}
									if(cals!=null && cals.size()>0){
										groupbyvalues=new ValueStructure[cals.size()];
										for(int i=0;i<cals.size();i++){
											Calendar calendar=cals.get(i);
											if(calendar!=null){
												long time=calendar.getTimeInMillis();
												String name=DataUtility.LongToDateString(time,format);
												long value=DataUtility.GetMinTimeInMillis(time,format);
												// Each bucket is named by its formatted period and
												// valued by the millisecond start of that period,
												// which getStatistic uses as range bounds.
												groupbyvalues[i]=new ValueStructure(name,value+"");
											}
										}
										return groupbyvalues;
									}
								}
							}
						}
						return groupbyvalues;
					}
				}
				Condition condition=getCondition().getCopy();
				condition.setGroupbyCommand(fieldName);
				condition.setSelect(fieldName);
				condition.setOrder(fieldName);
				Object[] obs=getHost().search(getObject(),condition);
				if(obs!=null && obs.length>0){
					groupbyvalues=new ValueStructure[obs.length];
					for(int i=0;i<obs.length;i++){
						StringHash info=(StringHash)obs[i];
						String value=info.get(fieldName);
						if(parse.indexOf("object")>=0){
							String parseObjectName=null;
							// The first seven characters of the parse string are skipped. The rest
							// names the referenced object, or with a "this." prefix names the
							// column of the row that holds the object name.
							String str=parse.substring(7);
							if(str.startsWith("this."))
								parseObjectName=info.get(str.substring(5));
							else
								parseObjectName=str;
							TObject parseObject=getHost().getObject(parseObjectName);
							if(parseObject!=null){
								StringHash objectInfo=getHost().getInfo(parseObject,DataUtility.StringToLong(value));
								if(objectInfo!=null)
									groupbyvalues[i]=new ValueStructure(objectInfo.get(parseObject.getNameIdentity()),value);
							}
						}
						// A value with no referenced-object name is labelled "name:value", using
						// the row's name column or else the property's locale name.
						if(groupbyvalues[i]==null){
							String name=info.get(getObject().getNameIdentity());
							if(name==null || name.length()<=0)
								name=property.getLocaleName(getLocaleManager());
							groupbyvalues[i]=new ValueStructure(name+":"+value,value);
						}
					}
				}
			}
		}
		return groupbyvalues;
	}
	
	/**
	 * Lazily computed from the group-field parameter and kept for the life of this op.
	 */
	public ValueStructure[] getGroupValues(){
		if(groupValues==null){
			groupValues=getGroupValues(getGroupField());
		}
		return groupValues;
	}
	
	public ValueStructure[] getReportValues(){
		if(reportValues==null){
			reportValues=getGroupValues(getReportField());
		}
		return reportValues;
	}
	
	public String getGroupField(){
		if(groupField==null){
			groupField=getParameterValue(PARA_GROUP_FIELD);
		}
		return groupField;
	}

	public String getReportField(){
		if(reportField==null){
			reportField=getParameterValue(PARA_REPORT_FIELD);
		}
		return reportField;
	}
	
	public String getStatisticField(){
		if(statisticField==null){
			statisticField=getParameterValue(PARA_STAT_FIELD);
		}
		return statisticField;
	}
	
	public boolean isReportTotal(){
		return DataUtility.StringToBoolean(getParameterValue(PARA_REPORT_TOTAL));
	}
	
	public boolean isGroupTotal(){
		return DataUtility.StringToBoolean(getParameterValue(PARA_GROUP_TOTAL));
	}
	
	public boolean isReportPercent(){
		return DataUtility.StringToBoolean(getParameterValue(PARA_REPORT_PERCENT));
	}
	
	/**
	 * A TimeGroup exists only when the time-mode parameter is positive. Its start and end come
	 * from the time-start and time-end parameters and are 0 when those are absent.
	 */
	public TimeGroup getTimeGroup(){
		if(timeGroup==null){
			int timeMode=DataUtility.StringToInt(getParameterValue(PARA_TIME_MODE));
			if(timeMode>0){
				timeGroup=new TimeGroup();
				timeGroup.setTimeMode(timeMode);
				timeGroup.setTimeStart(DataUtility.StringToLong(getParameterValue(PARA_TIME_START)));
				timeGroup.setTimeEnd(DataUtility.StringToLong(getParameterValue(PARA_TIME_END)));
			}
		}
		return timeGroup;
	}
}
