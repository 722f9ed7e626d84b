/*
 * Maps one cooperation request record between its string hash form and typed fields. It follows
 * the same pattern as the appraisal record, but has a plan description and a single hideable
 * remark instead of urgency, end time, case and attachment columns. setInfo and getInfo read and
 * write the same keys, the order and owner are resolved lazily from their ids and cached, and
 * rights are derived from the owning order. GetOrderCooperation loads a record by id through the
 * host.
 */
package com.cybefen.product;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class OrderCooperation extends ObjectStructure{
	public final static String OBJECT = "OrderCooperation";
	public final static String FIELD_ID = "cooperation_id";
	public final static String FIELD_CODE = "cooperation_code";
	public final static String FIELD_NAME = "cooperation_name";
	public final static String FIELD_CONTACT = "cooperation_contact"; //联系人
	public final static String FIELD_PHONE = "cooperation_phone"; //联系电话
	public final static String FIELD_EMAIL = "cooperation_email"; //联系邮箱
	public final static String FIELD_RECOMMEND = "cooperation_recommend"; //推荐单位
	public final static String FIELD_START = "cooperation_start"; //期望开始时间
	public final static String FIELD_AGREETIME = "cooperation_agreetime"; //是否可协商时间
	public final static String FIELD_MAKING = "cooperation_making"; //简述方案
	public final static String FIELD_REMARK = "cooperation_remark"; 
	public final static String FIELD_REMARK_SECRECY = "cooperation_remark_secrecy"; //隐藏备注
	public final static String FIELD_ORDER = "cooperation_order";
	public final static String FIELD_OWNER = "cooperation_owner";
		
	
	private String contact;
	private String phone;
	private String email;
	private String recommend;
	private long start;
	private boolean agreeTime;
	private String making;
	private String remark;	
	private boolean remarksecrecy;	
    private long orderId;
	/**
	 * Cache for getOrder, valid only for the current orderId; setOrderId clears it.
	 */
	private ProductOrder order;
	private long ownerId;
	private User owner;
	
	public OrderCooperation(){
		super();
	}
	public OrderCooperation(final StringHash info){
		super(info);
	}
	/**
	 * A null hash leaves the fields untouched after the parent call. Start time, the time flag,
	 * the secrecy flag and both ids are converted through DataUtility, and setting the ids here
	 * drops any cached order or owner.
	 */
	public void setInfo(final StringHash info){
		super.setInfo(info);
		if (info==null)
			return;
		setContact(info.get(FIELD_CONTACT));
		setPhone(info.get(FIELD_PHONE));
		setEmail(info.get(FIELD_EMAIL));
		setRecommend(info.get(FIELD_RECOMMEND));
		setStart(DataUtility.StringToLong(info.get(FIELD_START)));
		setAgreeTime(DataUtility.StringToBoolean(info.get(FIELD_AGREETIME)));
		setMaking(info.get(FIELD_MAKING));
		setRemark(info.get(FIELD_REMARK));
		setRemarkSecrecy(DataUtility.StringToBoolean(info.get(FIELD_REMARK_SECRECY)));
		setOrderId(DataUtility.StringToLong(info.get(FIELD_ORDER)));
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
	}
	/**
	 * Adds every field under the key setInfo reads, so both methods must change together; for the
	 * order and owner only the ids are written.
	 */
	public StringHash getInfo(){
		final StringHash info = super.getInfo();
		if (info==null)
			return null;
		info.put(FIELD_CONTACT, getContact());
		info.put(FIELD_PHONE, getPhone());
		info.put(FIELD_EMAIL, getEmail());
		info.put(FIELD_RECOMMEND, getRecommend());
		info.put(FIELD_START, getStart());
		info.put(FIELD_AGREETIME, isAgreeTime());
		info.put(FIELD_MAKING, getMaking());
		info.put(FIELD_REMARK, getRemark());
		info.put(FIELD_REMARK_SECRECY, getRemarkSecrecy());
		info.put(FIELD_ORDER, getOrderId());
		info.put(FIELD_OWNER, getOwnerId());
		return info;
	}
	// rights are derived from the rights on the owning order
	protected int _getRight(final Host host,final User user){
		// Same bit mapping as the appraisal record. For an order that can be read and deleted but
		// is past cart and consult status, the result is 0x22 | 0x10 = 0x32. A missing order gives
		// 0.
		int right = 0x00;
		final ProductOrder order = getOrder(host);
		if(order!=null){
			final int orderRight = order.getRight(host);
			if(Right.IsCanRead(orderRight))
				right |= 0x22;
			// The write bits depend on the order status as well as on the order's write right.
			if(Right.IsCanWrite(orderRight)&&(order.isCartStatus()||order.isConsultStatus())){
				right |= 0x48;
			}
			if(Right.IsCanDelete(orderRight))
				right |= 0x10;
			if(Right.IsCanAdmin(orderRight))
				right |= 0x80;
		}
		return right;
	}
	public void setContact(final String contact){this.contact = contact;}
	public String getContact(){return contact;}
	public void setPhone(final String phone){this.phone = phone;}
	public String getPhone(){return phone;}
	public void setEmail(final String email){this.email = email;}
	public String getEmail(){return email;}
	public void setRecommend(final String recommend){this.recommend = recommend;}
	public String getRecommend(){return recommend;}
	public void setStart(final long start){this.start = start;}
	public long getStart(){return start;}
	public void setAgreeTime(final boolean agreeTime){this.agreeTime = agreeTime;}
	public boolean isAgreeTime(){return agreeTime;}
	public void setMaking(final String making){this.making = making;}
	public String getMaking(){return making;}
	public void setRemark(final String remark){this.remark = remark;}
	public String getRemark(){return remark;}
	public void setRemarkSecrecy(final boolean remarksecrecy){this.remarksecrecy = remarksecrecy;}
	public boolean getRemarkSecrecy(){return remarksecrecy;}
	public void setOrderId(final long orderId){
		this.orderId = orderId;
		this.order = null;
	}
	public long getOrderId(){return orderId;}
	/**
	 * Lazy lookup; a null result is not cached, and the first host passed is the one used.
	 */
	public ProductOrder getOrder(final Host host){
		if ( order==null )
			order = ProductOrder.GetProductOrder(host, getOrderId());
		return order;
	}
	public void setOwnerId(final long ownerId){
		this.ownerId = ownerId;
		this.owner = null;
	}
	public long getOwnerId(){return ownerId;}
	/**
	 * Lazy lookup of the owning user, cached until setOwnerId.
	 */
	public User getOwner(final Host host){
		if ( owner==null )
			owner = User.GetUser(host, getOwnerId());
		return owner;
	}
	public String getObjectName(){return OBJECT;}

	/**
	 * Returns null for a null host or an id of 0, for an unregistered object type, or when no
	 * record is found.
	 */
	public static OrderCooperation GetOrderCooperation(final Host host, final long ordercooperationId){
		if ( host==null || ordercooperationId==0 )
			return null;
		OrderCooperation ordercooperation = null;
		final TObject tobject = host.getObject(OBJECT);
		if ( tobject!=null ){
			final StringHash info = host.getInfo(tobject, ordercooperationId);
			if ( info!=null )
				ordercooperation = new OrderCooperation(info);
		}
		return ordercooperation;		
	}
}
