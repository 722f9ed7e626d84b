/*
 * Holds one resume record's file metadata (MIME type, path and length) plus status and owner, and
 * converts it to and from a StringHash keyed by the FIELD_ constants. setInfo lets the base class
 * read the map before parsing these keys, and getInfo adds them to the base class's map. Rights,
 * lazy owner caching and loading by id work the same way as in Profile.
 */
package com.cybefen.profile;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Resume记录一个简历对象
 */
public final class Resume extends ObjectStructure {

	public final static String OBJECT = "Resume";
	public final static String FIELD_ID = "resume_id";
	public final static String FIELD_CODE = "resume_code";
	public final static String FIELD_NAME = "resume_name";
	/**
	 * The blob, code, name and colour keys are not read or written by setInfo or getInfo in this
	 * class.
	 */
	public final static String FIELD_BLOB = "resume_blob";
	public final static String FIELD_MIME = "resume_mime";
	public final static String FIELD_PATH = "resume_path";
	public final static String FIELD_COLOR = "resume_color";
	public final static String FIELD_LENGTH = "resume_length";
	public final static String FIELD_STATUS = "resume_status";
	/**
	 * Status codes match Profile's: 0 apply, 1 normal, -1 stop; any other value makes all three
	 * isXxxStatus checks false.
	 */
	public final static int STATUS_APPLY = 0;
	public final static int STATUS_NORMAL = 1;
	public final static int STATUS_STOP = -1;
	public final static String FIELD_OWNER = "resume_owner";

	private String mime;	//MIME类型	
	private String path;	//文件路径	
	/**
	 * Parsed from the length key with StringToLong and written back as a number by getInfo.
	 */
	private long length;	//内容长度	
	private int status;	//状态	
	private long ownerId;	//拥有者编号	
	private User owner;	//所属拥有者	

	//构造函数
	public Resume(){}

	//构造函数
	public Resume(StringHash info){
		super(info);
	}

	//设置信息
	public void setInfo(StringHash info){
		super.setInfo(info);
		// With null info the resume fields keep their previous values.
		if(info == null)	return;	//检测空对象
		setMime(info.get(FIELD_MIME));
		setPath(info.get(FIELD_PATH));
		setLength(DataUtility.StringToLong(info.get(FIELD_LENGTH)));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		// setOwnerId also clears the cached owner, so getOwner re-fetches for the new id.
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
	}

	//获取信息
	public StringHash getInfo(){
		StringHash info = super.getInfo();
		if(info != null){
			info.put(FIELD_MIME, getMime());
			info.put(FIELD_PATH, getPath());
			info.put(FIELD_LENGTH, getLength());
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_OWNER, getOwnerId());
		}
		return info;
	}

	//获取权限
	protected int _getRight(Host host,User user){
		// Same mask as Profile: 35 for others, 35 | 4 = 39 for a normal user, 39 | 0x58 = 127 for
		// a normal user who owns the resume.
		int right = 35;
		if(user != null && user.isNormalUser(host)){
			right = right | 4;
			if(user.getId() == getOwnerId())	right = right | 0x58;
		}
		return right;
	}	

	//设置MIME
	public void setMime(String mime){
		this.mime = mime;
	}

	//获取MIME
	public String getMime(){
		return this.mime;
	}

	//设置路径
	public void setPath(String path){
		this.path = path;
	}

	//获取路径
	public String getPath(){
		return this.path;
	}

	//设置长度
	public void setLength(long len){
		this.length = len;
	}

	//获取长度
	public long getLength(){
		return this.length;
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
		this.owner = null;
	}

	//获取拥有者编号
	public long getOwnerId(){
		return this.ownerId;
	}

	//获取拥有者
	public User getOwner(Host host){
		// Cached after the first non-null lookup; a null result is retried on each call.
		if(this.owner == null)	this.owner = User.GetUser(host,getOwnerId());
		return this.owner;
	}

	//获取对象名称
	public String getObjectName(){
		return OBJECT;
	}

	//获取简历对象
	public static Resume GetResume(Host host, long id){
		// An id of 0 returns null without a lookup; otherwise null means the Resume object or
		// record was not found.
		if(host ==null || id ==0)	return null;	//检测传入参数
		Resume resume = null;
		TObject tobject = host.getObject(Resume.OBJECT);
		if(tobject != null){
			StringHash info = host.getInfo(tobject,id);
			if(info != null){
				resume = new Resume(info);
			}
		}
		return resume;
	}
}
