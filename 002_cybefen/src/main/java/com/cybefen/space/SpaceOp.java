/*
 * Operations class for spaces: it reports the Space object type, builds Space instances from info
 * maps, and decides rights from the session user and the owner named in the request parameters.
 * The checkInfo and getObjectCondition overrides return the base class results unchanged.
 */
package com.cybefen.space;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

//空间
public final class SpaceOp extends ObjectOp{

	public SpaceOp(final Host aHost) {
		super(aHost);
	}
	
	public SpaceOp(final String tokenCode, final String clientIp,
			final MessageListener theErrorList){
		super(tokenCode,clientIp,theErrorList);
	}
		
	public SpaceOp(final String tokencode,final String localNetIp,final StringHash paraList,final MessageListener theErrorList){
		super(tokencode,localNetIp,paraList,theErrorList);
	}

    protected int _getRight() {
    	int right = 0;
    	User user = this.getUser();
    	// The owner id is taken from the space_owner request parameter, not from a stored Space
    	// record, so the result depends on what the caller sent.
    	long owner = DataUtility.StringToLong(this.getParameterValue(Space.FIELD_OWNER));
        if (user != null && user.isNormalUser(this.getHost())) {
        	// Example: a normal user with id 42 and space_owner "42" gets 5; with space_owner "7"
        	// and neither role, the result stays 0.
        	if(user.isCustomerServiceRole()||user.isAuditorRole()||user.getId()==owner){
        		right=5;
        	}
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
        return this.getSpace(info);
    }

    /**
     * A null map gives null; otherwise the result is a new Space filled from the map.
     */
    public Space getSpace(StringHash info) {
        if (info != null) {
            return new Space(info);
        } else {
            return null;
        }
    }
    
   
    public String getObjectName() {
        return Space.OBJECT;
    }

	
		
}
