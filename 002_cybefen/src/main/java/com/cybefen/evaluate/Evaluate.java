/*
 * Holds one evaluation record as typed fields and converts it to and from a StringHash keyed by
 * the FIELD_ constants. setInfo parses the ids with DataUtility.StringToLong, and getInfo writes
 * them back onto the map the superclass builds. Each related record (link, product, seller,
 * creator) is kept as an id plus a cached object. The object is loaded from the host on first
 * request and dropped whenever its id is changed through the setter. Subclasses choose which
 * object types the product and seller ids refer to, and the link type is ProductItem unless
 * overridden.
 */
package com.cybefen.evaluate;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public abstract class Evaluate extends ObjectStructure
{
	public static final String FIELD_ID = "evaluate_id";
	public static final String FIELD_CODE = "evaluate_code";
	public static final String FIELD_NAME = "evaluate_name";
	public static final String FIELD_LINK = "evaluate_link";			//内部链接类型，这个字段保存的是对象名称，例如：ProductItem
	public static final String FIELD_LINKID = "evaluate_linkId";		//内部链接编号，这个字段保存的是对象编号，例如：ProductItem的编号
	public static final String FIELD_PRODUCT = "evaluate_product";
	public static final String FIELD_PRODUCTID = "evaluate_productId";
	public static final String FIELD_SELLER = "evaluate_seller";
	public static final String FIELD_SELLERID = "evaluate_sellerId";
	public static final String FIELD_REMARK = "evaluate_remark";
	public static final String FIELD_CREATOR = "evaluate_creator";
	
	public Evaluate()
	{
		super();
	}
	
	public Evaluate(StringHash info)
	{
		super(info);
	}
	
	@Override
	public void setInfo(StringHash info)
	{
		super.setInfo(info);
		// super.setInfo still receives a null map; only the fields added here are skipped, so they
		// keep whatever values they held before.
		if(info == null) return;
		setLinkId(DataUtility.StringToLong(info.get(FIELD_LINKID)));
		setProductId(DataUtility.StringToLong(info.get(FIELD_PRODUCTID)));
		setSellerId(DataUtility.StringToLong(info.get(FIELD_SELLERID)));
		setRemark(info.get(FIELD_REMARK));
		// The creator is stored under FIELD_CREATOR as a numeric user id; there is no separate id
		// key for it.
		setCreatorId(DataUtility.StringToLong(info.get(FIELD_CREATOR)));
	}
	
	@Override
	public StringHash getInfo()
	{
		// Fields are added only when the superclass returns a map, and the keys match those read
		// in setInfo, so setInfo(getInfo()) restores the same ids and remark. The type-name keys
		// FIELD_LINK, FIELD_PRODUCT and FIELD_SELLER are not written here.
		StringHash info = super.getInfo();
		if(info != null)
		{
			info.put(FIELD_LINKID, getLinkId());
			info.put(FIELD_PRODUCTID, getProductId());
			info.put(FIELD_SELLERID, getSellerId());
			info.put(FIELD_REMARK, getRemark());
			info.put(FIELD_CREATOR, getCreatorId());
		}
		
		return info;
	}
	
	/**
	 * Object type used by getLink to resolve linkId; subclasses may override it.
	 */
	public String getLinkObjectName()
	{
		return "ProductItem";
	}
	
	/**********************FIELD_LINK及FIELD_LINKID begin********************************************************************************************************************************/
	
	private long linkId;
	/**
	 * Cached linked object; null means it has not been loaded yet or the last lookup found
	 * nothing.
	 */
	private ObjectStructure link;
	
	public void setLinkId(long linkId)
	{
		this.linkId = linkId;
		// Dropping the cache makes the next getLink load the object for the new id; without it,
		// getLink would keep returning the object for the old id.
		link = null;
	}
	
	public long getLinkId()
	{
		return linkId;
	}
	
	/**
	 * Loads lazily with the host from the first successful call; later calls return the cached
	 * object whatever host they pass. A null lookup result is retried on the next call.
	 */
	public ObjectStructure getLink(Host host)
	{
		if(link == null)
		{
			link = ObjectStructure.GetObjectStructure(host, getLinkObjectName(), getLinkId());
		}
		
		return link;
	}
	
	/**********************FIELD_LINK及FIELD_LINKID end**********************************************************************************************************************************/
	
	public abstract String getProductObjectName();

	/**********************FIELD_PRODUCT及FIELD_PRODUCTID begin********************************************************************************************************************************/
	
	private long productId;
	/**
	 * Cached product object, reset by setProductId and loaded by getProduct.
	 */
	private ObjectStructure product;
	
	public void setProductId(long productId)
	{
		this.productId = productId;
		product = null;
	}
	
	public long getProductId()
	{
		return productId;
	}
	
	/**
	 * Same lazy rule as getLink, using the subclass's product object type.
	 */
	public ObjectStructure getProduct(Host host)
	{
		if(product == null)
		{
			product = ObjectStructure.GetObjectStructure(host, getProductObjectName(), getProductId());
		}
		
		return product;
	}
	
	/**********************FIELD_PRODUCT及FIELD_PRODUCTID end**********************************************************************************************************************************/

	public abstract String getSellerObjectName();

	/**********************FIELD_SELLER及FIELD_SELLERID begin********************************************************************************************************************************/
	
	private long sellerId;
	/**
	 * Cached seller object, reset by setSellerId and loaded by getSeller.
	 */
	private ObjectStructure seller;
	
	public void setSellerId(long sellerId)
	{
		this.sellerId = sellerId;
		seller = null;
	}
	
	public long getSellerId()
	{
		return sellerId;
	}
	
	/**
	 * Same lazy rule as getLink, using the subclass's seller object type.
	 */
	public ObjectStructure getSeller(Host host)
	{
		if(seller == null)
		{
			seller = ObjectStructure.GetObjectStructure(host, getSellerObjectName(), getSellerId());
		}
		
		return seller;
	}
	
	/**********************FIELD_SELLER及FIELD_SELLERID end**********************************************************************************************************************************/
	
	/**********************FIELD_REMARK begin********************************************************************************************************************************/
	
	private String remark;
	
	public void setRemark(String remark)
	{
		this.remark = remark;
	}
	
	public String getRemark()
	{
		return remark;
	}
	
	/**********************FIELD_REMARK end**********************************************************************************************************************************/
	
	/**********************FIELD_CREATOR begin********************************************************************************************************************************/
	
	private long creatorId;
	/**
	 * Cached creator user, reset by setCreatorId.
	 */
	private User creator;
	
	public void setCreatorId(long creatorId)
	{
		this.creatorId = creatorId;
		creator = null;
	}
	
	public long getCreatorId()
	{
		return creatorId;
	}
	
	/**
	 * Loads the creator through User.GetUser on first call and caches it with the same rules as
	 * the other lazy getters.
	 */
	public User getcreator(Host host)
	{
		if(creator == null)
		{
			creator = User.GetUser(host, getCreatorId());
		}
		
		return creator;
	}
	/**********************FIELD_CREATOR end**********************************************************************************************************************************/
}
