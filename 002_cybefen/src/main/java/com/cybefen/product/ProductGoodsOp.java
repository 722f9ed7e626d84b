/*
 * Manages product goods records, which are priced offers with a start and end time attached to a
 * product object, on top of the generic ObjectOp add, edit, search and remove flow. The linked
 * product is resolved by getLink, either from the stored record or from the
 * product_goods_objectName and product_goods_objectId request parameters, and cached in link. That
 * link supplies defaults on add, picks price formats, drives rights and narrows searches.
 * checkInfo validates the time window and virtual-product currencies before the base check, and
 * each successful addInfo or setInfo then writes -1 into the product's next-update field. The
 * object condition limits listings to status-1 goods inside their window unless valid_goods is off
 * and the caller is a normal user with a customer-service or auditor role or write right on the
 * link.
 */
package com.cybefen.product;

import com.cybefen.expert.Expert;
import com.cybefen.organization.Organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.OpUtility;
import net.tekinfo.util.StringHash;

public class ProductGoodsOp extends ObjectOp
{
    /**
     * Name of the request parameter read by getValidGoods; a true value switches _getRight and
     * getObjectCondition into their restricted mode.
     */
    public static String PARA_VALID = "valid_goods";
    /**
     * Linked product, filled lazily by getLink and reused for the rest of this op's life; nothing
     * shown resets it, so later changes to the parameters or the record are not picked up.
     */
    private ObjectStructure link;
    
    /**
     * Host-only constructor, used by AddDefaultProductGoods, which then sets the parameters,
     * command and listener itself.
     */
    public ProductGoodsOp(Host host)
    {
	super(host);
    }

    public ProductGoodsOp(String token_code,String client_ip,MessageListener listener)
    {
        super(token_code,client_ip,listener);
    }
    
    public ProductGoodsOp(String token_code,String client_ip,StringHash parameters, MessageListener listener)
    {
        super(token_code,client_ip,parameters,listener);
    }

    /**
     * Builds a bit mask. In valid-goods mode only bit 1 is granted, and only when the linked
     * product is in normal status. Otherwise bit 1 is always set, and bit 4 is added when the
     * parameters name an AbsProduct that is not stopped and whose own right allows writing. For
     * example, a stopped product the user can write yields 1, not 5.
     */
    protected int _getRight()
    {
        int right = 0;
        boolean p = getValidGoods();
        if(p)
        {
            p = haveValidListRight();
            if(p) right |= 1;
        }
        else
        {
            right |= 1;
            String name = getParameterValue("product_goods_objectName");
            long id = DataUtility.StringToLong(getParameterValue("product_goods_objectId"));
            if(name != null && id != 0L)
            {
                ObjectStructure os = ObjectStructure.GetObjectStructure(getHost(), name, id);
                if(os != null && os instanceof AbsProduct)
                {
                    AbsProduct ap = (AbsProduct)os;
                    if(!ap.isStopStatus()) 
                    {
                        int ap_right = ap.getRight(getHost());
                        if(Right.IsCanWrite(ap_right)) right |= 4;
                    }
                }
            }
        }
        return right;
    }
    
    /**
     * Resolves the product from the request parameters alone, not through getLink, so a missing
     * name or an id that parses to 0 yields false.
     */
    private boolean haveValidListRight()
    {
        String name = getParameterValue("product_goods_objectName");
        long id = DataUtility.StringToLong(getParameterValue("product_goods_objectId"));
        if(name != null && id != 0L)
        {
            ObjectStructure os = ObjectStructure.GetObjectStructure(getHost(), name, id);
            if(os != null && os instanceof AbsProduct)
            {
                AbsProduct ap = (AbsProduct)os;
                if(ap.isNormalStatus()) return true;
            }
        }
        return false;
    }
    
    /**
     * Carries the linked product's name and id into the base init info, so a new form keeps the
     * link in the same parameter names that getLink and _getRight read.
     */
    public StringHash getInitInfo()
    {
        StringHash info = super.getInitInfo();
        if(info != null)
        {
            ObjectStructure link = this.getLink();
            if(link != null)
            {
                info.put("product_goods_objectName", link.getObjectName());
                info.put("product_goods_objectId", link.getId());
            }    
        }
        return info;
    }
    
