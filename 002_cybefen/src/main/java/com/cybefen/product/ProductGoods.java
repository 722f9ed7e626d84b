/*
 * Represents one goods record stored under the ProductGoods object and copies its columns between
 * a StringHash and typed fields in setInfo and getInfo. A goods points at a product or service
 * through a link name and link id. getLink, getAbsProduct, getBelong and getProductService all
 * resolve that pair through ObjectStructure.GetObjectStructure, and the first three keep what they
 * find in fields. Organization, expert and owner are loaded lazily from their ids and cached;
 * setting the link, organization id or expert id clears the matching cache. Static helpers load a
 * record by id and move expired records to the stop status. getCartOrder turns the linked item
 * into a provider and an order type, then finds or creates the user's open order for them.
 */
package com.cybefen.product;

import com.cybefen.expert.Expert;
import com.cybefen.organization.Organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class ProductGoods extends	ObjectStructure {
	/**
	 * Database Object & Field Name Defination.
	 */
	public	static	final	String	OBJECT			= "ProductGoods";
	
	/**
	 * Column names. Every one except FIELD_ID, FIELD_CODE and FIELD_NAME is read in setInfo and
	 * written in getInfo, so a new column has to be added to both methods.
	 */
	public	static	final	String	FIELD_ID		= "product_goods_id";
	public	static	final	String	FIELD_CODE		= "product_goods_code";
	public	static	final	String	FIELD_NAME		= "product_goods_name";
	public	static	final	String	FIELD_SHORTNAME		= "product_goods_shortname";
	public	static	final	String	FIELD_LINKNAME		= "product_goods_objectName";
	public	static	final	String	FIELD_LINKID		= "product_goods_objectId";

	//根据LINKNAME, LINKID，可以判定服务类型，并获得相应的提供服务者。
	public	static	final	String	FIELD_PRICEFIELD		= "product_goods_priceField";
	public	static	final	String	FIELD_CURRENCY1		= "product_goods_currency1";
	public	static	final	String	FIELD_PRICE1		= "product_goods_price1";
	public	static	final	String	FIELD_CURRENCY2		= "product_goods_currency2";
	public	static	final	String	FIELD_PRICE2		= "product_goods_price2";

	public	static	final	String	FIELD_START		= "product_goods_start";
	public	static	final	String	FIELD_END		= "product_goods_end";

	public	static	final	String	FIELD_PEOPLES		= "product_goods_peoples";
	public	static	final	String	FIELD_SUPPLIER		= "product_goods_supplier";

	public	static	final	String	FIELD_ORGANIZATION	= "product_goods_organization";
	public	static	final	String	FIELD_EXPERT		= "product_goods_expert";
	public	static	final	String	FIELD_REMARK		= "product_goods_remark";	//备注,或者说是商品的自定义名称。

	//状态信息，标志着该条服务的状态。
	public	static	final	String	FIELD_STATUS		= "product_goods_status";
	/**
	 * The is*Status checks compare against these exact numbers, and CheckProductGoods writes
	 * STATUS_STOP once a goods is past its end time.
	 */
	public		static	final	int		STATUS_PAUSE	=	-2;//暂停使用
	public		static	final	int		STATUS_STOP		=	-1;//终止使用
	public		static	final	int		STATUS_APPLY	=  0;//申请中
	public		static	final	int		STATUS_RELEASE	=  1;

	public	static	final	String	FIELD_OWNER		= "product_goods_owner";

	//Object properties.

	private		String	linkName;
	private		long	linkId;
	/**
	 * Cached result of getLink; setLinkName and setLinkId reset it to null so the next getLink
	 * looks the pair up again.
	 */
	private		AbsProduct
						link;



	private		String	pricefield;
	private		String	currency1;
	private		long	price1;
	private		String	currency2;
	private		long	price2;
	/**
	 * start and end are compared with h.currentTimeMillis() in _getRight and CheckProductGoods, so
	 * they are held on the same scale as the host clock.
	 */
	private		long	start;
	private		long	end;
	
	private		String	shortName;
	int                 peoples;
	private		String	supplier;
	private		long	organizationId;
	private		Organization
						organization;
	private		long	expertId;
	private		Expert	expert;
	private		int 	status;
	private		long	ownerId;
	private		String	remark;


	//非查询字段
	private		AbsProduct	absProduct;
	/**
	 * Filled by getOwner on first use; setOwnerId does not reset it.
	 */
	private		User		owner;

	public ProductGoods(StringHash info) {
		super(info);
	}

	/**
	 * 设置 ObjectStructure对象 信息的 StringHash 对象。
	 * 可以为null
	 * @param	info	StringHash 对象。
	 */
	public	void	setInfo( StringHash info ) {
		super.setInfo( info );
		
		// With a null info only the superclass is updated, and every field here keeps its previous
		// value.
		if ( info == null )
			return;

		setShortName( info.get( FIELD_SHORTNAME ));
		// Link name and id go through their setters, which also drop the cached link object.
		setLinkName( info.get( FIELD_LINKNAME ) );
		// Numeric columns arrive as strings and are parsed with DataUtility before being stored.
		setLinkId( DataUtility.StringToLong( info.get( FIELD_LINKID ) ) );

		setPriceField( info.get( FIELD_PRICEFIELD ) );
		setCurrency1( info.get( FIELD_CURRENCY1 ) );
		setPrice1( DataUtility.StringToLong( info.get( FIELD_PRICE1 ) ) );
		setCurrency2( info.get( FIELD_CURRENCY2 ) );
		setPrice2( DataUtility.StringToLong( info.get( FIELD_PRICE2 ) ) );

		setStart( DataUtility.StringToLong( info.get( FIELD_START ) ) );
		setEnd( DataUtility.StringToLong( info.get( FIELD_END ) ) );

		setPeoples( DataUtility.StringToInt( info.get( FIELD_PEOPLES ) ));
		setSupplier( info.get(FIELD_SUPPLIER ) );

		setOrganizationId( DataUtility.StringToLong( info.get( FIELD_ORGANIZATION ) ) );
		setExpertId( DataUtility.StringToLong( info.get( FIELD_EXPERT ) ) );
		
		setStatus( DataUtility.StringToInt( info.get( FIELD_STATUS ) ) );

		setOwnerId( DataUtility.StringToLong( info.get( FIELD_OWNER ) ) );
		setRemark( info.get( FIELD_REMARK ) );
	}
	

	/**
	 * 获得 ObjectStructure对象 信息的 StringHash 对象。
	 * @return StringHash 对象。
	 */
	public	StringHash	getInfo() {
		// Starts from the superclass map and adds this class's columns on top; if the superclass
		// returns null, nothing is added and null is returned.
		StringHash	info	= super.getInfo();
		if ( info != null ) {	
			info.put( FIELD_SHORTNAME, getShortName() );
			info.put( FIELD_LINKNAME, getLinkName() );
			info.put( FIELD_LINKID, getLinkId() );

			info.put( FIELD_PRICEFIELD, getPriceField() );
			info.put( FIELD_CURRENCY1, getCurrency1() );
			info.put( FIELD_PRICE1, getPrice1() );
			info.put( FIELD_CURRENCY2, getCurrency2() );
			info.put( FIELD_PRICE2, getPrice2() );

			info.put( FIELD_START, getStart() );
			info.put( FIELD_END, getEnd() );

			info.put( FIELD_PEOPLES, getPeoples() );
			info.put( FIELD_SUPPLIER, getSupplier() );
            
			info.put( FIELD_ORGANIZATION, getOrganizationId() );
			info.put( FIELD_EXPERT, getExpertId() );

			info.put( FIELD_STATUS, getStatus() );
			info.put( FIELD_OWNER, getOwnerId() );
			info.put( FIELD_REMARK, getRemark() );
		}
		return	info;
	}

	protected int _getRight( Host h, User u ) {
		// Builds a bit mask that starts at 2; the early return below hands back just that base
		// value.
		int	right = 2;
		AbsProduct link = getLink(h);
		// The extra bits are only considered for a normal user who can write to the linked
		// product; a missing link or user also gives the base value.
		if(  link == null || u == null || u.isNormalUser(h) == false || Right.IsCanWrite(link.getRight(h)) == false )
			return right;
		long current = h.currentTimeMillis();
		// Example: end 5000 and current time 4000 adds 8 for a mask of 10; if the status is also
		// STATUS_STOP and start is 4500, 0x10 is added for 26.
		if ( getEnd() > current ) {
			right |= 8;
		}
		if ( isStopStatus() && getStart() > current ) {
			right |= 0x10;
		}
		return	right;
	}
	/**
	 * 获取/设置 简短名称。
	 * @return	简短名称。
	 */
	public	String	getShortName() {
		return	shortName;
	}
	public	void	setShortName( String name ) {
		shortName = name;
	}

    public  int getPeoples() {
    	return peoples;
    }
    public  void setPeoples(int peoples) {
		this.peoples = peoples;
	}

	//LINK
	public	void	setLinkName( String n ) {
		linkName		= n;
		//更新ProductService。
		link = null;
	}
	public	String	getLinkName() {
		return	linkName;
	}
	public	void	setLinkId( long id ) {
		linkId			= id;
		//更新ProductService。
		link = null;
	}
	public	long	getLinkId() {
		return	linkId;
	}
	/**
	 * Resolves the link name and id to an object and caches it only when it is an AbsProduct. Any
	 * other result leaves the cache empty, so each later call repeats the lookup.
	 */
	public	AbsProduct  getLink( Host h ) {
		if ( link == null ) {
			ObjectStructure	os = ObjectStructure.GetObjectStructure( h, getLinkName(), getLinkId() );
			if ( os != null && os instanceof AbsProduct ) {
				link	= (AbsProduct)os;
			}
		}
		return link;
	}

	/**
	 * 获取/设置 状态信息。
	 * @return	状态信息。
	 */

	public	void	setStatus( int s ) {
		status			= s;
	}
	public	int		getStatus() {
		return	status;
	}
	/**
	 * 判断 状态信息 是否 已经 为 指定 状态。
	 * @return	是否 或者 不是。
	 */

	public	boolean		isReleaseStatus() {
		if ( getStatus() == STATUS_RELEASE )
			return true;

		return	false;
	}
	public	boolean		isApplyStatus() {
		if ( getStatus() == STATUS_APPLY )
			return true;

		return	false;
	}
	public	boolean		isStopStatus() {
		if ( getStatus() == STATUS_STOP )
			return true;

		return	false;
	}
	public	boolean		isPauseStatus() {
		if ( getStatus() == STATUS_PAUSE )
			return true;

		return	false;
	}

	/**
	 * 获取/设置 商品起始时间。
	 * @return	起始时间 / 商品终止时间。
	 */
	public	void	setStart( long t ) {
		start	= t;
	}
	public	long	getStart() {
		return	start;
	}

	public	void	setEnd( long t ) {
		end		= t;
	}
	public	long	getEnd() {
		return	end;
	}

	/**
	 * 设置系统当前归属的用户标识信息。
	 * @param o	用户标识信息。
	 */
	public	void	setOwnerId( long o ) {
		ownerId = o;
	}

	/**
	 * 获取系统当前归属的用户标识信息。
	 * @return	用户标识信息。
	 */
	public	long	getOwnerId() {
		return	ownerId;
	}

	//User
	/**
	 * 获取ProductGoods所属人。
	 * @param h		Host 对象。
	 * @return	所属人对象。
	 */
	public	User	getOwner( Host h ) {
		// Loaded once from the owner id and then reused for the life of this object.
		if ( owner == null ) {
			owner = User.GetUser( h, getOwnerId() );
		}
		return	owner;
	}
	/**
	 * 获取/设置 商品供应者。
	 * @return	供应者。
	 */

	public	void	setSupplier( String s ) {
		supplier		= s;
	}
	public	String	getSupplier() {
		return	supplier;
	}

	/**
	 * 获取/设置 商品相关机构。
	 * @return	商品相关机构。
	 */

	public	void	setOrganizationId( long oi ) {
		organizationId	= oi;
		//更新organization。
		organization	= null;
	}
	public	long	getOrganizationId() {
		return	organizationId;
	}
	public	Organization	getOrganization( Host h ) {
		// Cleared by setOrganizationId, so after an id change the next call reloads.
		if ( organization == null ) {
			organization	= Organization.GetOrganization( h, getOrganizationId() );
		}
		return	organization;
	}
	public	Expert	getExpert( Host h ) {
		// Cleared by setExpertId; getBelong may also fill it from the link.
		if ( expert == null ) {
			expert			= Expert.GetExpert( h, getExpertId() );
		}
		return	expert;
	}
	protected	ObjectStructure		getBelong( Host h ) {
		// Looks up the linked object on every call and stores it in the organization or expert
		// cache when it is of that type. The object is returned whatever its type, or null if it
		// is missing.
		ObjectStructure	os = ObjectStructure.GetObjectStructure( h, getLinkName(), getLinkId() );
		if ( os != null ) {
			if ( os instanceof Organization ) {
				organization = (Organization)os;
			} else if ( os instanceof Expert ) {
				expert = (Expert)os;
			}
		}
		return	os;
	}

	/**
	 * 获取/设置 商品相关专家。
	 * @return	商品相关专家。
	 */

	public	void	setExpertId( long ei ) {
		expertId		= ei;
		//更新Expert。
		expert			= null;
	}
	public	long	getExpertId() {
		return	expertId;
	}

	//价格
	public	void	setPriceField( String pf ) {
		this.pricefield			= pf;
	}
	public	String	getPriceField() {
		return	this.pricefield;
	}
	public	void	setCurrency1( String c1 ) {
		this.currency1			= c1;
	}
	public	String	getCurrency1() {
		return	currency1;
	}
	public	void	setPrice1( long p1 ) {
		price1			= p1;
	}
	public	long	getPrice1() {
		return	price1;
	}
	
	public	void	setCurrency2( String c2 ) {
		this.currency2			= c2;
	}
	public	String	getCurrency2() {
		return	currency2;
	}
	public	void	setPrice2( long p2 ) {
		price2			= p2;
	}
	public	long	getPrice2() {
		return	price2;
	}

	/**
	 * 获取/设置 商品备注。
	 * 用于自定义名称。
	 * @return	商品备注。
	 */
	public	String		getRemark() {
		return remark;
	}

	/**
	 * 设置 商品备注。
	 * @param	c	商品备注。
	 */
	public	void	setRemark( String c ) {
		remark = c;
	}


	public	String		getObjectName() {
		return	OBJECT;
	}

	/**
	 * True as soon as the ProductItem search on item_goods returns any non-null entry for this id.
	 * A null or dead host gives false without searching.
	 */
	public	boolean	isOrderItem( Host h ) {
		boolean		has_order	= false;
		if ( h != null && h.isAlive() ) {
			Condition	condition	= new Condition();
			condition.add( "item_goods", getId() );
			Object[]	obs			= h.search( h.getObject( ProductItem.OBJECT ), condition );
			if ( obs != null && obs.length > 0 ) {
				for ( int i=0; i<obs.length; i++ ) {
					if ( obs[i] != null ) {
						has_order	= true;
						break;
					}
				}
			}
		}

		return	has_order;
	}

	public AbsProduct getAbsProduct( Host h ) {
		// Unlike getLink, this needs a live host and keeps its result in a separate absProduct
		// field.
		if( absProduct == null && h != null && h.isAlive() ) {
			ObjectStructure os = ObjectStructure.GetObjectStructure(h,getLinkName(),getLinkId());
			if( os != null && os instanceof AbsProduct ) {
				absProduct = (AbsProduct)os;
			}
				
		}
		return absProduct;
	}
	/**
	 * 通过ID获取服务产品对象。
	 * @param	h	Host 对象。
	 * @param	cid	服务产品ID。
	 * @return	产品服务对象。没有找到则返回null。
	 */
	public	static	ProductGoods	GetProductGoods( Host h, long cid ) {
		// A null host or an id of 0 returns null at once; otherwise the stored record is wrapped
		// in a new instance.
		if ( h == null || cid == 0 ) {
			return	null;
		}

		ProductGoods	ca		= null;
		TObject			to		= h.getObject( ProductGoods.OBJECT );
		if ( to != null ) {
			StringHash	sh		= h.getInfo( to, cid );
			if ( sh != null ) {
				ca = new ProductGoods( sh );
			}
		}
		return	ca;
	}

    public ObjectStructure getProductService(Host h) {
    	// Repeats the link lookup on every call and caches nothing.
    	return ObjectStructure.GetObjectStructure( h, getLinkName(), getLinkId() );
    }

	/**
	 * Expires a goods whose end time has passed. Null arguments give null; otherwise the same cg
	 * is returned, possibly with its status updated.
	 */
	public	static	ProductGoods		CheckProductGoods( Host h, TObject to, ProductGoods cg ) {
		if ( h == null || to == null || cg == null ) {
			return	null;
		}

		//供应时间检测。
		long	end		= cg.getEnd();
		if ( cg.isStopStatus() == false ) {
			// An end of 0 is always earlier than the clock, so a goods with no end time is also
			// treated as expired here.
			if ( end < h.currentTimeMillis() ) {
				//过期，转换状态。
				StringHash		info	= new StringHash();
				info.put( ProductGoods.FIELD_STATUS, ProductGoods.STATUS_STOP );

				// Only the status column is written. The in-memory status changes only when the
				// write succeeds, so cg never shows STOP while the store still holds the old
				// value.
				boolean		b = h.setInfo( to, cg.getId(), info, true );
				if ( b == true ) {
					cg.setStatus( ProductGoods.STATUS_STOP );
				}
			}
		}

		return	cg;
	}

	//#ORDER
	/**
	 * 由用户从产品网站，点击购买产生。
	 * @param	h	Host 对象。
	 * @param	user	购买用户，为null时取当前用户。
	 * @return	ProductOrder	对象。
	 */
	public	ProductOrder	getCartOrder( Host h, User user ) {
		// Returns null on a dead host, on no usable user, or on any failure below; each failure
		// after the user checks also shows a localized message.
		ProductOrder	cart	= null;
		if ( h == null || h.isAlive() == false ) {
			return	cart;
		}
		if( user == null ) {
			user = h.getUser();
		}
		if( user == null || user.isNormalUser(h) == false ) {
			return cart;
		}
		//0.判断订单应该属于产品还是服务
		ObjectStructure os = getLink(h);
		if( os == null ) {
			String error_message= h.getLocaleObjectString(OBJECT,"message.error.noExistGoodsLink");
			h.foregroundMessage(error_message);
			return cart;
		}
		String	link_name	= null;
		long	link_id		= 0L;
		int		order_type = 0;
		// Physical and virtual products both use link "HDW" with id 0, order types 40 and 50. A
		// service orders from its organization or its expert instead, with the type set by the
		// organization kind or by the service's pay or method value.
		if ( os instanceof Product ) {
			link_name	= "HDW";
			link_id		= 0L;
			order_type	= 40;
		}else if ( os instanceof ProductVirtual ) {
			link_name	= "HDW";
			link_id		= 0L;
			order_type	= 50;
		}  else if( os instanceof ProductService ) {
			ProductService ps = (ProductService)  os;
			Organization org = ps.getOrganization(h);
			if( org != null ) {
				link_name	= "Organization";
				link_id		= org.getId();
				if( org.isAppraisalType() ) {
					order_type	= 10;
				}else if( org.isCooperationType() ) {
					// A cooperation organization with pay other than 1 or 2, or an organization of
					// neither kind, leaves order_type at 0; this is rejected below.
					if( ps.getPay() == 1) {
						order_type = 20;
					}else if( ps.getPay() == 2 ) {
						order_type = 21;
					}
				}
			} else {
				// The expert is consulted only when the service has no organization.
				Expert expert = ps.getExpert(h);
				if( expert != null ) {
					link_name	= "Expert";
					link_id		= expert.getId();
					if( ps.getMethod() == 1 ) {
						order_type	= 30;
					}else if( ps.getMethod() == 2 ) {
						order_type = 31;
					}
				} 
			}
		}
		//如果无法确定是谁提供的服务，则不能使得一个订单生效。
		if  ( link_name == null  || link_name.isEmpty() ) {
			String error_message= h.getLocaleObjectString("ProductOrder","message.error.noGiveGoodsProvider");
			h.foregroundMessage(error_message);
			return cart;
		}
		if  ( order_type <= 0 ) {
			String error_message= h.getLocaleObjectString("ProductOrder","message.error.noGiveOrderType");
			h.foregroundMessage(error_message);
			return cart;
		}
		//1.尝试提取购物车
		Condition		c	=	new	Condition();
		// Service order types are all below 40. Example: a cooperation organization with pay 2
		// gives type 21, so an order with status 0 or 16 is accepted as the cart; product types 40
		// and 50 accept status 0 only.
		if( order_type < 40 ) {
			//服务类订单：状态为0或16的订单均可作为购物车
			StringBuffer	sb	= new StringBuffer();
			sb.append( "order_status=0" );
			sb.append( " OR " );
			sb.append( "order_status=16" );
			c.addCommand( sb.toString() );
		} else {
			c.add( "order_status", 0L );
		}
		// The cart must match owner, provider name and id, and order type, so one user can hold a
		// separate open cart per provider and type.
		c.add( "order_owner", user.getId() );
		c.add( "order_linkName", link_name );
		c.add( "order_linkId", link_id );
		c.add( "order_type", order_type );
		Object[]		obs	=	h.search( h.getObject( "ProductOrder" ), c );

		if ( obs != null && obs.length > 0	) {
			// The first StringHash result becomes the cart; any further matches are ignored.
			for ( int i=0; i<obs.length; i++ ) {
				if ( obs[i] == null || obs[i] instanceof	StringHash == false )
					continue;

				StringHash	info	=	(StringHash)obs[i];
				cart = new ProductOrder( info );
				break;
			}
		}
		//2.如果没有购物车，则创建一个购物车。
		if ( cart == null ) {
			// A new cart is created with status 0, which the search above will find again on the
			// next call.
			StringHash		info	=	new	StringHash();

			info.put( "order_name",  user.getName() + "的订单");
			info.put( "order_owner", user.getId() );
			info.put( "order_linkName", link_name );
			info.put( "order_linkId", link_id );
			info.put( "order_type", order_type );
			info.put( "order_status", 0 );

			long	id	=	h.addInfo( h.getObject( "ProductOrder" ), info );
			if ( id != 0 ) {
				// Re-reading by the new id builds the order from the stored record rather than
				// from the local map.
				StringHash	sh	=	h.getInfo( h.getObject( "ProductOrder" ), id );
				if ( sh != null )
					cart	=	new	ProductOrder( sh );
				else {
					String error_message= h.getLocaleObjectString("ProductOrder","message.error.getCartFailure");
					h.foregroundMessage(error_message);
				}
			} else {
				String error_message= h.getLocaleObjectString("ProductOrder","message.error.createCartFailure");
				h.foregroundMessage(error_message);
			}
		} 
		return	cart;
	}

}
