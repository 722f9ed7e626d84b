/*
 * Operations class for club members: it reports the Partner object type, turns info maps into
 * Partner instances, and grants 255 to a normal session user and 0 otherwise. The checkInfo and
 * getObjectCondition overrides return the base class results unchanged.
 */
package com.cybefen.space;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

//俱乐部成员
public final class PartnerOp extends ObjectOp{

	public PartnerOp(final Host aHost) {
		super(aHost);
	}
	
	/**
	 * Each constructor passes its arguments straight to the ObjectOp constructor with the same
	 * parameters.
	 */
	public PartnerOp(final String tokenCode, final String clientIp,
			final MessageListener theErrorList){
		super(tokenCode,clientIp,theErrorList);
	}
		
	public PartnerOp(final String tokencode,final String localNetIp,final StringHash paraList,final MessageListener theErrorList){
		super(tokencode,localNetIp,paraList,theErrorList);
	}

    /**
     * Right value 255 for a normal user; unlike Partner._getRight, this does not depend on any
     * record.
     */
    protected int _getRight() {
    	int right = 0;
    	User user = this.getUser();
        if (user != null && user.isNormalUser(this.getHost())) {
        	right=255;
        }
        return right;
    }
    
    protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo,
            boolean isAdd) {
        checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
        return checkInfo;
    }
    
    public Condition getObjectCondition(TObject tobject,StringHash para){
    	Condition condition = super.getObjectCondition(tobject,para);
    	return condition;
    }
    
    public ObjectStructure getStructure(StringHash info) {
        return this.getPartner(info);
    }

    /**
     * A null map gives null; otherwise the result is a new Partner filled from the map.
     */
    public Partner getPartner(StringHash info) {
        if (info != null) {
            return new Partner(info);
        } else {
            return null;
        }
    }
    
   
    public String getObjectName() {
        return Partner.OBJECT;
    }

	
		
}
