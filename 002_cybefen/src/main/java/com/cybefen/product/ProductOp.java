/*
 * Provides product-specific behaviour for a generic product operation, extending AbsProductOp with
 * access rights, query filters, form fields and input checks. Rights and list filters depend on
 * the current user's role and on whether the product's organization is the user's own. A product's
 * organization comes from the loaded object info, or else from the product_organization request
 * parameter. On read and list, the displayed price is refreshed from the newest active
 * ProductGoods record, which is also written back to the stored product. On save, the product code
 * must be present and unique within its organization before the base checks run.
 */
package com.cybefen.product;

import com.cybefen.expert.Expert;
import com.cybefen.organization.Organization;

import java.util.ArrayList;
import java.util.List;

import net.tekinfo.database.Condition;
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

public class ProductOp extends AbsProductOp {
    public ProductOp(Host host) {
        super(host);
    }

    public ProductOp(String token, String ip, MessageListener listener) {
        super(token, ip, listener);
    }

    public ProductOp(String token, String ip, StringHash parameters, MessageListener listener) {
        super(token, ip, parameters, listener);
    }

    /**
     * Starts from the base value 33 and adds bit 4 for normal users with the customer service
     * role, or for other normal users whose organization is in normal status, is their own and
     * grants write access.
     */
    protected int _getRight() {
        int right = 33;
        User user = getUser();
        if (user != null && user.isNormalUser(getHost())) {
            if (user.isCustomerServiceRole())
                right |= 4;
            else {
                Organization org = getOrganization();
                if (org != null && org.isNormalStatus() && isMyOrganization(org.getId()) && Right.IsCanWrite(org.getRight(getHost())))
                    right |= 4;
            }
        }
        return right;
    }

    /**
     * The audit command takes its rights from getAuditRight; every other command uses the
     * inherited rule.
     */
    protected int _getIdRight() {
        int right = 0;
        if ("audit".equals(getCommandName()))
            right = getAuditRight();
        else
            right = super._getIdRight();
        return right;
    }

    /**
     * <strong>方法说明:</strong>是否是Audit
     */
    private int getAuditRight() {
        // Bit 8 is granted only to normal users for an existing product, when they are customer
        // service or auditor, or the product belongs to their organization; otherwise the result
        // stays 0.
        int right = 0;
        User user = getUser();
        if (user != null && user.isNormalUser(getHost())) {
            Product product = getProduct(getObjectInfo());
            if (product != null && (user.isCustomerServiceRole() || user.isAuditorRole() || (isMyOrganization(product.getOrganizationId())))) {
                right |= 8;
            }
        }
        return right;
    }

    /**
     * Runs the code check before the inherited checks, so a missing or duplicate code returns null
     * and the base checks never run.
     */
    protected StringHash checkInfo(StringHash conditionStringHash, StringHash checkStringHash, boolean isAdd) {
        if (checkStringHash == null)
            return checkStringHash;
        checkStringHash = this.checkCode(conditionStringHash, checkStringHash, isAdd);
        if (checkStringHash == null)
            return checkStringHash;
        return super.checkInfo(conditionStringHash, checkStringHash, isAdd);
    }

    /**
     * <strong>方法说明:</strong>检查code是否存在
     */
    private StringHash checkCode(StringHash conditionStringHash, StringHash checkStringHash, boolean isAdd) {
        // Rejects an empty code at once, without querying the store.
        String code = this.getInfoValue("product_code", checkStringHash, conditionStringHash);
        if (code == null || code.isEmpty()) {
            this.foregroundMessage(this.getFieldErrorString("product_code", this.getLocaleObjectString("message.error.notNull")));
            return null;
        }

        // Counts records with the same code in the same organization, so one code may appear in
        // several organizations. For example, adding code A1 to organization 5 while one such
        // record exists gives a total of 1, and the save is rejected.
        Condition condition = new Condition();
        condition.add("product_code", code);

        long orgId = DataUtility.StringToLong(getInfoValue("product_organization", checkStringHash, conditionStringHash));
        condition.add("product_organization", orgId);

        // On edit, a product_id condition on the current object id is added to the count query.
        if (!isAdd) {
            condition.add("product_id", getObjectId(), 10);
        }
        int total = getHost().getTotalRecords(getObject(), condition);
        if (total > 0) {
            this.foregroundMessage(this.getFieldErrorString("product_code", this.getLocaleObjectString("message.error.infoIsExist")));
            return null;
        }

        return checkStringHash;
    }

    /**
     * Narrows the base condition; a null base condition is passed through unchanged.
     */
    public Condition getObjectCondition(TObject tObject, StringHash conditionStringhash) {
        Condition condition = super.getObjectCondition(tObject, conditionStringhash);
        if(condition == null) return null;

        User user = getUser();
        // Normal users are limited to the resolved organization when there is one. Customer
        // service and auditors with no organization see organization 0 only when organization_id
        // is "0". Other users see only products with status 1 unless the organization is their
        // own.
        if (user != null && user.isNormalUser(getHost())) {
            Organization org = this.getOrganization();
            if (org != null)
                condition.add("product_organization", org.getId());

            if (user.isCustomerServiceRole() || user.isAuditorRole()) {
                if (org == null) {
                    String oid = this.getParameterValue("organization_id");
                    if ("0".equals(oid))
                        condition.add("product_organization", 0L);
                }
            } else {
                if (org != null) {
                    if (!isMyOrganization(org.getId())) {
                        condition.add("product_status", 1L);
                    }

                } else
                    condition.add("product_status", 1L);
            }
        } else {
            condition.add("product_status", 1L);
        }

        return condition;
    }

