/*
 * Maps one host service record between a StringHash of column values and typed fields for the
 * device id, port, status and remark, on top of ObjectStructure. The constructor hands the map to
 * the base class. setInfo reads the four extra columns, and getInfo writes them back under the
 * same keys into the map the base class builds. _getRight returns a fixed right value that is
 * widened for normal users of the host.
 */
package com.cybefen.service;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 主机服务的结构。
 * 
 */
public final class HostService extends ObjectStructure {

	/**
	 * 对象名：主机服务
	 */
	public static final String OBJECT = "HostService";

	/**
	 * 域（列）名：服务ID
	 */
	public static final String FIELD_ID = "host_service_id";

	/**
	 * 域（列）名：服务编码
	 */
	public static final String FIELD_CODE = "host_service_code";

	/**
	 * 域（列）名：服务名称
	 */
	public static final String FIELD_NAME = "host_service_name";

	/**
	 * 域（列）名：设备
	 */
	public static final String FIELD_SITE = "host_service_site";

	/**
	 * 域（列）名：端口
	 */
	public static final String FIELD_PORT = "host_service_port";

	/**
	 * 域（列）名：状态
	 */
	public static final String FIELD_STATUS = "host_service_status";

	/**
	 * 域（列）名：备注
	 */
	public static final String FIELD_REMARK = "host_service_remark";

	/**
	 * 设备标识
	 */
	private long siteId;

	/**
	 * 端口
	 */
	private int port;

	/**
	 * 状态
	 */
	private int status;

	/**
	 * 备注
	 */
	private String remark;

	/**
	 * 构造一个主机服务对象的实例。
	 * 
	 * @param info
	 *            主机服务信息
	 */
	public HostService(StringHash info) {
		super(info);
	}

	@Override
	public void setInfo(StringHash info) {
		// The base class receives the map before the null check, so it also sees a null map; on
		// null the subclass fields keep their previous values.
		super.setInfo(info);

		if (info == null)
			return ;

		// Site, port and status arrive as strings and are converted to numbers; remark is kept as
		// the raw string.
		setSiteId(DataUtility.StringToLong(info.get(FIELD_SITE)));
		setPort(DataUtility.StringToInt(info.get(FIELD_PORT)));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setRemark(info.get(FIELD_REMARK));
	}

	@Override
	public StringHash getInfo() {
		// If the base class yields no map, null is returned and none of the host service columns
		// are written.
		StringHash info = super.getInfo();

		if (info != null) {
			info.put(FIELD_SITE, getSiteId());
			info.put(FIELD_PORT, getPort());
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_REMARK, getRemark());
		} // end if (info != null)

		return info;
	}

	@Override
	protected int _getRight(Host host, User user) {
		// Worked value: a normal user of the host gets 35 | 4 | 0xff | 0x58 = 255; any other user,
		// including a null one, gets 35.
		int right = 35;
		if (user != null && user.isNormalUser(host)) {
			right |= 4;
			right |= 0xff;
			right |= 0x58;
		}

		return right;
	}

	/**
	 * 设置设备标识。
	 * 
	 * @param siteId
	 *            设备标识
	 */
	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	/**
	 * 取得设备标识。
	 * 
	 * @return 返回设备标识。
	 */
	public long getSiteId() {
		return siteId;
	}

	/**
	 * 设置端口。
	 * 
	 * @param port
	 *            端口
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * 取得端口。
	 * 
	 * @return 返回端口。
	 */
	public int getPort() {
		return port;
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
