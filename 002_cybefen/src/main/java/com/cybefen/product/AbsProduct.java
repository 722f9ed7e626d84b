/*
 * Abstract base for product records whose subclasses supply the storage field names through the
 * get...Field methods. It resolves the owning organization, expert and user from stored ids and
 * caches each one. Access rights come from ownership, organization membership or expert
 * membership. The class also queries current ProductGoods to find the lowest matching price and
 * stores it, checks purchases through ProductItem and ProductOrder, and adjusts a stored total.
 * All database work goes through the Host passed in.
 */
package com.cybefen.product;

import com.cybefen.expert.Expert;
import com.cybefen.object.ExtObjectStructure;
import com.cybefen.organization.Organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public abstract class AbsProduct extends ExtObjectStructure{
	public static final int STATUS_PAUSE = -2;
	public static final int STATUS_STOP = -1;
	public static final int STATUS_APPLY = 0;
	public static final int STATUS_NORMAL = 1;
	
	private long organizationId;
	/**
	 * The Organization, Expert and User objects are loaded on first use from their ids and kept
	 * here; a failed lookup leaves null, so the lookup is tried again on the next call.
	 */
	private Organization organization;
	private long expertId;
	private Expert expert;
	private long listprice;
	private long price;
	private String unit;
	private String currency;
	private long ownerId;
	private int status;
	private String qrinfo;
	private String catalog;
	private String tags;
	private String type;
	private User owner;
	private String remark;
	private String supplier;
	private int total;
	
	public AbsProduct(){}
	
	public AbsProduct(StringHash info){
		super(info);
	}
	
	/**
	 * getPriceField and getTotalField name the columns that getGoods and updateTotal write to.
	 */
	public abstract String getCurrencyField();
	public abstract String getListPriceField();
	public abstract String getPriceField();
	public abstract String getStatusField();
	public abstract String getCatalogField();
	public abstract String getTagField();
	public abstract String getTotalField();
	public abstract String getNextUpdateField();

	/**
	 * Starts at 35 for anyone. A normal user who owns the product gets 255. Otherwise, if the
	 * product's organization is in normal status and the user belongs to it, 255 is granted only
	 * when the organization's right allows writing. The expert path is reached only when that
	 * organization test fails. So a member of an organization without write right stays at 35 even
	 * if they also belong to a writable expert.
	 */
	protected int _getRight(Host host,User user){
	    int right = 35;
	    if(user!=null&&user.isNormalUser(host)){
	    	if(getOwnerId() == user.getId())
	    		right = 255;
	    	else{
	    	    Organization org = getOrganization(host);
	    		if(org!=null&&org.isNormalStatus()&&isMyOrganization(host, user, org.getId())){
	    			if(Right.IsCanWrite(org.getRight(host)))
	    				right = 255;
	    		}
	    		else{
	    		    Expert expert = getExpert(host);
	    		    if(expert!=null&&expert.isNormalStatus()&&isMyExpert(host, user, expert.getId())){
	    		    	if(Right.IsCanWrite(expert.getRight(host)))
	    		    		right = 255;
	    		    }
	    		}
	    	}
	    }
	    return right;
    }
	
	public long getOrganizationId(){
		return this.organizationId;
	}
	
	public void setOrganizationId(long id){
		this.organizationId = id;
	}
	
	public Organization getOrganization(Host host){
		if(this.organization==null)
			this.organization = Organization.GetOrganization(host,getOrganizationId());
		return this.organization;
	}
	
	public long getExpertId(){
		return this.expertId;
	}
	
	public void setExpertId(long id){
		this.expertId = id;
	}
	
	public Expert getExpert(Host host){
		if(this.expert==null)
			this.expert = Expert.GetExpert(host,getExpertId());
		return this.expert;
	}
	
	public void setListprice(long price){
		this.listprice = price;
	}
	
	public long getListprice(){
		return this.listprice;
	}
	
	public void setPrice(long price){
		this.price = price;
	}
	
	public long getPrice(){
		return this.price;
	}
	
	public int getTotal(){
		return this.total;
	}
	
	public void setTotal(int t){
		this.total = t;
	}
	
	public void setUnit(String unit){
		this.unit = unit;
	}
	
	public String getUnit(){
		return this.unit;
	}
	
	public void setCurrency(String currency){
		this.currency = currency;
	}
	
	public String getCurrency(){
		return this.currency;
	}
	
	public void setCatalog(String catalog){
		this.catalog = catalog;
	}
	
	public String getCatalog(){
		return this.catalog;
	}
	
	public void setTags(String ts){
		this.tags = ts;
	}
	
	public String getTags(){
		return this.tags;
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	public String getType(){
		return this.type;
	}
	
	public void setSupplier(String supplier){
		this.supplier = supplier;
	}
	
	public String getSupplier(){
		return this.supplier;
	}
	
	public void setRemark(String remark){
		this.remark = remark;
	}
	
	public String getRemark(){
		return this.remark;
	}
	
	public ProductGoods[] getGoods(Host host){
		ProductGoods[] goods = null;
		if(host==null||!host.isAlive())
			return goods;
		
		// -1 marks that no goods in the product's currency has been seen yet.
		long newprice = -1;
		Condition condition = new Condition();
		condition.add("product_goods_objectName","default");
		condition.add("product_goods_objectId",getId());
		condition.add("product_goods_status",1L);
		// Only goods with status 1 are matched, with start and end each compared against the
		// current time.
		condition.add("product_goods_start",host.currentTimeMillis(),-2);
		condition.add("product_goods_end",host.currentTimeMillis(),1);
		TObject goodsObject = host.getObject("ProductGoods");
		Object[] obs = host.search(goodsObject,condition);
		if(obs!=null&&obs.length>0){
			goods = new ProductGoods[obs.length];
			for(int i=0;i<obs.length;i++){
				// A result that is not a StringHash leaves a null slot in the returned array.
				if(obs[i]!=null&&obs[i] instanceof StringHash){
					goods[i] = new ProductGoods((StringHash)obs[i]);
					// Keeps the lowest price1 among goods whose currency1 equals the product
					// currency. For example, goods at 500 and 300 in the same currency and 200 in
					// another currency give 300.
					if(goods[i].getCurrency1()!=null&&goods[i].getCurrency1().equals(getCurrency())){
						if(newprice<0)
							newprice = goods[i].getPrice1();
						else if(newprice>goods[i].getPrice1())
							newprice = goods[i].getPrice1();
					}
				}
			}
			
			// A minimum of 0, or no matching currency at all, leaves the stored price untouched.
			// Otherwise the price is set on this object and written to the "default" object row
			// with this id.
			if(newprice>0){
				setPrice(newprice);
				StringHash info = new StringHash();
				info.put(getPriceField(), newprice);
				host.setInfo(host.getObject("default"), getId(), info);
			}
		}

		return goods;
	}
	
	public void setStatus(int status){
		this.status = status;
	}
	
	public int getStatus(){
		return this.status;
	}
	
	public boolean isNormalStatus(){
		if(getStatus()==STATUS_NORMAL){
			return true;
		}
		return false;
	}
	
	public boolean isApplyStatus(){
		if(getStatus()==STATUS_APPLY){
			return true;
		}
		return false;
	}
	
	public boolean isStopStatus(){
		if(getStatus()==STATUS_STOP){
			return true;
		}
		return false;
	}
	
	public boolean isPauseStatus(){
		if(getStatus()==STATUS_PAUSE){
			return true;
		}
		return false;
	}
	
	public void setQrinfo(String qr){
		this.qrinfo=qr;
	}
	
	public String getQrinfo(){
		return this.qrinfo;
	}

	public void setOwnerId(long userId){
		this.ownerId = userId;
		// Clears the cached owner so getOwner loads the user for the new id.
		this.owner =null;
	}
	
	public long getOwnerId(){
		return this.ownerId;
	}
	
	public User getOwner(Host host){
		if(owner==null)
			this.owner = User.GetUser(host, getOwnerId());
		return owner;
	}
	
	public boolean isOrderItem(Host host){
		boolean flag = false;
		if(host==null||!host.isAlive())
			return false;
		
		TObject tobject = host.getObject(getObjectName());
		if(tobject==null)
			return false;

		Condition condition = new Condition();
		// Unlike getGoods, goods are matched by this product's object name, not by "default".
		condition.add("product_goods_objectName",getObjectName());
		condition.add("product_goods_objectId",getId());
		condition.add("product_goods_status",1L);
		condition.add("product_goods_start",host.currentTimeMillis(),-2);
		condition.add("product_goods_end",host.currentTimeMillis(),1);
		TObject goodsObject = host.getObject("ProductGoods");
		Object[] obs = host.search(goodsObject,condition);
		if(obs!=null&&obs.length>0){
			ProductGoods[] goods = new ProductGoods[obs.length];
			for(int i=0;i<obs.length;i++){
				if(obs[i]!=null&&obs[i] instanceof StringHash){
					goods[i] = new ProductGoods((StringHash)obs[i]);
					if(goods[i].isOrderItem(host)){
						flag=true;
						break;
					}
				}
			}
		}
		
		return flag;
	}
	
	public boolean isAlreadyPurchased(Host host,User user){
		if(host==null||user==null)
			return false;

		long[] orders = getPurchasedOrders(host,user);
		if(orders==null||orders.length==0)
			return false;
		
		TObject tobject = host.getObject("ProductOrder");
		if(tobject==null)
			return false;
		
		Condition condition = new Condition();
		// Builds one OR clause over the order ids; for orders 12 and 15 it reads "order_id=12 OR
		// order_id=15".
		StringBuilder sql = new StringBuilder();
		boolean or = false;
		for(int i=0;i<orders.length;i++){
			if(or){
				sql.append(" OR ");
			}
			else or = true;
			sql.append("order_id").append("=").append(orders[i]);
		}
		condition.addCommand(sql.toString());
		
		Object[] obs = host.search(tobject, condition);
		if(obs==null||obs.length==0)
			return false;
		
		for(int i=0;i<obs.length;i++){
			// Each non-null result is taken to be a StringHash; the first order in complete status
			// makes the answer true.
			if(obs[i]!=null&&new ProductOrder((StringHash)obs[i]).isCompleteStatus())
				return true;
		}
		
		return false;
	}
	
	private long[] getPurchasedOrders(Host host, User user) {
		TObject tobject = host.getObject("ProductItem");
		if(tobject==null)
			return null;
		
		Condition condition = new Condition();
		condition.add("item_goods_linkName",this.getObjectName());
		condition.add("item_goods_linkId",this.getId());
		condition.add("item_owner",user.getId());
		// DISTINCT on item_order returns each order once, even when several items of this product
		// sit in it.
		condition.setSelect("DISTINCT("+"item_order"+")");
		
		long[] orderIds = null;
        Object[] obs = host.search(tobject, condition);
        if(obs!=null && obs.length>0){
			int length = obs.length;
			orderIds = new long[length];
        	for(int i=0;i<length;i++){
        		// A null result leaves 0 in that slot of the array.
        		if(obs[i]!=null)
        			orderIds[i] = DataUtility.StringToLong(((StringHash)obs[i]).get("item_order"));
        	}
        } 
        
        return orderIds;
	}

	public boolean updateTotal(Host host, int number) {
		boolean flag = false;
		if(host==null||!host.isAlive())
			return flag;
		
		// The new value comes from the in-memory total, e.g. total 10 with number -3 stores 7. The
		// total field of this object is not changed.
		int count = this.getTotal()+number;
		
		StringHash info = new StringHash();
		info.put(getTotalField(), count);
		flag = host.setInfo(host.getObject("default"), getId(), info);
		
		return flag;
	}

	public boolean UpdateTotal(Host host, long pid, int offset_number) {
		boolean flag = false;
		if(host==null||!host.isAlive())
			return flag;
		
		// A missing record, or one that is not an AbsProduct, fails the instanceof test and
		// returns false.
		ObjectStructure structure = ObjectStructure.GetObjectStructure(host, "default", pid);
		if(structure instanceof AbsProduct){
			AbsProduct product = (AbsProduct)structure;
			flag = product.updateTotal(host, offset_number);
		}
		return flag;
	}
}
