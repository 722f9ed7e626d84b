/*
 * Handles operations on appraisal records for an order, building OrderAppraisal objects from
 * record hashes and adjusting what clients see. New records are prefilled with the current user's
 * name, phone and email. On read and list commands the remark and case texts are masked when their
 * secrecy flags are set and the viewer is neither seller nor buyer.
 */
package com.cybefen.product;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Authority;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class OrderAppraisalOp extends OrderObjectOp{
	
	public OrderAppraisalOp(final Host host){super(host);}
	public OrderAppraisalOp(final String tokenCode,final String clientIp,final MessageListener listener){super(tokenCode,clientIp,listener);}
	public OrderAppraisalOp(final String tokenCode,final String clientIp,final StringHash parameters,final MessageListener listener){super(tokenCode,clientIp,parameters,listener);}
	public StringHash getInitInfo(){
		final StringHash initInfo = super.getInitInfo();
		if (initInfo==null)
			return null;
		final User user = getUser();
		if(user==null)
			return initInfo;
		// Phone and email are filled only from identity authorities that pass isAccessAuthority;
		// otherwise they are left as the parent built them.
		initInfo.put(OrderAppraisal.FIELD_CONTACT, user.getName());
		// identity authority type 1: mobile, 2: email
		Authority authority = Authority.getIdentityAuthority(getHost(), 1, user);
		if (authority!=null&&authority.isAccessAuthority())
			initInfo.put(OrderAppraisal.FIELD_PHONE, authority.getTokenCode());
		authority = Authority.getIdentityAuthority(getHost(), 2, user);
		if (authority!=null&&authority.isAccessAuthority())
			initInfo.put(OrderAppraisal.FIELD_EMAIL, authority.getTokenCode());
		return initInfo;		
	}
	public ObjectStructure getStructure(final StringHash info){return getOrderAppraisal(info);}
	public OrderAppraisal getOrderAppraisal(final StringHash info){
		if ( info!=null )
			return new OrderAppraisal(info);
		return null;
	}
    public Field getField(final TObject tobject, final StringHash info, final Unit unit, final boolean detail){
		final Field field = super.getField(tobject,info,unit,detail);
		// Masking applies to read and list only, so other commands get the real value. The flag is
		// read from the raw info record, not from a parsed OrderAppraisal. A logged-in user whose
		// id matches neither getSellerUserId nor getBuyerUserId sees both value and display
		// replaced by eight asterisks; when getUser returns null the field is left as is.
		if (field!=null&&("read".equals(getCommandName())||"list".equals(getCommandName()))){
			final String secrecy = "********";
			if (OrderAppraisal.FIELD_REMARK.equals(unit.getName())){
				final User user = getUser();
				if(DataUtility.StringToBoolean(info.get(OrderAppraisal.FIELD_REMARK_SECRECY))&&user!=null&&user.getId()!=getSellerUserId()&&user.getId()!=getBuyerUserId()){
					field.setValue(secrecy);
					field.setShow(secrecy);
				}
			}else if (OrderAppraisal.FIELD_CASE.equals(unit.getName())){
				final User user = getUser();
				if(DataUtility.StringToBoolean(info.get(OrderAppraisal.FIELD_CASE_SECRECY))&&user!=null&&user.getId()!=getSellerUserId()&&user.getId()!=getBuyerUserId()){
					field.setValue(secrecy);
					field.setShow(secrecy);
				}
			}
		}
	    return field;
	}
	public String getObjectName(){return OrderAppraisal.OBJECT;}
	public String getOrderField(){return OrderAppraisal.FIELD_ORDER;}
}
