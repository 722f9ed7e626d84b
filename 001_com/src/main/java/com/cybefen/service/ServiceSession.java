/*
 * Represents one service session record linking a service, a credential and a user, with start and
 * end times, a status and a remark, read from and written to a StringHash of column values.
 * setInfo converts the numeric columns after the base class processes the map, and getInfo puts
 * the same seven columns back into the map the base class returns. No relation between the fields
 * is enforced: start and end are stored as given, and the ids are not checked against existing
 * records. Rights follow the same fixed rule as HostService and ServiceCredentials.
 */
package com.cybefen.service;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 服务会话的结构。
 * 
 */
public final class ServiceSession extends ObjectStructure {

	/**
	 * 对象名：服务会话
	 */
	public static final String OBJECT = "ServiceSession";

	/**
	 * 域（列）名：会话ID
	 */
	public static final String FIELD_ID = "service_session_id";

	/**
	 * 域（列）名：会话编码
	 */
	public static final String FIELD_CODE = "service_session_code";

	/**
	 * 域（列）名：服务
	 */
	public static final String FIELD_SERVICE = "service_session_service";

	/**
	 * 域（列）名：凭证
	 */
	public static final String FIELD_CREDENTIALS = "service_session_credentials";

	/**
	 * 域（列）名：用户
	 */
	public static final String FIELD_USER = "service_session_user";

	/**
	 * 域（列）名：开始时间
	 */
	public static final String FIELD_START = "service_session_start";

	/**
	 * 域（列）名：结束时间
	 */
	public static final String FIELD_END = "service_session_end";

	/**
	 * 域（列）名：状态
	 */
	public static final String FIELD_STATUS = "service_session_status";

	/**
	 * 域（列）名：备注
	 */
	public static final String FIELD_REMARK = "service_session_remark";

	/**
	 * 服务标识
	 */
	private long serviceId;

	/**
	 * 凭证标识
	 */
	private long credentialsId;

	/**
	 * 用户标识
	 */
	private long userId;

	/**
	 * 开始时间
	 */
	private long start;

	/**
	 * 结束时间
	 */
	private long end;

	/**
	 * 状态
	 */
	private int status;

	/**
	 * 备注
	 */
	private String remark;

	/**
	 * 构造一个服务会话对象的实例。
	 * 
	 * @param info
	 *            服务会话信息
	 */
	public ServiceSession(StringHash info) {
		super(info);
	}

	@Override
	public void setInfo(StringHash info) {
		// The base class is given the map first, even when null; a null map then leaves every
		// session field as it was.
		super.setInfo(info);

		if (info == null)
			return ;

		// Service, credential and user ids and both times are converted with StringToLong; only
		// status uses StringToInt, and remark stays a string.
		setServiceId(DataUtility.StringToLong(info.get(FIELD_SERVICE)));
		setCredentialsId(DataUtility.StringToLong(info.get(FIELD_CREDENTIALS)));
		setUserId(DataUtility.StringToLong(info.get(FIELD_USER)));
		setStart(DataUtility.StringToLong(info.get(FIELD_START)));
		setEnd(DataUtility.StringToLong(info.get(FIELD_END)));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setRemark(info.get(FIELD_REMARK));
	}

	@Override
	public StringHash getInfo() {
		// A null base map is returned as is, so no session columns are added.
		StringHash info = super.getInfo();

		if (info != null) {
			info.put(FIELD_SERVICE, getServiceId());
			info.put(FIELD_CREDENTIALS, getCredentialsId());
			info.put(FIELD_USER, getUserId());
			// Times are written back as the same long values read in setInfo, with no unit
			// conversion.
			info.put(FIELD_START, getStart());
			info.put(FIELD_END, getEnd());
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_REMARK, getRemark());
		} // end if (info != null)

		return info;
	}

	@Override
	protected int _getRight(Host host, User user) {
		// Worked value: a normal user of the host gets 35 | 4 | 0xff | 0x58 = 255; anyone else, or
		// a null user, gets 35.
		int right = 35;
		if (user != null && user.isNormalUser(host)) {
			right |= 4;
			right |= 0xff;
			right |= 0x58;
		}

		return right;
	}

	/**
	 * 设置服务标识。
	 * 
	 * @param serviceId
	 *            服务标识
	 */
	public void setServiceId(long serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * 取得服务标识。
	 * 
	 * @return 返回服务标识。
	 */
	public long getServiceId() {
		return serviceId;
	}

	/**
	 * 设置凭证标识。
	 * 
	 * @param credentialsId
	 *            凭证标识
	 */
	public void setCredentialsId(long credentialsId) {
		this.credentialsId = credentialsId;
	}

	/**
	 * 取得凭证标识。
	 * 
	 * @return 返回凭证标识。
	 */
	public long getCredentialsId() {
		return credentialsId;
	}

	/**
	 * 设置用户标识。
	 * 
	 * @param userId
	 *            用户标识
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * 取得用户标识。
	 * 
	 * @return 返回用户标识。
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * 设置开始时间。
	 * 
	 * @param start
	 *            开始时间
	 */
	public void setStart(long start) {
		this.start = start;
	}

	/**
	 * 取得开始时间。
	 * 
	 * @return 返回开始时间。
	 */
	public long getStart() {
		return start;
	}

	/**
	 * 设置结束时间。
	 * 
	 * @param end
	 *            结束时间
	 */
	public void setEnd(long end) {
		this.end = end;
	}

	/**
	 * 取得结束时间。
	 * 
	 * @return 返回结束时间。
	 */
	public long getEnd() {
		return end;
	}

	/**
	 * 设置状态。
	 * 
	 * @param status
	 *            状态
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 取得状态。
	 * 
	 * @return 返回状态。
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 设置备注。
	 * 
	 * @param remark
	 *            备注
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 取得备注。
	 * 
	 * @return 返回备注。
	 */
	public String getRemark() {
		return remark;
	}

	@Override
	public String getObjectName() {
		return OBJECT;
	}

}
