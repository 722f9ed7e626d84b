package com.cybefen.organization;

import net.tekinfo.object.CodeStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 职位目录
 * JobCatalog
 */
public class JobCatalog extends CodeStructure {

	/**
	 * OBJECT
	 * JobCatalog
	 */
	public static final String OBJECT = "JobCatalog";

	/**
	 * FIELD_ID
	 * jobcatalog_id
	 */
	public static final String FIELD_ID = "jobcatalog_id";

	/**
	 * FIELD_CODE
	 * jobcatalog_code
	 */
	public static final String FIELD_CODE = "jobcatalog_code";

	/**
	 * FIELD_NAME
	 * jobcatalog_name
	 */
	public static final String FIELD_NAME = "jobcatalog_name";

	/**
	 * JobCatalog
	 * @param info StringHash
	 */
	public JobCatalog(StringHash info) {
		super(info);
	}

	/**
	 * setInfo
	 * @param info StringHash
	 */
	@Override
	public void setInfo(StringHash info) {
		// Unlike the other structures here, id, code and name are read explicitly from the
		// jobcatalog_ fields.
		super.setInfo(info);

		if (info == null) {
			return;
		}

		this.setId(DataUtility.StringToLong(info.get(JobCatalog.FIELD_ID)));
		this.setCode(info.get(JobCatalog.FIELD_CODE));
		this.setName(info.get(JobCatalog.FIELD_NAME));
	}

	/**
	 * getInfo
	 * @return StringHash
	 */
	@Override
	public StringHash getInfo() {
		StringHash info = super.getInfo();
		if (info == null) {
			// getInfo never returns null: a new map is created when the parent gives none.
			info = new StringHash();
		}
		info.put(JobCatalog.FIELD_ID, this.getId());
		info.put(JobCatalog.FIELD_CODE, this.getCode());
		info.put(JobCatalog.FIELD_NAME, this.getName());
		return info;
	}

	/**
	 * _getRight
	 * @param host Host
	 * @param user User
	 * @return int
	 */
	protected int _getRight(Host host, User user) {
		// Fixed right of 3 for every host and user; neither argument is used.
		int right = 3;

		return right;
	}

	/**
	 * getCodeField
	 * @return String
	 * @see net.tekinfo.object.CodeStructure#getCodeField()
	 */
	public String getCodeField() {
		// Names jobcatalog_code as the code column for CodeStructure.
		return JobCatalog.FIELD_CODE;
	}

	/**
	 * getObjectName
	 * @return String
	 * @see net.tekinfo.object.CodeStructure#getObjectName()
	 */
	@Override
	public String getObjectName() {
		return JobCatalog.OBJECT;
	}


}