    /**
     * Runs the checks in a fixed order and stops at the first failure, showing a foreground
     * message and returning null: first the time window, then on add the defaults taken from the
     * linked product, then the currency rule, then the base check.
     */
    public StringHash checkInfo(StringHash origin_info, StringHash info, boolean isAdd)
    {
        if(info != null)
        {
            boolean p = isValidTime(origin_info, info, isAdd);
            if(p)
            {
                if(isAdd)
                {
                    ObjectStructure link = this.getLink();
                    if(link != null)
                    {
                        // The product's name is passed to CheckNull for both the name and the
                        // short name, and its remark for the remark field.
                        DataUtility.CheckNull(info, "product_goods_name", link.getName());
                        DataUtility.CheckNull(info, "product_goods_shortname", link.getName());
                        if(link instanceof AbsProduct)
                        {
                            AbsProduct ap = (AbsProduct)link;
                            DataUtility.CheckNull(info, "product_goods_remark", ap.getRemark());
                            
                            // When the product gives no supplier, the fallback order is the
                            // organization name, then the expert name, then the localized
                            // message.self text.
                            String supplier = ap.getSupplier();
                            if(supplier == null || supplier.isEmpty())
                            {
                                Organization org = ap.getOrganization(getHost());
                                if(org != null) supplier = org.getName();
                                else
                                {
                                    Expert exp = ap.getExpert(getHost());
                                    if(exp != null) supplier = exp.getName();
                                }
                                if(supplier == null || supplier.isEmpty()) supplier = this.getLocaleObjectString("message.self");
                            }
                            info.put("product_goods_supplier", supplier);
                            info.put("product_goods_organization", ap.getOrganizationId());
                            info.put("product_goods_expert", ap.getExpertId());
                        }
                    }
                    else
                    {
                        foregroundMessage(getLocaleObjectString("message.error.noProduct"));
                        info = null;
                    }
                }    
                
                // info may have been set to null above, so the currency and base checks run only
                // if it survived.
                if(info != null)
                {
                    info = this.checkCurrency(origin_info, info);
                    if(info != null) info = super.checkInfo(origin_info, info, isAdd);
                }
            }
            else
            {
                foregroundMessage(getLocaleObjectString("message.error.invalidTime"));
                info = null;
            }
        }
        return info;
    }
    
    /**
     * Values are read through getInfoValue from the new and original info. Start must be positive
     * and, on add, not before now; end must be after both start and now. With now=1000, start=900
     * and end=2000 the check passes on edit but fails on add.
     */
    private boolean isValidTime(StringHash origin_info, StringHash info, boolean isAdd)
    {
        long start = DataUtility.StringToLong(this.getInfoValue("product_goods_start", info, origin_info));
        if(start <= 0) return false;
        long now = getHost().currentTimeMillis();
        if(isAdd)
        {
            if(start < now) return false;
        }
        long end = DataUtility.StringToLong(this.getInfoValue("product_goods_end", info, origin_info));
        if(end <= start || end <= now) return false;
        return true;
    }
    
    /**
     * Only ProductVirtual goods are checked here, and other object names pass unchanged. Both
     * currency fields must equal HDWC, and each failure is reported against its own field.
     */
    private StringHash checkCurrency(StringHash origin_info, StringHash info)
    {
        String object_name = this.getInfoValue("product_goods_objectName", info, origin_info);
        if(!"ProductVirtual".equals(object_name)) return info;
        String currency1 = this.getInfoValue("product_goods_currency1", info, origin_info);
        if(!"HDWC".equals(currency1))
        {
            this.foregroundMessage(getFieldErrorString("product_goods_currency1", getLocaleObjectString("message.error.hdwcOnly")));
            return null;
        }
        String currency2 = this.getInfoValue("product_goods_currency2", info, origin_info);
        if(!"HDWC".equals(currency2))
        {
            this.foregroundMessage(getFieldErrorString("product_goods_currency2", getLocaleObjectString("message.error.hdwcOnly")));
            return null;
        }
        return info;
    }
    
