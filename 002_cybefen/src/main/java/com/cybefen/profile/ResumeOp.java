/*
 * Connects Resume to the generic ObjectOp operations by naming the object, building Resume
 * instances from info maps and granting rights; checkInfo and getObjectCondition pass the base
 * results through.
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

/**
 * ResumeOp表示一个简历操作
 */
public final class ResumeOp extends ObjectOp {

	//构造函数
	public ResumeOp(Host host){
		super(host);
	}

	//构造函数
	public ResumeOp(String token, String ip,MessageListener listener){
		super(token,ip,listener);
	}	

	//构造函数
	public ResumeOp(String token, String ip, StringHash para,MessageListener listener){
		super(token,ip,para,listener);
	}	

	//获取权限
	protected int _getRight(){
		int right = 0;
		User user = getUser();
		// Normal users get 35 | 4 = 39 and everyone else 0, with no owner bits added here.
		if(user != null && user.isNormalUser(getHost()))	right = 35 | 4;
		return right;
	}

	//检测对象信息
	protected StringHash checkInfo(StringHash old, StringHash info, boolean add){
		info = super.checkInfo(old,info,add);
		return info;
	}	

	//获取对象限制条件
	public Condition getObjectCondition(TObject object,StringHash para){
		Condition condition = super.getObjectCondition(object,para);
		return condition;
	}	

	//获取对象
	public ObjectStructure getStructure(StringHash info){
		return getResume(info);
	}

	//获取对象
	public Resume getResume(StringHash info){
		// Null info gives null, so getStructure also returns null for it.
		if(info != null)	return new Resume(info);	
		return null;
	}

	//获取对象名
	public String getObjectName(){
		return Resume.OBJECT;
	}

}
