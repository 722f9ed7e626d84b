/*
 * Converts each Subject's stored subject_date string into a millisecond timestamp, reading 100
 * rows per page and counting successes and failures. System roles get no rights, and only
 * supervisors receive right bit 128, which is the only bit this operation grants.
 */
package com.cybefen.subject;

import java.util.Date;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class SubjectTransferOp extends ObjectOp {
	/** 构造方法 */
	public SubjectTransferOp(Host host) {
		super(host);
	}

	/** 构造方法 */
	public SubjectTransferOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * System roles are always given 0 here.
	 */
	protected int _getSystemRoleRight() {// 系统角色没有权限
		int right = 0;
		return right;
	}

	public int _getRight() {
		int right = 0;
		User user = getUser();
		if (user != null && user.isSupervisor(getHost())) {// 若有超管权限，则可执行
			right = 128;
		}
		return right;
	}

	/** 根据信息创建结构
	 * 
	 * @param info
	 * @return
	 */
	public ObjectStructure getStructure(StringHash info) {
		if (info != null) {
			return new Subject(info);
		}
		return null;
	}

	@Override
	public String getObjectName() {
		return "Subject";
	}
	
	/** 将subject_date转换为时间戳，返回成功数和失败数 */
	public int[] transferSubjectDate() {
		int[] count = new int[2];
		count[0] = 0;
		count[1] = 0;
		Condition condition = new Condition();
		// Only the id and date columns are loaded, 100 rows per page.
		condition.setSelect("subject_id" + ',' + "subject_date");
		condition.setCount(100);
		Object[] obs = null;
		int skip = 0;
		do {
			condition.setSkip(skip);
			obs = getHost().search(getObject(), condition);
			if(obs != null && obs.length > 0) {
				int length = obs.length;
				for(int i=0;i<length;++i) {
					if(obs[i] != null) {
						StringHash hash = (StringHash)obs[i];
						long id = DataUtility.StringToLong(hash.get("subject_id"));
						String subjectDate = hash.get("subject_date");
						boolean flag = false;
						StringHash info = new StringHash();
						Date date = null;
						// The string length picks the pattern: empty becomes epoch 0, 4 is yyyy, 8
						// is yyyyMMdd, 10 is yyyy-MM-dd; any other length leaves date null and the
						// row counts as a failure.
						int len = subjectDate.length();
						if(len == 0) {
							date = new Date();
							date.setTime(0);
						} else if(len == 4) {
							date = DataUtility.StringToDate(subjectDate, "yyyy");
						} else if(len == 8) {
							date = DataUtility.StringToDate(subjectDate, "yyyyMMdd");
						} else if(len == 10) {
							date = DataUtility.StringToDate(subjectDate, "yyyy-MM-dd");
						}
						if(date != null){
							info.put("subject_date", date.getTime());
							flag = getHost().setInfo(getObject(), id, info);
						}
						// count[0] holds rows updated and count[1] holds rows unparsed or not
						// saved.
						if(flag) {
							++(count[0]);
						} else {
							++(count[1]);
						}
					}
				}
				skip += length;
			}
		}while(obs != null && obs.length == condition.getCount());
		return count;
	}
}
