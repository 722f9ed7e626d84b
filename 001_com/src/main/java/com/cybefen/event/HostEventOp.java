/*
 * Ties the generic ObjectOp machinery to HostEvent records, built either from a Host or from a
 * token code, client IP, optional parameters and a message listener. checkInfo and
 * getObjectCondition call the base versions and return their results unchanged. getStructure turns
 * each StringHash row into a HostEvent.
 */
package com.cybefen.event;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * HostEventOp为HostEvent对象相关类。<br/>
 * 其下列方法需要被重载：<br/>
 * <li>_getRight()</li>
 * <li>getObjectCondition(TObject,StringHash)</li>
 */
public final class HostEventOp extends ObjectOp {
	public HostEventOp(final Host host) {
		super(host);
	}

	public HostEventOp(final String tokenCode, final String clientIP,
			final MessageListener mListener) {
		super(tokenCode, clientIP, mListener);
	}

	public HostEventOp(final String tokenCode, final String clientIP,
			final StringHash parameter, final MessageListener mListener) {
		super(tokenCode, clientIP, parameter, mListener);
	}

	/**
	 * The mask starts at zero and nothing is added to it, so this operation grants no right bits.
	 */
	protected int _getRight() {
		int right=0;
		return right;
	}

	@Override
	protected StringHash checkInfo(final StringHash originInfo,
			final StringHash checkInfo, final boolean isAdd) {
		StringHash sh=super.checkInfo(originInfo, checkInfo, isAdd);
		return sh;
	}

	/**
	 * 添加查询条件。
	 * @param tobject 集合类。
	 * @param para 检索参数。
	 */
	@Override
	public Condition getObjectCondition(final TObject tobject,
                                        final StringHash para) {
		Condition c = super.getObjectCondition(tobject, para);
		return c;
	}

	public ObjectStructure getStructure(final StringHash info){
		return getHostEvent(info);
	}

	/**
	 * A null row yields null instead of an empty HostEvent, so callers must check the result.
	 */
	public HostEvent getHostEvent(final StringHash info) {
		if (info != null) {
			return new HostEvent(info);
		} else {
			return null;
		}
	}

	public String getObjectName() {
		return HostEvent.OBJECT;
	}
} //end class
