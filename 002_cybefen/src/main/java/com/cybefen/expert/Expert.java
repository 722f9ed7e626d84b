/*
 * Holds one expert record and converts it to and from a StringHash keyed by the "expert_*" field
 * names. setInfo reads that map and getInfo writes it back, each on top of what ObjectStructure
 * handles. The related organization, owner and user are looked up through the Host on first
 * request and cached on the instance. Static helpers load an expert by its own id or by its linked
 * user id. They also test whether a moment falls inside an hourly working-time bitmask.
 */
package com.cybefen.expert;

import com.cybefen.organization.Organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class Expert extends ObjectStructure{
	
	/**
	 * Name under which host.getObject finds the expert structure, used by both loaders and
	 * returned by getObjectName.
	 */
	public static final String OBJECT="Expert";
	
	//专家字段名
	public static final String FIELD_ID = "expert_id";//序号
	public static final String FIELD_CODE = "expert_code";//编号
	public static final String FIELD_NAME = "expert_name";//名字
	public static final String FIELD_GENDER = "expert_gender";//性别
	public static final String FIELD_CATALOG = "expert_catalog";//专家栏目
	public static final String FIELD_TAGS = "expert_tags";//标签
	public static final String FIELD_ORGANIZATION = "expert_organization";//机构
	public static final String FIELD_EMPLOY = "expert_employ";//雇员
	public static final String FIELD_TITLE = "expert_title";//职务
	public static final String FIELD_JOB = "expert_job";//工作
	public static final String FIELD_WORK = "expert_work";//从业年份
	public static final String FIELD_LICENCE = "expert_licence";//执牌编号
	public static final String FIELD_REMARK="expert_remark";//备注
	public static final String FIELD_OWNER="expert_owner";//所有者
	public static final String FIELD_USER = "expert_user";//用户
	public static final String FIELD_SYSTEM_PRIORITY = "expert_systemPriority";//系统优先级
	public static final String FIELD_STATUS = "expert_status";//状态
	/**
	 * Status values tested by exact equality in the is...Status methods; GetUserExpert passes
	 * STATUS_STOP and STATUS_NORMAL as the two status bounds of its search.
	 */
	public static final int STATUS_STOP=-1;
	public static final int STATUS_MODIFY=0;
	public static final int STATUS_APPLY=5;
	public static final int STATUS_NORMAL=10;
	
	
	public static final String FIELD_SUPPORT = "expert_support";//支援
	/**
	 * Values for the support field; nothing in this class branches on them.
	 */
	public static final int SUPPORT_NONE=0;//无支援
	public static final int SUPPORT_AID=5;//支援
	
	public static final String FIELD_WORKINGTIME = "expert_workingtime";//工作时间
	/**
	 * Weekday hour bits: bit n covers the hour starting at 7+n o'clock, so 9:00-10:00 is bit 2
	 * (value 4) and 21:00-22:00 is bit 14; IsValidTime tests only these fifteen bits.
	 */
	public static final long WORKINGTIME_SEVEN=1;
	public static final long WORKINGTIME_EIGHT=1<<1;
	public static final long WORKINGTIME_NINE=1<<2;
	public static final long WORKINGTIME_TEN=1<<3;
	public static final long WORKINGTIME_ELEVEN=1<<4;
	public static final long WORKINGTIME_TWELVE=1<<5;
	public static final long WORKINGTIME_THIRTEEN=1<<6;
	public static final long WORKINGTIME_FOURTEEN=1<<7;
	public static final long WORKINGTIME_FIFTEEN=1<<8;
	public static final long WORKINGTIME_SIXTEEN=1<<9;
	public static final long WORKINGTIME_SEVENTEEN=1<<10;
	public static final long WORKINGTIME_EIGHTEEN=1<<11;
	public static final long WORKINGTIME_NINETEEN=1<<12;
	public static final long WORKINGTIME_TWENTY=1<<13;
	public static final long WORKINGTIME_TWENTYONE=1<<14;
	
	/**
	 * Weekend hour bits use the same order shifted to start at bit 16, leaving bit 15 unassigned;
	 * the 1L literal keeps the shift in long arithmetic.
	 */
	public static final long WORKINGTIME_WEEKEND_SEVEN=1L<<16;
	public static final long WORKINGTIME_WEEKEND_EIGHT=1L<<17;
	public static final long WORKINGTIME_WEEKEND_NINE=1L<<18;
	public static final long WORKINGTIME_WEEKEND_TEN=1L<<19;
	public static final long WORKINGTIME_WEEKEND_ELEVEN=1L<<20;
	public static final long WORKINGTIME_WEEKEND_TWELVE=1L<<21;
	public static final long WORKINGTIME_WEEKEND_THIRTEEN=1L<<22;
	public static final long WORKINGTIME_WEEKEND_FOURTEEN=1L<<23;
	public static final long WORKINGTIME_WEEKEND_FIFTEEN=1L<<24;
	public static final long WORKINGTIME_WEEKEND_SIXTEEN=1L<<25;
	public static final long WORKINGTIME_WEEKEND_SEVENTEEN=1L<<26;
	public static final long WORKINGTIME_WEEKEND_EIGHTEEN=1L<<27;
	public static final long WORKINGTIME_WEEKEND_NINETEEN=1L<<28;
	public static final long WORKINGTIME_WEEKEND_TWENTY=1L<<29;
	public static final long WORKINGTIME_WEEKEND_TWENTYONE=1L<<30;
	

	
	public static final String FIELD_EVALUATE = "expert_evaluate";//评价
	public static final String FIELD_AVERAGE = "expert_average";//平均
	
	//联系信息
	public static final String FIELD_COUNTRY="expert_country";//国家
	public static final String FIELD_STATE="expert_state";//州
	public static final String FIELD_CITY="expert_city";//城市
	public static final String FIELD_STREET="expert_street";//街道
	
	//字段
	private int gender;//性别
	private String catalog;//栏目
	private String tags;//标签
	private long organizationId;//机构号
	/**
	 * Cache filled by getOrganization; organizationId is the value it is looked up from.
	 */
	private Organization organization;//机构
	private String employ;//雇用
	private String title;//头衔
	private String job;//工作
	private int work;//从业年份
	private String licence;//执牌号
	private String remark;//备注
	private long ownerId;//所有者
	/**
	 * Cache filled by getOwner from ownerId.
	 */
	private User owner;//所有者
	private long userId;//用户号
	/**
	 * Cache filled by getUser from userId and also read by _getRight and isUserExpert.
	 */
	private User user;//用户
	private int systemPriority;//系统优先级
	private int status;//状态
	private int support;//支援
	/**
	 * Combination of the WORKINGTIME_* bits, stored as a long and parsed with StringToLong.
	 */
	private long workingtime;//工作时间
	private int evaluate;//评价
	private String country;//国家
	private String state;//州
	private String city;//城市
	private String street;//街道
	
	
	public Expert(){
	}
	
	public Expert(StringHash info){
		super(info);
	}
	
	/**
	 * Lets the superclass consume the map first, then copies every expert field; numeric fields go
	 * through DataUtility conversions, so their value for an absent key is whatever those helpers
	 * return. Setting new ids here leaves any already cached organization, owner or user object in
	 * place.
	 */
	public void setInfo(StringHash info){
		super.setInfo(info);
		if(info==null) return;
		
		this.setGender(DataUtility.StringToInt(info.get(FIELD_GENDER)));
		this.setCatalog(info.get(FIELD_CATALOG));
		this.setTags(info.get(FIELD_TAGS));
		this.setOrganizationId(DataUtility.StringToLong(info.get(FIELD_ORGANIZATION)));
		this.setEmploy(info.get(FIELD_EMPLOY));
		this.setTitle(info.get(FIELD_TITLE));
		this.setJob(info.get(FIELD_JOB));
		this.setWork(DataUtility.StringToInt(info.get(FIELD_WORK)));
		this.setLicence(info.get(FIELD_LICENCE));
		this.setRemark(info.get(FIELD_REMARK));
		this.setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
		this.setUserId(DataUtility.StringToLong(info.get(FIELD_USER)));
		this.setSystemPriority(DataUtility.StringToInt(info.get(FIELD_SYSTEM_PRIORITY)));
		this.setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		this.setSupport(DataUtility.StringToInt(info.get(FIELD_SUPPORT)));
		this.setWorkingtime(DataUtility.StringToLong(info.get(FIELD_WORKINGTIME)));
		this.setEvaluate(DataUtility.StringToInt(info.get(FIELD_EVALUATE)));
		this.setCountry(info.get(Expert.FIELD_COUNTRY));
		this.setState(info.get(Expert.FIELD_STATE));
		this.setCity(info.get(Expert.FIELD_CITY));
		this.setStreet(info.get(Expert.FIELD_STREET));
	}
	
	/**
	 * Adds expert fields to the map built by the superclass; when the superclass returns null the
	 * result stays null and nothing is added.
	 */
	public StringHash getInfo(){
		StringHash info=super.getInfo();
		if(info!=null){
			info.put(FIELD_GENDER, this.getGender());
			info.put(FIELD_CATALOG, this.getCatalog());
			info.put(FIELD_TAGS, this.getTags());
			info.put(FIELD_ORGANIZATION, this.getOrganizationId());
			info.put(FIELD_EMPLOY, this.getEmploy());
			info.put(FIELD_TITLE, this.getTitle());
			info.put(FIELD_JOB, this.getJob());
			info.put(FIELD_WORK,this.getWork());
			info.put(FIELD_LICENCE, this.getLicence());
			info.put(FIELD_REMARK, this.getRemark());
			info.put(FIELD_OWNER, this.getOwnerId());
			info.put(FIELD_USER, this.getUserId());
			info.put(FIELD_STATUS, this.getStatus());
			info.put(FIELD_SUPPORT, this.getSupport());
			info.put(FIELD_WORKINGTIME, this.getWorkingtime());
			info.put(FIELD_EVALUATE, this.getEvaluate());
			info.put(FIELD_COUNTRY, this.getCountry());
			info.put(FIELD_STATE, this.getState());
			info.put(FIELD_CITY, this.getCity());
			info.put(FIELD_STREET, this.getStreet());
		}
		return info;
	}
	
	/**
	 * Builds an access bitmask by OR-ing flags. A normal-status expert grants 0x22 to anyone. A
	 * customer-service user gets 0x22, plus 0xc8 when the expert's own user is also customer
	 * service: 0x22|0xc8 = 0xea. The expert's own user gets 0xea directly unless the record is
	 * stopped. For example, an expert in STATUS_APPLY viewed by its own user yields 0xea, and
	 * viewed with a null user yields 0.
	 */
	public int _getRight(Host host,User user) {
		int right=0;
		if(this.isNormalStatus()) right |=0x22;
		if(user!=null && user.isNormalUser(host)){
			if(user.isCustomerServiceRole()){//客户服务
				right |=0x22;
				// Loads and caches the expert's linked user, so later calls on this instance reuse
				// it.
				User user1=this.getUser(host);
				if(user1!=null && user1.isCustomerServiceRole()) right |=0xc8;
			}
			else if(this.getUserId()==user.getId() && !this.isStopStatus()){
				right |=0xea;
			}
		}
		return right;
	}
	
	public void setGender(int gender){
		this.gender=gender;
	}
	
	public int getGender(){
		return gender;
	}
	
	public void setCatalog(String catalog){
		this.catalog=catalog;
	}
	
	public String getCatalog(){
		return catalog;
	}
	
	public void setTags(String tags){
		this.tags=tags;
	}
	
	public String getTags(){
		return tags;
	}
	
	public void setOrganizationId(long organizationId){
		this.organizationId=organizationId;
	}
	
	public long getOrganizationId(){
		return organizationId;
	}
	
	/**
	 * Looks the organization up once and reuses it; a null lookup result is not cached, so the
	 * next call queries again.
	 */
	public Organization getOrganization(Host host){
		if(organization==null){
			organization=Organization.GetOrganization(host, this.getOrganizationId());
		}
		return organization;
	}
	
	public void setEmploy(String employ){
		this.employ=employ;
	}
	
	public String getEmploy(){
		return employ;
	}
	
	public void setTitle(String title){
		this.title=title;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setJob(String job){
		this.job=job;
	}
	
	public String getJob(){
		return job;
	}
	
	public void setWork(int work){
		this.work=work;
	}
	
	public int getWork(){
		return work;
	}
	
	public void setLicence(String licence){
		this.licence=licence;
	}
	
	public String getLicence(){
		return licence;
	}
	
	public void setRemark(String remark){
		this.remark=remark;
	}
	
	public String getRemark(){
		return remark;
	}
	
	public void setOwnerId(long ownerId){
		this.ownerId=ownerId;
	}
	
	public long getOwnerId(){
		return ownerId;
	}
	
	/**
	 * Same lazy pattern as getOrganization, keyed by ownerId.
	 */
	public User getOwner(Host host){
		if(owner==null){
			owner=User.GetUser(host, this.getOwnerId());
		}
		return owner;
	}
	
	public void setUserId(long userId){
		this.userId=userId;
	}
	
	public long getUserId(){
		return userId;
	}
	
	/**
	 * Same lazy pattern, keyed by userId.
	 */
	public User getUser(Host host){
		if(user==null){
			user=User.GetUser(host,this.getUserId());
		}
		return user;
	}
	
	public void setSystemPriority(int systemPriority){
		this.systemPriority=systemPriority;
	}
	
	public int getSystemPriority(){
		return systemPriority;
	}
	
	public void setStatus(int status){
		this.status=status;
	}
	
	public int getStatus(){
		return status;
	}
	
	/**
	 * Each status test is an exact match, so a status outside the four constants satisfies none of
	 * them.
	 */
	public boolean isNormalStatus(){
		if(this.getStatus()==STATUS_NORMAL) return true;
		return false;
	}
	
	public boolean isApplyStatus(){
		if(this.getStatus()==STATUS_APPLY) return true;
		return false;
	}
	
	public boolean isModifyStatus(){
		if(this.getStatus()==STATUS_MODIFY) return true;
		return false;
	}
	
	public boolean isStopStatus(){
		if(this.getStatus()==STATUS_STOP) return true;
		return false;
	}
	
	public void setSupport(int support){
		this.support=support;
	}
	
	public int getSupport(){
		return support;
	}
	
	public void setWorkingtime(long workingtime){
		this.workingtime=workingtime;
	}
	
	public long getWorkingtime(){
		return workingtime;
	}
	
	public void setEvaluate(int evaluate){
		this.evaluate=evaluate;
	}
	
	public int getEvaluate(){
		return evaluate;
	}
	
	public void setCountry(String country){
		this.country=country;
	}
	
	public String getCountry(){
		return country;
	}
	
	public void setState(String state){
		this.state=state;
	}
	
	public String getState(){
		return state;
	}
	
	public void setCity(String city){
		this.city=city;
	}
	
	public String getCity(){
		return city;
	}
	
	public void setStreet(String street){
		this.street=street;
	}
	
	public String getStreet(){
		return street;
	}
	
	//判断用户是否是专家
	public boolean isUserExpert(Host host){
		long userId=this.getUserId();
		if(userId==0 ) return false;
		User user=this.getUser(host);
		if(user!=null && user.getRole()==0) return true;
		return false;
	}
	
	public String getObjectName(){
		return OBJECT;
	}
	
	/**
	 * Returns null when host is null, id is 0, the expert structure is not registered, or the host
	 * has no record for that id.
	 */
	public static Expert GetExpert(Host host,long id){
		if(host==null || id==0) return null;
		Expert expert=null;
		TObject object = host.getObject(OBJECT);
		if(object!=null){
			StringHash info=host.getInfo(object,id);
			if(info!=null) expert=new Expert(info);
		}
		return expert;
	}
	
	//获得用户专家
	public static Expert GetUserExpert(Host host,User user){
		Expert expert=null;
		if(host!=null && host.isAlive()){
			if(user==null) user=host.getUser();
			if(user!=null) expert=GetUserExpert(host,user.getId());
		}
		return expert;
	}
	
	//根据用户编号获得专家
	public static Expert GetUserExpert(Host host, long id){
		if(host==null || id==0) return null;
		TObject object = host.getObject(Expert.OBJECT);
		if(object==null) return null;
		Condition condition=new Condition();
		condition.add(Expert.FIELD_USER, id);
		condition.add(Expert.FIELD_STATUS, Expert.STATUS_STOP,Expert.STATUS_NORMAL);
		condition.setCount(1);
		Object[] obs=host.search(object, condition); 
		if(obs!=null && obs.length>0 && obs[0]!=null){
			return new Expert((StringHash)obs[0]);
		}
		return null;
	}
	
	//判断时间是否在工作时间内
	// time 时间 workingtime 工作时间
	public static boolean IsValidTime(long time,long workingtime){
		if(time<=0 || workingtime<=0) return false;//时间错误
		
		time=time-DataUtility.GetMinTodayTimeInMillis(time);
		time-=1000*60*60*7;
		
		//7:00-8:00
		if(time<=0){
			return false;
		}else if(time<(1000*60*60*1)){
			if((workingtime & Expert.WORKINGTIME_SEVEN)==Expert.WORKINGTIME_SEVEN) return true;
			else return false;
		}
		// Each step removes one hour, so the remainder is always the offset into the next slot;
		// the slot checks must stay in this ascending order.
		time-=1000*60*60*1;
		
		//8:00 - 9:00
		if(time<(1000*60*60*1)){
			if((workingtime & Expert.WORKINGTIME_EIGHT)==Expert.WORKINGTIME_EIGHT) return true;
			else return false;
		}
		time-=1000*60*60*1;
		
		//9:00 - 10:00
		if(time<(1000*60*60*1)){
			if((workingtime & Expert.WORKINGTIME_NINE)==Expert.WORKINGTIME_NINE) return true;
			else return false;
		}
		time-=1000*60*60*1;
		
		//10:00 - 11:00
		if(time<(1000*60*60*1)){
			if((workingtime & Expert.WORKINGTIME_TEN)==Expert.WORKINGTIME_TEN) return true;
			else return false;
		}
		time-=1000*60*60*1;
		
		//11:00 - 12:00
		if(time<(1000*60*60*1)){
			if((workingtime & Expert.WORKINGTIME_ELEVEN)==Expert.WORKINGTIME_ELEVEN) return true;
			else return false;
		}
		time-=1000*60*60*1;
		
		//12:00 - 13:00
		if(time<(1000*60*60*1)){
			if((workingtime & Expert.WORKINGTIME_TWELVE)==Expert.WORKINGTIME_TWELVE) return true;
			else return false;
		}
		time-=1000*60*60*1;
		
		//13:00 - 14:00
		if(time<(1000*60*60*1)){
			if((workingtime & Expert.WORKINGTIME_THIRTEEN)==Expert.WORKINGTIME_THIRTEEN) return true;
			else return false;
		}
		time-=1000*60*60*1;
		
		//14:00 - 15:00
		if(time<(1000*60*60*1)){
			if((workingtime & Expert.WORKINGTIME_FOURTEEN)==Expert.WORKINGTIME_FOURTEEN) return true;
			else return false;
		}
		time-=1000*60*60*1;
		
		//15:00 - 16:00
		if(time<(1000*60*60*1)){
			if((workingtime & Expert.WORKINGTIME_FIFTEEN)==Expert.WORKINGTIME_FIFTEEN) return true;
			else return false;
		}
		time-=1000*60*60*1;
		
		//16:00 - 17:00
		if(time<(1000*60*60*1)){
			if((workingtime & Expert.WORKINGTIME_SIXTEEN)==Expert.WORKINGTIME_SIXTEEN) return true;
			else return false;
		}
		time-=1000*60*60*1;
		
		//17:00 - 18:00
		if(time<(1000*60*60*1)){
			if((workingtime & Expert.WORKINGTIME_SEVENTEEN)==Expert.WORKINGTIME_SEVENTEEN) return true;
			else return false;
		}
		time-=1000*60*60*1;
		
		//18:00 - 19:00
		if(time<(1000*60*60*1)){
			if((workingtime & Expert.WORKINGTIME_EIGHTEEN)==Expert.WORKINGTIME_EIGHTEEN) return true;
			else return false;
		}
		time-=1000*60*60*1;
		
		//19:00 - 20:00
		if(time<(1000*60*60*1)){
			if((workingtime & Expert.WORKINGTIME_NINETEEN)==Expert.WORKINGTIME_NINETEEN) return true;
			else return false;
		}
		time-=1000*60*60*1;
		
		//20:00 - 21:00
		if(time<(1000*60*60*1)){
			if((workingtime & Expert.WORKINGTIME_TWENTY)==Expert.WORKINGTIME_TWENTY) return true;
			else return false;
		}
		time-=1000*60*60*1;
		
		//21:00 - 22:00
		if(time<(1000*60*60*1)){
			if((workingtime & Expert.WORKINGTIME_TWENTYONE)==Expert.WORKINGTIME_TWENTYONE) return true;
			else return false;
		}
		
		// Reached only from 22:00 onward, which no bit covers.
		return false;
		
		
		
	}
	

}
