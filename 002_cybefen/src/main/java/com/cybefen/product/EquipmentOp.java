/*
 * Operation class for Equipment records that builds Equipment structures from info hashes and
 * otherwise defers to ObjectOp. It grants a fixed right mask of 3 and adds no checks beyond the
 * base checkInfo.
 */
package com.cybefen.product;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class EquipmentOp extends ObjectOp {

	public EquipmentOp(Host host) {
		super(host);
	}
	public EquipmentOp(String tokenCode, String clientIp, MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}
	public EquipmentOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}
	
	protected int _getRight(){
		int right = 3;
		
		return right;
	}

	@Override
	public StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
		return checkInfo;
	}

	/**
	 * Returns a fresh Condition with no criteria added, so both tobject and para are ignored.
	 */
	@Override
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = new Condition();
		return condition;
	}

	@Override
	public ObjectStructure getStructure(StringHash info) {
		return getEquipment(info);
	}
	/**
	 * A null hash yields null, so getStructure returns no structure.
	 */
	public Equipment getEquipment(StringHash info){
		if(info != null){
			return new Equipment(info);
		}
		return null;
	}

	@Override
	public String getObjectName() {
		return Equipment.OBJECT;
	}

}