    /**
     * An id of 0 means the base add failed, so the price reset is skipped.
     */
    public long addInfo(StringHash info)
    {
        long id = super.addInfo(info);
        if(id != 0L) resetPrice(id);
        return id;
    }
    
    public boolean setInfo(StringHash info)
    {
        boolean p = super.setInfo(info);
        if(p) resetPrice(this.getObjectId());
        return p;
    }
    
    /**
     * Writes -1 into the field the linked product reports as its next-update field, through the
     * host's setInfo. Nothing is written if the goods cannot be reloaded, the field name is empty,
     * or the host has no object for the product's name.
     */
    private void resetPrice(long id)
    {
        ProductGoods pg = ProductGoods.GetProductGoods(getHost(), id);
        if(pg == null) return;
        AbsProduct ap = pg.getAbsProduct(getHost());
        String next_field = ap.getNextUpdateField();
        if(next_field == null || next_field.isEmpty()) return;
        TObject tobject = getHost().getObject(ap.getObjectName());
        if(tobject != null)
        {
            StringHash info = new StringHash();
            info.put(next_field,-1);
            getHost().setInfo(tobject, ap.getId(), info, true);
        }
    }
    
    /**
     * Each non-null row from the base search is rebuilt as ProductGoods, passed through
     * CheckProductGoods and replaced by that object's info. Callers therefore get checked info
     * rather than raw rows, while null rows stay null.
     */
    public Object[] search(String select_term, String quick_term, String order_field, boolean desc, int skip, int count, Condition extra_condition)
    {
        Object[] obs = super.search(select_term, quick_term, order_field, desc, skip, count, extra_condition);
        if(obs != null && obs.length > 0)
        {
            for(int i=0; i<obs.length; i++)
            {
                if(obs[i] != null) 
                {
                    ProductGoods pg = getProductGoods((StringHash)obs[i]);
                    if(pg != null)
                    {
                        pg = ProductGoods.CheckProductGoods(getHost(), this.getObject(), pg);
                        obs[i] = pg.getInfo();
                    }
                }
            }
            return obs;
        }
        else return obs;
    }
    
    /**
     * Changes only the display text and leaves the field value untouched. A zero or negative price
     * shows the discuss text for ProductService goods and the free text for others.
     */
    protected Field getField(TObject tobject, StringHash info, Unit unit, boolean formated)
    {
        Field f = super.getField(tobject, info, unit, formated);
        if(f != null)
        {
            if("product_goods_price1".equals(f.getName()) || "product_goods_price2".equals(f.getName()))
            {
                double v = DataUtility.StringToDouble(f.getValue());
                if(v <= 0)
                {
                    String objectName = info.get("product_goods_objectName");
                    if("ProductService".equals(objectName)) f.setShow(getLocaleObjectString("message.price.discuss"));
                    else f.setShow(getLocaleObjectString("message.price.free"));
                }
                else
                {
                    // Positive HDWC prices lose everything from the first dot, so 12.00 shows as
                    // 12. Expert-service links with method 2 also get the priceStart suffix.
                    String currency = null;
                    if("product_goods_price1".equals(f.getName())) currency = info.get("product_goods_currency1");
                    else if("product_goods_price2".equals(f.getName())) currency = info.get("product_goods_currency2");
                    if("HDWC".equals(currency))
                    {
                        String stmp = f.getShow();
                        if(stmp != null)
                        {
                            int loc = stmp.indexOf(".");
                            // loc > 0 keeps a show text that begins with a dot unchanged.
                            if(loc > 0) f.setShow(stmp.substring(0, loc));
                        }
                    }
                    
                    ObjectStructure link = this.getLink();
                    if(link != null && link instanceof ProductService)
                    {
                        ProductService ps = (ProductService)link;
                        if("ExpertService".equals(ps.getType()) && ps.getMethod() == 2)
                        {
                            f.setShow(f.getShow() + getLocaleObjectString("message.priceStart"));
                        }
                    }
                }
            }
            else if("product_goods_peoples".equals(f.getName()))
            {
                // 0 or less shows notGroup and 1 shows unlimitedGroup, while larger counts keep
                // the default display.
                int v = DataUtility.StringToInt(f.getValue());
                if(v <= 0) f.setShow(getLocaleObjectString("message.peoples.notGroup"));
                else if(v == 1) f.setShow(getLocaleObjectString("message.peoples.unlimitedGroup"));
            }
        }
        return f;
    }
    
