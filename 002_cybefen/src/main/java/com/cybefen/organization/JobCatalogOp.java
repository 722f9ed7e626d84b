package com.cybefen.organization;

import net.tekinfo.object.CodeStructure;
import net.tekinfo.object.CodeStructureOp;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * 职位目录工作单元
 * JobCatalogOp
 */
public class JobCatalogOp extends CodeStructureOp {

	/**
	 * JobCatalogOp
	 * @param host Host
	 */
	public JobCatalogOp(Host host) {
		super(host);
	}

	/**
	 * JobCatalogOp
	 * @param tokenCode String
	 * @param remoteIP String
	 * @param listener MessageListener
	 */
	public JobCatalogOp(String tokenCode, String remoteIP, MessageListener listener) {
		super(tokenCode, remoteIP, listener);
	}

	/**
	 * JobCatalogOp
	 * @param tokenCode String
	 * @param remoteIP String
	 * @param para StringHash
	 * @param listener MessageListener
	 */
	public JobCatalogOp(String tokenCode, String remoteIP, StringHash para, MessageListener listener) {
		super(tokenCode, remoteIP, para, listener);
	}

	/**
	 * _getRight
	 * @return int
	 */
	protected int _getRight() {
		// Fixed right of 3 for every caller, matching JobCatalog._getRight.
		int right = 3;

		return right;
	}

	/**
	 * getObjectName
	 * @return String
	 */
	@Override
	public String getObjectName() {
		return JobCatalog.OBJECT;
	}

	/**
	 * getCodeStructure
	 * @param info StringHash
	 * @return CodeStructure
	 * @see net.tekinfo.object.CodeStructureOp#getCodeStructure(net.tekinfo.util.StringHash)
	 */
	public CodeStructure getCodeStructure(StringHash info) {
		// Returns null for a null map, otherwise a new JobCatalog built from it.
		return this.getJobCatalog(info);
	}

	/**
	 * getJobCatalog
	 * @param info StringHash
	 * @return JobCatalog
	 */
	public JobCatalog getJobCatalog(StringHash info) {
		if (info != null) {
			return new JobCatalog(info);
		}
		return null;
	}

}
