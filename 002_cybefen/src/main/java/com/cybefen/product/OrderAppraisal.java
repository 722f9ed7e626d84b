/*
 * Maps one appraisal request record between its string hash form and typed fields, and derives
 * access rights from the product order it belongs to. setInfo parses each column of the hash into
 * a field, and getInfo writes the same columns back onto the hash the parent class builds, so a
 * round trip keeps every column. The order and owner are stored as ids and resolved lazily through
 * the host, and the resolved objects stay cached until the id changes. GetOrderAppraisal loads a
 * record by id through the host and wraps it.
 */
package com.cybefen.product;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class OrderAppraisal extends ObjectStructure{
	public final static String OBJECT = "OrderAppraisal";
	public final static String FIELD_ID = "appraisal_id";
	public final static String FIELD_CODE = "appraisal_code";
	public final static String FIELD_NAME = "appraisal_name";
	public final static String FIELD_CONTACT = "appraisal_contact"; //联系人
	public final static String FIELD_PHONE = "appraisal_phone"; //联系电话
	public final static String FIELD_EMAIL = "appraisal_email"; //联系邮箱
	public final static String FIELD_RECOMMEND = "appraisal_recommend"; //推荐单位
	public final static String FIELD_URGENT = "appraisal_urgent"; //是否紧急
	public final static String FIELD_START = "appraisal_start"; //期望开始时间
	public final static String FIELD_END = "appraisal_end"; //期望结束时间
	public final static String FIELD_AGREETIME = "appraisal_agreetime"; //是否可协商时间
	public final static String FIELD_REMARK = "appraisal_remark"; //简述目的和要求
	public final static String FIELD_REMARK_SECRECY = "appraisal_remark_secrecy"; //隐藏目的和要求
	public final static String FIELD_CASE = "appraisal_case"; //案例
	public final static String FIELD_CASE_SECRECY = "appraisal_case_secrecy"; //隐藏案例
	public final static String FIELD_APPRAISAL = "appraisal_appraisal";
	public final static String FIELD_MIME = "appraisal_mime"; //附加文件类型
	public final static String FIELD_LENGTH = "appraisal_length"; //附加文件大小
	public final static String FIELD_ORDER = "appraisal_order";
	public final static String FIELD_OWNER = "appraisal_owner";
	
	private String contact;
	private String phone;
	private String email;
	private String recommend;
	private boolean urgent;
	private long start;
	private long end;
	private boolean agreeTime;
	private String remark;	
	private boolean remarksecrecy;	
	private String casee;
	private boolean casesecrecy;
	private int appraisal;
	private String mime;   
	private long length;
    private long orderId;
	/**
	 * Cache for getOrder; it is only valid for the current orderId, so setOrderId clears it.
	 */
	private ProductOrder order;
	private long ownerId;
	/**
	 * Cache for getOwner, cleared by setOwnerId for the same reason.
	 */
	private User owner;
	
	public OrderAppraisal(){
		super();
	}
	public OrderAppraisal(final StringHash info){
		super(info);
	}
	/**
	 * The parent consumes the hash first; a null hash leaves every field below untouched rather
	 * than resetting it. Flags, times, sizes and ids are converted from their string form through
	 * DataUtility, while text columns are stored as given. Because setOrderId and setOwnerId run
	 * here, reloading a record also drops any cached order or owner.
	 */
	public void setInfo(final StringHash info){
		super.setInfo(info);
		if (info==null)
			return;
		setContact(info.get(FIELD_CONTACT));
		setPhone(info.get(FIELD_PHONE));
		setEmail(info.get(FIELD_EMAIL));
		setRecommend(info.get(FIELD_RECOMMEND));
		setUrgent(DataUtility.StringToBoolean(info.get(FIELD_URGENT)));
		setStart(DataUtility.StringToLong(info.get(FIELD_START)));
		setEnd(DataUtility.StringToLong(info.get(FIELD_END)));
		setAgreeTime(DataUtility.StringToBoolean(info.get(FIELD_AGREETIME)));
		setRemark(info.get(FIELD_REMARK));
		setRemarkSecrecy(DataUtility.StringToBoolean(info.get(FIELD_REMARK_SECRECY)));
		setCase(info.get(FIELD_CASE));
		setCaseSecrecy(DataUtility.StringToBoolean(info.get(FIELD_CASE_SECRECY)));
		setAppraisal(DataUtility.StringToInt(info.get(FIELD_APPRAISAL)));
		setMime(info.get(FIELD_MIME));
		setLength(DataUtility.StringToLong(info.get(FIELD_LENGTH)));
		setOrderId(DataUtility.StringToLong(info.get(FIELD_ORDER)));
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
	}
	/**
	 * Starts from the hash the parent produces and adds one entry per field under the same keys
	 * setInfo reads, so a new column must be added in both places. Only the ids of the order and
	 * owner are written, not the cached objects; a null from the parent is passed on.
	 */
	public StringHash getInfo(){
		final StringHash info = super.getInfo();
		if (info==null)
			return null;
		info.put(FIELD_CONTACT, getContact());
		info.put(FIELD_PHONE, getPhone());
		info.put(FIELD_EMAIL, getEmail());
		info.put(FIELD_RECOMMEND, getRecommend());
		info.put(FIELD_URGENT, getUrgent());
		info.put(FIELD_START, getStart());
		info.put(FIELD_END, getEnd());
		info.put(FIELD_AGREETIME, isAgreeTime());
		info.put(FIELD_REMARK, getRemark());
		info.put(FIELD_REMARK_SECRECY, getRemarkSecrecy());
		info.put(FIELD_CASE, getCase());
		info.put(FIELD_CASE_SECRECY, getCaseSecrecy());
		info.put(FIELD_APPRAISAL, getAppraisal());
		info.put(FIELD_MIME, getMime());
		info.put(FIELD_LENGTH, getLength());
		info.put(FIELD_ORDER, getOrderId());
		info.put(FIELD_OWNER, getOwnerId());
		return info;
	}
	// rights are derived from the rights on the owning order
	protected int _getRight(final Host host,final User user){
		// Each right of the order maps to a fixed set of bits here, and the sets are ORed
		// together. For example, an order that can be read and written while in cart status gives
		// 0x22 | 0x48 = 0x6A, and the same order outside cart and consult status gives only 0x22.
		// No order, or an order the host cannot load, yields 0.
		int right = 0x00;
		final ProductOrder order = getOrder(host);
		if(order!=null){
			final int orderRight = order.getRight(host);
			if(Right.IsCanRead(orderRight))
				right |= 0x22;
			// These bits are granted only while the order is in cart or consult status, so once
			// the order moves on the appraisal loses them even for users who can still write the
			// order.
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
	public void setUrgent(final boolean urgent){this.urgent = urgent;}
	public boolean getUrgent(){return urgent;}
	public void setStart(final long start){this.start = start;}
	public long getStart(){return start;}
	public void setEnd(final long end){this.end = end;}
	public long getEnd(){return end;}
	public void setAgreeTime(final boolean agreeTime){this.agreeTime = agreeTime;}
	public boolean isAgreeTime(){return agreeTime;}
	public void setRemark(final String remark){this.remark = remark;}
	public String getRemark(){return remark;}
	public void setRemarkSecrecy(final boolean remarksecrecy){this.remarksecrecy = remarksecrecy;}
	public boolean getRemarkSecrecy(){return remarksecrecy;}
	public void setCase(final String casee){this.casee = casee;}
	public String getCase(){return casee;}
	public void setCaseSecrecy(final boolean casesecrecy){this.casesecrecy = casesecrecy;}
	public boolean getCaseSecrecy(){return casesecrecy;}
	public void setAppraisal(final int appraisal){this.appraisal = appraisal;}
	public int getAppraisal(){return appraisal;}
	public void setMime(final String mime){this.mime = mime;}
	public String getMime(){return mime;}
	public void setLength(final long length){this.length = length;}
	public long getLength(){return length;}
	public void setOrderId(final long orderId){
		this.orderId = orderId;
		this.order = null;
	}
	public long getOrderId(){return orderId;}
	/**
	 * Loads the order on first use with the given host and keeps it; later calls return the cached
	 * object whatever host they pass. If the lookup returns null nothing is cached, so the next
	 * call tries again.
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
	 * Same lazy lookup as getOrder, for the owning user.
	 */
	public User getOwner(final Host host){
		if ( owner==null )
			owner = User.GetUser(host, getOwnerId());
		return owner;
	}
	public String getObjectName(){return OBJECT;}

	/**
	 * Returns null without a lookup when host is null or the id is 0. It also returns null when
	 * the host has no object type registered under OBJECT or finds no record for the id.
	 */
	public static OrderAppraisal GetOrderAppraisal(final Host host, final long orderappraisalId){
		if ( host==null || orderappraisalId==0 )
			return null;
		OrderAppraisal orderappraisal = null;
		final TObject tobject = host.getObject(OBJECT);
		if ( tobject!=null ){
			final StringHash info = host.getInfo(tobject, orderappraisalId);
			if ( info!=null )
				orderappraisal = new OrderAppraisal(info);
		}
		return orderappraisal;		
	}
}
