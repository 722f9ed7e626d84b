/*
 * Plugs Trademark records into the generic ObjectOp handling. It names the object type, turns raw
 * info maps into Trademark instances, and adds no validation or query filter beyond what the
 * parent already applies.
 */
package com.cybefen.organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class TrademarkOp extends ObjectOp{
	public TrademarkOp(Host host){
		super(host);
	}
	
	public TrademarkOp(String tokenCode,String clientIp,MessageListener listener){
		super(tokenCode,clientIp,listener);
	}
	
	public TrademarkOp(String tokenCode,String clientIp,StringHash parameters,MessageListener listener){
		super(tokenCode,clientIp,parameters,listener);
	}
    
    /**
     * Returns 3 for every caller, with no check of token or user.
     */
    protected int _getRight(){
        int right = 3;
        
        return right;
    }

	@Override
	public StringHash checkInfo(StringHash originInfo, StringHash checkInfo,
			boolean isAdd) {
		// Validation is left wholly to ObjectOp; no trademark field is checked here.
		checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
		return checkInfo;
	}

	@Override
	public Condition getObjectCondition(TObject tobject,StringHash info) {
		// no additional filtering
		Condition condition = null;
		condition = new Condition();
		return condition;
	}

	@Override
	public ObjectStructure getStructure(StringHash info) {
		return getTrademark(info);
	}

	/**
	 * A null map yields null rather than an empty Trademark.
	 */
	public Trademark getTrademark(StringHash info){
		if(info!=null)
			return new Trademark(info);
		return null;
	}
	
	public String getObjectName(){
		return Trademark.OBJECT;
	}
}
