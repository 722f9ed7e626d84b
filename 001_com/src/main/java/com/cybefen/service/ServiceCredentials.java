/*
 * Holds one service credential record: the service id it belongs to, an account, a password, a
 * status and a remark, converted to and from a StringHash of column values. setInfo and getInfo
 * mirror each other over the same five column keys, each after the base class handles its own
 * part. The static GetServiceCredentials loads a record by id through the host's object registry
 * and wraps it in this class. Rights are computed by the same fixed rule as in HostService.
 */
package com.cybefen.service;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 服务凭证的结构。
 * 
 */
public final class ServiceCredentials extends ObjectStructure {

	/**
	 * 对象名：服务凭证
	 */
	public static final String OBJECT = "ServiceCredentials";

	/**
	 * 域（列）名：凭证ID
	 */
	public static final String FIELD_ID = "service_credentials_id";

	/**
	 * 域（列）名：凭证编码
	 */
	public static final String FIELD_CODE = "service_credentials_code";

	/**
	 * 域（列）名：凭证名称
	 */
	public static final String FIELD_NAME = "service_credentials_name";

	/**
	 * 域（列）名：服务
	 */
	public static final String FIELD_SERVICE = "service_credentials_service";

	/**
	 * 域（列）名：账号
	 */
	public static final String FIELD_ACCOUNT = "service_credentials_account";

	/**
	 * 域（列）名：密码
	 */
	public static final String FIELD_PASSWORD = "service_credentials_password";

	/**
	 * 域（列）名：状态
	 */
	public static final String FIELD_STATUS = "service_credentials_status";

	/**
	 * 域（列）名：备注
	 */
	public static final String FIELD_REMARK = "service_credentials_remark";

	/**
	 * 服务标识
	 */
	private long serviceId;

	/**
	 * 账号
	 */
	private String account;

	/**
	 * 密码
	 */
	private String password;

	/**
	 * 状态
	 */
	private int status;

	/**
	 * 备注
	 */
	private String remark;

	/**
	 * 构造一个服务凭证对象的实例。
	 * 
	 * @param info
	 *            服务凭证信息
	 */
	public ServiceCredentials(StringHash info) {
		super(info);
	}

	@Override
	public void setInfo(StringHash info) {
		// The base class gets the map first, even when it is null; a null map then leaves all five
		// credential fields unchanged.
		super.setInfo(info);

		if (info == null)
			return ;

		// Only the service id and status are numeric; account, password and remark are stored
		// exactly as read from the map.
		setServiceId(DataUtility.StringToLong(info.get(FIELD_SERVICE)));
		setAccount(info.get(FIELD_ACCOUNT));
		setPassword(info.get(FIELD_PASSWORD));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setRemark(info.get(FIELD_REMARK));
	}

	@Override
	public StringHash getInfo() {
		// Returns null without adding any credential columns when the base class gives no map.
		StringHash info = super.getInfo();

		if (info != null) {
			info.put(FIELD_SERVICE, getServiceId());
			info.put(FIELD_ACCOUNT, getAccount());
			// The password is put into the returned map as held in the field.
			info.put(FIELD_PASSWORD, getPassword());
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_REMARK, getRemark());
		} // end if (info != null)

		return info;
	}

	@Override
	protected int _getRight(Host host, User user) {
		// A normal user of the host gets 35 | 4 | 0xff | 0x58 = 255; otherwise, or with a null
		// user, the result is 35.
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
	 * 设置账号。
	 * 
	 * @param account
	 *            账号
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * 取得账号。
	 * 
	 * @return 返回账号。
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * 设置密码。
	 * 
	 * @param password
	 *            密码
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 取得密码。
	 * 
	 * @return 返回密码。
	 */
	public String getPassword() {
		return password;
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

	/**
	 * 取得指定标识的服务凭证。
	 * 
	 * @param host
	 *            主机
	 * @param servicecredentialsId
	 *            服务凭证标识
	 * @return 返回服务凭证结构。
	 */
	public static ServiceCredentials GetServiceCredentials(Host host, long servicecredentialsId) {
		// An id of 0 is treated as no record and returns null without a lookup, as does a null
		// host.
		if (host == null || servicecredentialsId == 0L)
			return null;

		ServiceCredentials servicecredentials = null;

		// Resolves the object definition by name; if the host has none, or no row comes back for
		// the id, the result stays null.
		TObject tobject = host.getObject(OBJECT);

		if (tobject != null) {
			StringHash info = host.getInfo(tobject, servicecredentialsId);
			if (info != null)
				servicecredentials = new ServiceCredentials(info);
		} // end if (tobject != null)

		return servicecredentials;
	}

}