    /**
     * On read and list, the price is refreshed when product_next_update is zero, negative or
     * already past.
     */
    public Field[] getFields(TObject tObject, StringHash stringhash, Unit[] units, boolean isForm) {
        if ("read".equals(getCommandName()) || "list".equals(getCommandName())) {
            long next = DataUtility.StringToLong(stringhash.get("product_next_update"));
            long productId = DataUtility.StringToLong(stringhash.get("product_next_update"));
            if (productId == 0 || next < 0 || next < getHost().currentTimeMillis()) {
                stringhash = updatePrice(tObject, stringhash);
            }
        }
        return super.getFields(tObject, stringhash, units, isForm);
    }

    /**
     * <strong>方法说明:</strong> 更新价格
     */
    private StringHash updatePrice(TObject tObject, StringHash stringhash) {
        // Without a product id, or without a ProductGoods object type, the row is returned
        // unchanged.
        long productId = DataUtility.StringToLong(stringhash.get("product_id"));
        if (productId == 0)
            return stringhash;
        TObject goods = getHost().getObject(ProductGoods.class.getSimpleName());
        if (goods == null)
            return stringhash;

        Condition condition = new Condition();
        condition.add("product_goods_objectName", getObjectName());
        condition.add("product_goods_objectId", productId);
        condition.add("product_goods_status", 1L);

        long now = getHost().currentTimeMillis();
        condition.add("product_goods_start", now, -2);

        // 结束时间为0或尚未到期
        StringBuilder sql = new StringBuilder();
        sql.append("product_goods_end").append("=0");
        sql.append(" OR ");
        sql.append("product_goods_end").append(">").append(now);
        condition.addCommand(sql.toString());

        // Descending id order with a count of 1 picks the most recently created goods record that
        // matches.
        condition.setOrder("product_goods_id");
        condition.setDesc(true);
        condition.setCount(1);

        Object[] obs = getHost().search(goods, condition);
        if (obs != null && obs.length > 0 && obs[0] != null) {
            // The goods record's end becomes product_next_update. An end of 0 therefore stores 0,
            // and the next read or list refreshes the price again.
            ProductGoods pgoods = new ProductGoods((StringHash)obs[0]);
            StringHash checkStringhash = new StringHash();
            checkStringhash.put("product_currency", pgoods.getCurrency1());
            checkStringhash.put("product_price", pgoods.getPrice1());
            checkStringhash.put("product_next_update", pgoods.getEnd());
            boolean flag = getHost().setInfo(tObject, productId, checkStringhash, true);
            // The displayed row is updated only when the stored product was written, so the view
            // never shows a price the store does not hold.
            if(flag) {
                stringhash.put("product_currency", pgoods.getCurrency1());
                stringhash.put("product_price", pgoods.getPrice1());
                stringhash.put("product_next_update", pgoods.getEnd());
            }
        }
        return stringhash;
    }

    protected Field getField(TObject tObject, StringHash stringhash, Unit unit, boolean isForm) {
        Field field = super.getField(tObject, stringhash, unit, isForm);
        // List price or price values of zero or below are shown as the localized free text, while
        // the field value itself stays the same.
        if (field != null && ("product_listprice".equals(field.getName())|| "product_price".equals(field.getName()))) {
            double value = DataUtility.StringToDouble(field.getValue());
            if (value <= 0.0) {
                field.setShow(this.getLocaleObjectString("message.price.free"));
            }
        }
        return field;
    }

    /**
     * The unit list is built once and kept in items, so later calls return the same array.
     */
    public Unit[] getItemUnits() {
        if (items != null)
            return items;
        items = super.getItemUnits();
        // Role-based removal of units applies only to add and edit forms.
        if (items != null && items.length > 0 && ("add".equals(this.getCommandName()) || "edit".equals(this.getCommandName())))
            items = OpUtility.RemoveInvalidUnits(items, getUserInvalid());
        return items;
    }

    /**
     * <strong>方法说明:</strong> 获得无效用户定义的列数组
     */
    private List<String> getUserInvalid() {
        // Auditors keep both priority fields. Customer service loses the personal priority, and
        // other normal users lose the system priority. A missing user or a user who is not normal
        // loses both.
        List<String> invalid = new ArrayList<String>();
        User user = getUser();
        if (user != null && user.isNormalUser(getHost())) {
            if (!user.isAuditorRole()) {
                if (user.isCustomerServiceRole()) {
                    invalid.add("product_personalPriority");
                } else {
                    invalid.add("product_systemPriority");
                }
            }
        } else {
            invalid.add("product_personalPriority");
            invalid.add("product_systemPriority");
        }
        return invalid;
    }

    @Override
    public AbsProduct getAbsProduct(StringHash product) {
        return getProduct(product);
    }

    public Product getProduct(StringHash product) {
        if (product != null) {
            return new Product(product);
        } else
            return null;
    }

    public String getObjectName() {
        return "Product";
    }

    /**
     * A loaded product takes precedence. Otherwise a product_organization parameter of 0 or absent
     * yields null.
     */
    public Organization getOrganization() {
        Organization organization = null;
        Product product = this.getProduct(getObjectInfo());
        if (product != null)
            organization = product.getOrganization(getHost());
        else {
            long orgid = DataUtility.StringToLong(this.getParameterValue("product_organization"));
            if (orgid != 0)
                organization = Organization.GetOrganization(getHost(), orgid);
        }
        return organization;
    }

    /**
     * Resolved the same way as the organization, from the loaded product or else from the
     * product_expert parameter.
     */
    public Expert getExpert() {
        Expert expert = null;
        Product product = this.getProduct(getObjectInfo());
        if (product != null)
            expert = product.getExpert(getHost());
        else {
            long expertId = DataUtility.StringToLong(this.getParameterValue("product_expert"));
            if (expertId != 0)
                expert = Expert.GetExpert(this.getHost(), expertId);
        }
        return expert;
    }
}
