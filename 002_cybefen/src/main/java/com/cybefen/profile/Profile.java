/*
 * Holds one profile record as typed fields and converts it to and from a StringHash keyed by the
 * FIELD_ constants. setInfo lets the base class read the map first, then parses each profile key,
 * turning numeric keys into int or long with DataUtility. getInfo adds the same keys back onto the
 * base class's map. _getRight builds a bit mask from the user's standing and ownership, the owner
 * User is fetched lazily and cached until the owner id changes, and GetProfile loads a record by
 * id through the Host.
 */
package com.cybefen.profile;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Profile 记录一个基础信息的对象
 */
public final class Profile extends ObjectStructure {

	/**
	 * Object name passed to Host.getObject by GetProfile and returned by getObjectName here and in
	 * ProfileOp.
	 */
	public final static String OBJECT = "Profile";	//对象名称	
	/**
	 * The id, code and name keys are not read or written by setInfo or getInfo in this class.
	 */
	public final static String FIELD_ID = "profile_id";
	public final static String FIELD_CODE = "profile_code";  
	public final static String FIELD_NAME = "profile_name";

	public final static String FIELD_DESCRIBE = "profile_describe";
	public final static String FIELD_MOTTO = "profile_motto";
	public final static String FIELD_SEX = "profile_sex";
	/**
	 * Sex codes; setSex stores any int, so values outside these three are kept as given.
	 */
	public final static int SEX_NONE = 0;	//未定义字段
	public final static int SEX_MALE = 1;	//男性
	public final static int SEX_FEMALE = 2;	//女性

	public final static String FIELD_SOURCE = "profile_source";
	public final static String FIELD_RESIDENT = "profile_resident";
	public final static String FIELD_JOBAREA = "profile_jobarea";
	public final static String FIELD_TAG = "profile_tag";

	public final static String FIELD_COLOR = "profile_color";
	/**
	 * Colours are three-digit hex strings without a leading '#'; setColor stores any string as
	 * given.
	 */
	public final static String COLOR_RED = "f00";	
	public final static String COLOR_ORANGE = "f90";	
	public final static String COLOR_YELLOW = "ff0";	
	public final static String COLOR_GREEN = "090";	
	public final static String COLOR_DARKBLUE = "39c";	
	public final static String COLOR_BLUE = "03f";
	public final static String COLOR_PURPLE = "900";	
	public final static String COLOR_PINK = "f3f";		

	public final static String FIELD_DEGREE = "profile_degree";
	/**
	 * Degree codes come in pairs, 0/1, 16/17 and 32/33; setDegree does not check that a value is
	 * one of them.
	 */
	public final static int DEGREE_JUNIOR = 0;	//初中及其以下	
	public final static int DEGREE_HIGH = 1;	//高中	
	public final static int DEGREE_SPECIALY = 16;	//专科
	public final static int DEGREE_UNDERGRADUAE = 17;	//本科
	public final static int DEGREE_MASER = 32;	//硕士
	public final static int DEGREE_DOCTOR = 33;	//博士

	public final static String FIELD_MODE = "profile_mode";
	/**
	 * Mode codes follow the same paired layout, with 128 on its own; setMode stores any int.
	 */
	public final static int MODE_IDLE = 0;	//待业	
	public final static int MODE_FREE = 1;	//游学	
	public final static int MODE_STUDY = 16;	//学业
	public final static int MODE_PRACTICE = 17;	//实习
	public final static int MODE_PART = 32;	//兼职
	public final static int MODE_EMPLOYMENT = 33;	//雇佣
	public final static int MODE_RETIREMENT = 128;	//退休	

	public final static String FIELD_STATUS = "profile_status";
	/**
	 * Status codes tested by isApplyStatus, isNormalStatus and isStopStatus; any other value makes
	 * all three return false.
	 */
	public final static int STATUS_APPLY = 0;	//申请	
	public final static int STATUS_NORMAL = 1;	//正常	
	public final static int STATUS_STOP = -1;	//暂停
	
	public final static String FIELD_OWNER = "profile_owner";
	public final static String FIELD_ORGNAME = "profile_orgname";
	public final static String FIELD_REMARK = "profile_remark";

	private String describe;	//text描述	
	/**
	 * Kept as a long, not text: setInfo parses the motto key with StringToLong and getInfo writes
	 * the number back.
	 */
	private long motto;	//时序用户座右铭	
	private int sex;	//性别	
	private String source;	//籍贯	
	private String resident;	//国家	

	private String jobarea;	//诉求职位或行业	
	private String tag;	//标签	
	private String color;	//属色	
	private int degree;	//学历	
	private int mode;	//模式	

	private int status;	//状态	
	private long ownerId;	//拥有者编号	
	/**
	 * Cached owner, cleared by setOwnerId and filled on demand by getOwner.
	 */
	private User owner;	//表属于拥有者	
	private String orgname;	//所属机构	
	private String remark;	//备注	

	//构造函数
	public Profile(){}

	//构造函数
	public Profile(StringHash info){
		super(info);
	}