    /**
     * The result is cached in items. When goods whose start time has passed are being edited, the
     * currency, price and peoples units are removed and the start unit is made non-editable, so
     * the terms of a running offer stay fixed.
     */
    public Unit[] getItemUnits()
    {
        if(items != null) return items;
        
        items = super.getItemUnits();
        
        if(items != null && items.length > 0 && "edit".equals(this.getCommandName()))
        {
            ProductGoods pg = this.getProductGoods(getObjectInfo());
            if(pg != null && pg.getStart() < getHost().currentTimeMillis())
            {
                String[] ns = new String[]{"product_goods_currency1","product_goods_price1","product_goods_currency2","product_goods_price2","product_goods_peoples"};
                items = OpUtility.RemoveInvalidUnits(items, ns);
                ns = new String[]{"product_goods_start"};
                items = OpUtility.NotEditingInvalidUnits(items, ns);
            }
        }
        
        return items;
    }
    
    /**
     * Cached in objectInfo after one pass through CheckProductGoods; getLink, getItemUnits and
     * removeInfo all read this cached value.
     */
    public StringHash getObjectInfo()
    {
        if(objectInfo == null)
        {
            objectInfo = super.getObjectInfo();            
            if(objectInfo != null)
            {
                ProductGoods pg = this.getProductGoods(objectInfo);
                if(pg != null)
                {
                    pg = ProductGoods.CheckProductGoods(getHost(), this.getObject(), pg);
                    objectInfo = pg.getInfo();
                }
            }
        }
        return objectInfo;
    }
    
    /**
     * The base class always receives the checked ProductGoods for the info, or null when info is
     * null.
     */
    public ObjectStructure getStructure(StringHash info)
    {
        return getProductGoods(info);
    }
    
    /**
     * Every ProductGoods built from info goes through CheckProductGoods with the current TObject
     * before it is returned.
     */
    public ProductGoods getProductGoods(StringHash info)
    {
        if(info != null)
        {
            ProductGoods pg = new ProductGoods(info);
            return ProductGoods.CheckProductGoods(getHost(), this.getObject(), pg);
        }
        else return null;
    }
    
    public String getObjectName()
    {
        return "ProductGoods";
    }
    
    public Condition getObjectCondition(TObject tobject, StringHash para)
    {
	// A null base condition is returned as it is, without restrictions.
	Condition condition = super.getObjectCondition(tobject, para);
	if(condition == null) return condition;

        // The restriction flag starts from valid_goods. When valid_goods is false, the flag is set
        // true and then cleared only for normal users who have a customer-service or auditor role,
        // or who can write the linked product. Anonymous and non-normal users therefore also get
        // the restricted list.
        boolean p = getValidGoods();
        if(!p)
        {
            p = true;    
            User user = this.getUser();
            if(user != null && user.isNormalUser(getHost()))
            {
                if(!user.isCustomerServiceRole() && !user.isAuditorRole())
                {
                    ObjectStructure link = this.getLink();
                    if(link != null)
                    {
                        int link_right = link.getRight(getHost());
                        if(Right.IsCanWrite(link_right)) p = false;
                    }
                }
                else p = false;
            }
        }
        
        // restrict to goods currently on sale
        if(p)
        {
            // Status must be 1, and the start and end columns are compared with now using the
            // operator codes -2 and 1 passed to Condition.add.
            long now = getHost().currentTimeMillis();
            condition.add("product_goods_status", 1L);
            condition.add("product_goods_start",now,-2);
            condition.add("product_goods_end",now,1);
        }
	return condition;
    }
    
    /**
     * Deletion is refused with a message when any order item refers to these goods. A record that
     * cannot be loaded returns false with no message.
     */
    public boolean removeInfo()
    {
        boolean p = false;
        ProductGoods pg = this.getProductGoods(getObjectInfo());
        if(pg != null)
        {
            if(pg.isOrderItem(getHost())) foregroundMessage(this.getLocaleObjectString("message.error.orderIsExist"));
            else p = super.removeInfo();
        }
        return p;
    }
    