	//设置信息
	public void setInfo(StringHash info){
		super.setInfo(info);

		// Runs after super.setInfo, so the base class sees a null map too; with null, every
		// profile field keeps its previous value.
		if(info == null)	return;	//检测空对象
		setDescribe(info.get(FIELD_DESCRIBE));
		setMotto(DataUtility.StringToLong(info.get(FIELD_MOTTO)));
		setSex(DataUtility.StringToInt(info.get(FIELD_SEX)));
		setSource(info.get(FIELD_SOURCE));
		setResident(info.get(FIELD_RESIDENT));
		setJobarea(info.get(FIELD_JOBAREA));
		setTag(info.get(FIELD_TAG));
		setColor(info.get(FIELD_COLOR));	
		setDegree(DataUtility.StringToInt(info.get(FIELD_DEGREE)));	
		setMode(DataUtility.StringToInt(info.get(FIELD_MODE)));	
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		// Going through setOwnerId also drops any cached owner, so reloading a record with a new
		// owner key cannot return the old User.
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
		setOrgname(info.get(FIELD_ORGNAME));
		setRemark(info.get(FIELD_REMARK));
	}
	
	//获取信息
	public StringHash getInfo(){
		StringHash info = super.getInfo();
		// If the base class returns no map, no profile keys are added and null is returned.
		if(info != null){
			info.put(FIELD_DESCRIBE, getDescribe());
			info.put(FIELD_MOTTO, getMotto());
			info.put(FIELD_SEX, getSex());
			info.put(FIELD_SOURCE, getSource());
			info.put(FIELD_RESIDENT, getResident());			
			info.put(FIELD_JOBAREA, getJobarea());
			info.put(FIELD_TAG, getTag());
			info.put(FIELD_COLOR, getColor());	
			info.put(FIELD_DEGREE, getDegree());	
			info.put(FIELD_MODE, getMode());	
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_OWNER, getOwnerId());
			info.put(FIELD_ORGNAME, getOrgname());
			info.put(FIELD_REMARK, getRemark());
		}
		return info;
	}
		
	//获取权限
	protected int _getRight(Host host,User user){
		// Worked values: anyone else gets 35; a normal user gets 35 | 4 = 39; a normal user whose
		// id equals ownerId gets 39 | 0x58 = 127.
		int right = 35;
	    if(user != null && user.isNormalUser(host)){
			right = right | 4;
			if(user.getId() == getOwnerId())	right = right | 0x58;
		}
		return right;
	}

	//设置文本描述
	public void setDescribe(String describe){
		this.describe = describe;
	}

	//获取文本描述
	public String getDescribe(){
		return this.describe;
	}
	
	//设置座右铭
	public void setMotto(long motto){
		this.motto = motto;
	}

	//获取座右铭
	public long getMotto(){
		return this.motto;
	}	

	//设置性别
	public void setSex(int sex){
		this.sex = sex;
	}

	//获取性别
	public int getSex(){
		return this.sex;
	}

	//设置籍贯
	public void setSource(String source){
		this.source = source;
	}

	//获取籍贯
	public String getSource(){
		return this.source;
	}

	//设置国家
	public void setResident(String resident){
		this.resident = resident;
	}

	//获取国家
	public String getResident(){
		return this.resident;
	}

	//设置求职或行业
	public void setJobarea(String jobarea){
		this.jobarea = jobarea;
	}

	//获取求职或行业
	public String getJobarea(){
		return this.jobarea;
	}
	
	//设置标签
	public void setTag(String tag){
		this.tag = tag;
	}

	//获取标签
	public String getTag(){
		return this.tag;
	}

	//设置颜色
	public void setColor(String color){
		this.color = color;
	}

	//获取颜色
	public String getColor(){
		return this.color;
	}	
	
	//设置学历	
	public void setDegree(int degree){
		this.degree = degree;
	}

	//获取学历
	public int getDegree(){
		return this.degree;
	}

	//设置模式
	public void setMode(int mode){
		this.mode = mode;
	}

	//获取模式
	public int getMode(){
		return this.mode;
	}

	//设置状态
	public void setStatus(int status){
		this.status = status;
	}

	//获取状态
	public int getStatus(){
		return this.status;
	}

	//是否暂停状态
	public boolean isStopStatus(){
		if(getStatus() == STATUS_STOP)	return true;
		else	return false;
	}

	//是否申请状态
	public boolean isApplyStatus(){
		if(getStatus() == STATUS_APPLY)	return true;
		else	return false;
	}

	//是否正常状态
	public boolean isNormalStatus(){
		if(getStatus() == STATUS_NORMAL)	return true;
		else	return false;
	}	
	
	//设置拥有者编号
	public void setOwnerId(long owner){
		this.ownerId = owner;
		// Reset so the next getOwner fetches the User for the new id.
		this.owner = null;
	}

	//获取拥有者编号
	public long getOwnerId(){
		return this.ownerId;
	}

	//获取拥有者
	public User getOwner(Host host){
		// Fetches once and reuses the result; if GetUser returns null the field stays null and the
		// lookup repeats on the next call. Once a User is cached, the host argument is ignored.
		if(this.owner == null)	this.owner = User.GetUser(host,getOwnerId());
		return this.owner;
	}	

	//设置所属单位
	public void setOrgname(String name){
		this.orgname = name;
	}

	//获取所属单位
	public String getOrgname(){
		return this.orgname;
	}
	
	//设置备注
	public void setRemark(String remark){
		this.remark = remark;
	}

	//获取备注
	public String getRemark(){
		return this.remark;
	}	

	//获取对象名
	public String getObjectName(){
		return OBJECT;
	}

	//获取资料对象
	public static Profile GetProfile(Host host,long id){
		// An id of 0 is treated as no record, so no lookup is made.
		if(host == null || id == 0)	return null;	//检测传入参数		
		Profile profile = null;
		// Returns null when the Host has no Profile object or no record with this id.
		TObject tobject = host.getObject(Profile.OBJECT);
		if(tobject != null){
			StringHash info = host.getInfo(tobject, id);
			if(info != null){
				profile = new Profile(info);
			}	
		}
		return profile;
	}	

}