    /**
     * Cached in tobject. The price formats, defaults and read formats are set to whole numbers for
     * ProductService links and to two decimals otherwise. Because this depends on getLink, the
     * link parameters or record must be available before the first call.
     */
    public TObject getObject()
    {
        if(tobject != null) return tobject;
	tobject = super.getObject();
        if(tobject != null)
        {
            Property p1 = tobject.getProperty("product_goods_price1");
            Property p2 = tobject.getProperty("product_goods_price2");
            ObjectStructure link = this.getLink();
            if(link != null && link instanceof ProductService)
            {
                if(p1 != null)
                {
                    p1.setFormat("0");
                    p1.setDefaultValue("0");
                    p1.setReadFormat("0");
                }
                if(p2 != null)
                {
                    p2.setFormat("0");
                    p2.setDefaultValue("0");
                    p2.setReadFormat("0");
                }
            }
            else
            {
                if(p1 != null)
                {
                    p1.setFormat("0.00");
                    p1.setDefaultValue("0.00");
                    p1.setReadFormat("0.00");
                }
                if(p2 != null)
                {
                    p2.setFormat("0.00");
                    p2.setDefaultValue("0.00");
                    p2.setReadFormat("0.00");
                }
            }
        }
        return tobject;
    }
    
    /**
     * An existing record, meaning a non-zero object id, takes its link from the stored goods,
     * while a new one uses the request parameters. A null result is not cached, so later calls try
     * again.
     */
    private ObjectStructure getLink()
    {
        if(link != null) return link;
        
        long id = getObjectId();
        if(id != 0L) 
        {
            ProductGoods pg = this.getProductGoods(getObjectInfo());
            if(pg != null) link = pg.getLink(getHost());
        }
        else
        {
            link = ObjectStructure.GetObjectStructure(getHost(), getParameterValue("product_goods_objectName"), DataUtility.StringToLong(getParameterValue("product_goods_objectId")));
        }
        return link;
    }
    
    private boolean getValidGoods()
    {
        return DataUtility.StringToBoolean(this.getParameterValue(PARA_VALID));
    }
    
    /**
     * Status becomes 1 when the product is in normal status and -2 otherwise, then the call is
     * delegated. It returns 0 for a null host or product, an empty currency, or a zero price.
     */
    public static long AddDefaultProductGoods(Host host,AbsProduct ap,String currency,long price,MessageListener msg_listener)
    {
        if(host == null || ap == null || currency == null || currency.isEmpty() || price == 0) return 0L;
        int status = 0;
        if(ap.isNormalStatus()) status = 1;
        else status = -2;
        return AddDefaultProductGoods(host, ap.getObjectName(), ap.getId(), currency, price, status, msg_listener);
    }
    
    /**
     * Builds a fresh op set up as an add command for the given product, with nottransfer-money
     * set, and adds goods with one currency and one price. It returns the new id, or 0 when an
     * argument is missing or when validation or the add fails.
     */
    public static long AddDefaultProductGoods(Host host,String objectName,long objectId,String currency,long price,int status,MessageListener msg_listener)
    {
        if(host == null || objectName == null || objectName.isEmpty() || objectId == 0L || currency == null || currency.isEmpty() || price == 0) return 0L;
        ProductGoodsOp op = new ProductGoodsOp(host);
        StringHash parameters = new StringHash();
        parameters.put("product_goods_objectName", objectName);
        parameters.put("product_goods_objectId", objectId);
        parameters.put("nottransfer-money", 1);
        op.setParameters(parameters);
        op.setCommand("add");
        op.setListener(msg_listener);
        StringHash info = new StringHash();
        info.put("product_goods_currency1", currency);
        info.put("product_goods_price1", price);
        long now = host.currentTimeMillis();
        // Start is placed 15 seconds ahead so that isValidTime's rule against a past start on add
        // passes; end is a fixed offset after now.
        info.put("product_goods_start",now + 15000L);
        info.put("product_goods_end",now + 1151064000000L);
        info.put("product_goods_status", status);
        long id = op.addInfo(info);
        return id;
    }
}
