/*
 * Adds order rules on top of the generic object operation: rights for each command, status changes
 * checked against per-process role maps, timestamps set on status changes, voucher and
 * payment-method updates, gift execution on completion, and field and unit filtering for display.
 * setInfo first checks three request parameters (pay-method update, offline paid, ideal paid) and
 * then the command name (audit, otherwise a plain edit). On edits, checkInfo validates audit
 * status changes through getNextOptionalStatus. The seller, buyer, original order, original status
 * and process type are loaded lazily from the stored order and never cleared, so they always
 * reflect the order first read by this instance. Some branches build a fresh ProductOrderOp with
 * made-up parameters and call its setInfo.
 */
package com.cybefen.product;

import com.cybefen.expert.Expert;
import com.cybefen.ibank.IbankVoucher;
import com.cybefen.organization.Organization;
import com.cybefen.product.gift.OrderGift;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import net.tekinfo.database.Condition;
import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.OpUtility;
import net.tekinfo.util.StringHash;

/**
 * <p>订单</p>
 */

public class ProductOrderOp extends ObjectOp {

    /**
     * Request parameters that select the special setInfo branches; setInfo tests them in
     * declaration order, so if several are set only the first one counts.
     */
    private static String KEY_UPDATE_PAY_METHOD = "update_pay_method";
    private static String KEY_OFFLINE_PAID = "offline_paid";
    private static String KEY_IDEAL_PAID = "ideal_paid";

    /**
     * Command names compared against getCommandName; the two gift names are also looked up on the
     * object definition by gift().
     */
    public final static String COMMAND_EXPRESS = "express";
    public final static String COMMAND_SERVICE_GIFT = "serviceGift";
    public final static String COMMAND_PRODUCT_GIFT = "productGift";

    /**
     * Filter parameter read by getObjectCondition: 1 adds a test for the 32768 status bit, -1 adds
     * a test for the 4096 bit, and any other value adds nothing.
     */
    public final static String PARA_STATUS = "status";

    /**
     * 内部修改状态标志
     */
    private boolean sysOperateFlag = false;

    /**
     * 原始订单
     */
    private ProductOrder originOrder;

    /**
     * 订单的原始状态
     */
    private int originStatus = Integer.MIN_VALUE;

    /**
     * 卖家
     */
    private long sellerUserId = 0;

    /**
     * Buyer id cache, filled from the order owner. A value of 0 counts as unresolved, so the
     * lookup runs again on every call while the owner id is 0.
     */
    private long buyerUserId = 0;

    /**
     * 流程类型
     */
    private int typeProcess = 0;

    /**
     * Host-only constructor, used inside setInfo to build nested operations whose parameters and
     * command are set afterwards.
     */
    public ProductOrderOp(Host host) {
        super(host);
    }

    public ProductOrderOp(String tokenCode, String clientIp, MessageListener listener) {
        super(tokenCode, clientIp, listener);
    }

    public ProductOrderOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        super(tokenCode, clientIp, parameters, listener);
    }

    /**
     * Normal users get the fixed bit mask 0x45; everyone else, including a null user, gets 0.
     */
    protected int _getRight() {
        int right = 0;
        User user = getUser();
        if (user != null && user.isNormalUser(getHost())) {
            right |= 0x45;
        }
        return right;
    }

    /**
     * 获取增量权限
     */
    @Override
    protected int _getIdRight() {
        // Audit and express compute their own right, which is either 8 or 0; any other command
        // uses the parent's per-object right.
        int right = 0;
        if ("audit".equals(getCommandName())) {
            //审核权限
            right = getAuditRight();
        } else if (COMMAND_EXPRESS.equals(getCommandName())) {
            //物流命令权限
            right = getExpressRight();
        } else {
            right = super._getIdRight();
        }
        return right;
    }

    /**
     * Auditors always get 8. System-role users get 0, but that check comes after the auditor
     * check, so a user with both roles still gets 8. For anyone else the order type decides.
     * Service types 10 to 31 allow the buyer, the seller or customer service. Types 40 and 50
     * allow the order owner or customer service. Any other type leaves the right at 0.
     */
    private int getAuditRight() {
        int right = 0;
        User user = getUser();
        if (user != null && user.isNormalUser(getHost())) {
            if (user.isAuditorRole()) {
                //审核人员有审核权限
                right = 8;
            } else if (user.isSystemRole()) {
                //系统用户无审核权限
                right = 0;
            } else {
                //获取订单权限
                ProductOrder order = getProductOrder(getObjectInfo());
                // The order is built from the current object info. A null order leaves the right
                // at 0.
                if (order != null) {
                    switch (order.getType()) {
                        case 10://服务
                        case 20:
                        case 21:
                        case 30:
                        case 31:
                            //买家卖家客服有权限审核
                            if (user.getId() == getBuyerUserId() || user.getId() == getSellerUserId() || user.isCustomerServiceRole()) {
                                right = 8;
                            }
                            break;
                        case 40://产品
                        case 50://虚拟产品
                            //买家客服有权限审核
                            if (user.getId() == order.getOwnerId() || user.isCustomerServiceRole()) {
                                right = 8;
                            }
                            break;
                    }
                }
            }
        }
        return right;
    }

    /**
     * Gives 8 only to customer-service or auditor users, and only when the order is type 40 and
     * its status is exactly 321; in every other case it gives 0.
     */
    private int getExpressRight() {
        int right = 0;
        User user = getUser();
        if (user != null && user.isNormalUser(getHost())) {
            if (user.isCustomerServiceRole() || user.isAuditorRole()) {
                ProductOrder order = getProductOrder(getObjectInfo());
                if (order != null && order.getType() == 40 && order.getStatus() == 321) {
                    right = 8;
                }
            }
        }
        return right;
    }

    @Override
    public long addInfo(StringHash info) {
        // A zero id means the parent insert failed and is passed back unchanged. Otherwise the
        // saved order is reloaded by id so its discount is recalculated from stored data.
        long id = super.addInfo(info);
        if (id != 0) {
            ProductOrder order = ProductOrder.GetProductOrder(getHost(), id);
            if (order != null) {
                //更新折扣
                order.updateDiscount(getHost());
            }
        }
        return id;
    }

    @Override
    public boolean setInfo(StringHash info) {
        Host host = getHost();
        // Snapshot of the stored order before any change. The audit branch compares it with the
        // reloaded order to detect status transitions.
        ProductOrder oldOrder = getProductOrder(getObjectInfo());
        if (host == null || !host.isAlive() || oldOrder == null) {
            return false;
        }
        boolean flag = false;
        // The pay-method branch only acts on orders in payment status. For any other order flag
        // stays false and nothing is written.
        if (DataUtility.StringToBoolean(getParameterValue(KEY_UPDATE_PAY_METHOD))) {
            //支付方式
            if (oldOrder.isPaymentStatus()) {
                int method = DataUtility.StringToInt(getParameterValue("ibank_voucher_method"));
                //检查支付方式
                flag = checkVoucherMethod(oldOrder, method);
                if (flag) {
                    //更新支付方式
                    flag = oldOrder.updateVoucherMethod(host, method);
                }
                // Product (40) and virtual (50) orders only change the method. Other orders also
                // advance status as an audit. checkVoucherMethod already required method >= 300
                // for them, so one of the two puts always runs. For example, method 399 gives
                // status 290, and method 400 gives 289.
                if (flag && !oldOrder.isProductType() && !oldOrder.isProductVirtualType()) {
                    //非产品订单，以系统身份修改订单状态
                    setSysOperateFlag(true);
                    setCommand("audit");
                    StringHash orderInfo = new StringHash();
                    if (method >= 400) {
                        orderInfo.put("order_status", 289);
                    } else if (method >= 300) {
                        orderInfo.put("order_status", 290);
                    }
                    flag = super.setInfo(orderInfo);
                }
            }
        } else if (DataUtility.StringToBoolean(getParameterValue(KEY_OFFLINE_PAID))) {
            //线下已支付
            User user = getUser();
            // Only the seller may mark an order paid offline; for anyone else flag stays false.
            if (user != null && user.getId() == getSellerUserId()) {
                flag = true;
                IbankVoucher[] vouchers = IbankVoucher.GetVoucherOnOffline(host, ProductOrder.class.getSimpleName(), oldOrder.getId());
                // The nested pay-method update to method 399 runs when there are no offline
                // vouchers, an odd number of them, or the first voucher's method is exactly 300.
                // For example, two vouchers whose first method is 301 skip it. For a virtual
                // order, 399 fails checkVoucherMethod (which needs 0 to 99), so flag becomes false
                // and the voucher update below is skipped.
                if (vouchers == null || vouchers.length <= 0 || vouchers.length % 2 != 0 || vouchers[0].getMethod() == 300) {
                    ProductOrderOp orderOp = new ProductOrderOp(host);
                    StringHash para = new StringHash();
                    para.put("order_id", oldOrder.getId());
                    para.put(KEY_UPDATE_PAY_METHOD, 1);
                    para.put("ibank_voucher_method", 399);
                    orderOp.setParameters(para);
                    orderOp.setCommand("edit");
                    flag = orderOp.setInfo(new StringHash());
                }
                //更新支付凭条
                if (flag) flag = oldOrder.updateVoucher2OfflinePaid(host);
            }
        } else if (DataUtility.StringToBoolean(getParameterValue(KEY_IDEAL_PAID))) {
            //理想金额已支付
            User user = getUser();
            // Only the buyer may mark the ideal amount as paid.
            if (user != null && user.getId() == getBuyerUserId()) {
                //更新支付凭条
                flag = oldOrder.updateVoucher2IdealPaid(host);
            }
        } else if ("audit".equals(getCommandName())) {
            //订单审核
            flag = super.setInfo(info);
            if (flag) {
                ProductOrder newOrder = getProductOrder(getObjectInfo());
                //发送消息
                ProductOrderMessage.SendMessage4Static(host, oldOrder, newOrder, this);
                // The 0xfff mask drops the high 4096 and 32768 bits before the threshold test. For
                // example, old status 290 and new status 33088 (32768|320) mask to 320, so the
                // items are marked paid.
                if (oldOrder.getStatus() < 320 && (newOrder.getStatus() & 0xfff) >= 320) {
                    //设置服务为已购买
                    newOrder.setProductItems2Paid(host);
                }
                //判断是否已支付虚拟产品
                if (newOrder.isProductVirtualType() && newOrder.isPaymentStatus()) {
                    ProductOrderOp orderOp = new ProductOrderOp(host);
                    StringHash para = new StringHash();
                    para.put("order_id", newOrder.getId());
                    para.put(KEY_IDEAL_PAID, 1);
                    orderOp.setParameters(para);
                    orderOp.setCommand("edit");
                    flag = orderOp.setInfo(new StringHash());
                }
                // Gifts run only on the transition from not complete to complete. The result of
                // gift() is not used in flag.
                if (!oldOrder.isCompleteStatus() && newOrder.isCompleteStatus()) {
                    //如果没完成，后完成，
                    if (newOrder.isOrderFlow()) {
                        //正常送礼
                        gift(newOrder);
                    } else if (newOrder.isReturnFlow()) {
                        //退货流程
                    }
                }

            }
        } else {
            // When order_rebate is absent or empty, the existing parameter table gets
            // nottransfer-money=1 before the update; if there are no parameters, nothing is added.
            String rebate = info.get("order_rebate");
            if (rebate == null || rebate.isEmpty()) {
                StringHash para = getParameters();
                if (para != null) {
                    para.put("nottransfer-money", 1);
                }
            }
            flag = super.setInfo(info);
            if (flag) {
                // Rebuilt from the object info after the update, so the discount is calculated on
                // the saved values.
                ProductOrder newOrder = new ProductOrder(getObjectInfo());
                if (newOrder != null) {
                    //更新折扣
                    newOrder.updateDiscount(host);
                }
            }
        }
        return flag;
    }

    /**
     * 检查支付方式是否正确
     */
    private boolean checkVoucherMethod(ProductOrder order, int checkMethod) {
        boolean flag = false;
        switch (order.getType()) {
            case 10://服务
            case 20:
            case 21:
            case 30:
            case 31:
                if (checkMethod >= 300) {
                    flag = true;
                }
                break;
            case 40://产品
                if (checkMethod >= 300) {
                    flag = true;
                }
                break;
            case 50://虚拟产品
                if (checkMethod >= 0 && checkMethod < 100) {
                    flag = true;
                }
                break;
        }
        return flag;
    }

    @Override
    public StringHash checkInfo(StringHash originInfo, StringHash newInfo, boolean isAdd) {
        // A null result from the parent aborts without any order-specific checks.
        newInfo = super.checkInfo(originInfo, newInfo, isAdd);
        if (newInfo == null) {
            return newInfo;
        }
        Host host = getHost();
        // Only edits are checked here; adds pass straight to the discount and rebate step below.
        if (!isAdd && host != null) {
            if ("audit".equals(getCommandName())) {
                // Timestamps are written before validation; if validation fails, returning null
                // discards them together with the update.
                newInfo = installTimeStamp(originInfo, newInfo);
                //订单状态
                String newStatusStr = newInfo.get("order_status");
                //判断状态更新
                if (newStatusStr == null || newStatusStr.isEmpty()) {
                    foregroundMessage(getLocaleObjectString("message.error.process"));
                    return null;
                }
                int newStatus = DataUtility.StringToInt(newStatusStr);
                // The new status must be in the set allowed for this user's role from the stored
                // status. A null or empty set, for example from an unknown process type or an
                // unmatched role, rejects the change.
                Set<Integer> set = getNextOptionalStatus();
                if (set == null || set.size() <= 0 || !set.contains(newStatus)) {
                    foregroundMessage(getLocaleObjectString("message.error.process"));
                    return null;
                }
                //判断服务项目是否有效
                int oldStatus = DataUtility.StringToInt(originInfo.get("order_status"));
                // Leaving status 0 for any status >= 256 requires every product item to be
                // effective. Null items are skipped, the first invalid item rejects the change,
                // and an order with no items passes.
                if (oldStatus == 0 && newStatus >= 256) {
                    ProductItem[] items = ProductItem.GetProductItems(host, getObjectId());
                    if (items != null && items.length > 0) {
                        boolean isPass = true;
                        for (int i = 0; i < items.length; i++) {
                            ProductItem item = items[i];
                            if (item != null) {
                                //判断是否有效服务项目
                                isPass = item.isEffectiveGoods(host);
                                if (!isPass) {
                                    break;
                                }
                            }
                        }
                        //过期，失效，不允许提交
                        if (!isPass) {
                            return null;
                        }
                    }
                }

                // Entering the range 288 to 319 from below 288 creates the payment voucher. If
                // creation fails, the whole update is rejected.
                ProductOrder oldOrder = new ProductOrder(originInfo);
                if (oldOrder.getStatus() < 288 && newStatus >= 288 && newStatus < 320) {
                    boolean flag = oldOrder.createVoucher(host);
                    if (!flag) {
                        return null;
                    }
                }
            } else {
                // On plain edits a non-empty remark gets a prefix: 【, the current time as
                // yyyy-MM-dd HH:mm, then 】. Each edit that carries a remark adds a new prefix.
                String remark = newInfo.get("order_remark");
                if (remark != null && !remark.isEmpty()) {
                    String timeStamp = DataUtility.LongToDateString(host.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                    if (timeStamp != null && !timeStamp.isEmpty()) {
                        remark = new StringBuffer().append("【").append(timeStamp).append("】").append(remark).toString();
                        newInfo.put("order_remark", remark);
                    }
                }
            }
        }
        // For adds and edits alike, any discount or rebate change clears the two currency and
        // amount pairs. getField recomputes them on read or list once status > 0 and both
        // currencies are empty.
        if (newInfo.containsKey("order_discount") || newInfo.containsKey("order_rebate")) {
            newInfo.put("order_currency1", "");
            newInfo.put("order_amount1", 0);
            newInfo.put("order_currency2", "");
            newInfo.put("order_amount2", 0);
        }
        return newInfo;
    }

    /**
     * 检查解析，放行
     */
    @Override
    protected boolean checkParseValue(StringHash originInfo, StringHash newInfo, TObject object, Property property, String value) {
        // order_status skips the parent's parse check, so combined bit values such as 33088 reach
        // checkInfo, where the transition set does the validation.
        if (property != null && "order_status".equals(property.getName())) {
            return true;
        }
        return super.checkParseValue(originInfo, newInfo, object, property, value);
    }

    /**
     * time_order is set only once, on the first positive status while the stored value is 0. The
     * remaining branches are exclusive and tried in order. The closed bit is tested before the
     * completed bit, so a value with both bits set only gets time_close. For example, 33088
     * (0x8140) fails every earlier test, has no 0x1000 bit, and gets time_complete.
     */
    private StringHash installTimeStamp(StringHash originInfo, StringHash newInfo) {
        if (newInfo == null) {
            return newInfo;
        }
        //订单状态
        int newStatus = DataUtility.StringToInt(newInfo.get("order_status"));
        long timeStamp = getHost().currentTimeMillis();
        if (newStatus > 0 && DataUtility.StringToLong(originInfo.get("time_order")) == 0) {
            //下订单
            newInfo.put("time_order", timeStamp);
        }
        if (newStatus >= 288 && newStatus < 320) {
            //已支付
            newInfo.put("time_payment", timeStamp);
        } else if (newStatus == 320) {
            //已发货
            newInfo.put("time_send", timeStamp);
            if (DataUtility.StringToLong(originInfo.get("time_payment")) == 0) {
                //没支付，先支付
                newInfo.put("time_payment", timeStamp);
            }
        } else if (newStatus == 323) {
            //发货已确认
            newInfo.put("time_send_confirm", timeStamp);
        } else if (newStatus == 512) {
            //申请退款
            newInfo.put("time_apply", timeStamp);
        } else if (newStatus == 528) {
            //货物已退回
            newInfo.put("time_return", timeStamp);
        } else if (newStatus == 531) {
            //退货已确认
            newInfo.put("time_return_confirm", timeStamp);
        } else if ((newStatus & 0x1000) == 4096) {
            //订单关闭
            newInfo.put("time_close", timeStamp);
        } else if ((newStatus & 0x8000) == 32768) {
            //订单完成
            newInfo.put("time_complete", timeStamp);
        }
        return newInfo;
    }

    /**
     * Returns null if the original status or process type is unresolved. The role is picked in
     * order buyer, seller, then customer service or auditor, so a user who is both buyer and
     * seller uses the buyer map. With sysOperateFlag the system map is added, and a null user uses
     * the "anonym" role there. If the system lookup finds nothing, mapRole keeps the client role
     * map, so set2 repeats set1. The result is the union, or null if both sets are null.
     */
    public Set<Integer> getNextOptionalStatus() {
        if (getOriginStatus() == Integer.MIN_VALUE) {
            return null;
        }
        if (getTypeProcess() == 0) {
            return null;
        }
        Set<Integer> set1 = null;
        Map<String, Map<Integer, Set<Integer>>> mapProcess = null;
        Map<Integer, Set<Integer>> mapRole = null;
        User user = getUser();
        mapProcess = OrderMap.PROCESS_MAP_CLIENT.get(getTypeProcess());
        if (mapProcess != null) {
            if (user != null) {
                if (user.getId() == getBuyerUserId()) {
                    mapRole = mapProcess.get("buyer");
                } else if (user.getId() == getSellerUserId()) {
                    mapRole = mapProcess.get("seller");
                } else if (user.isCustomerServiceRole() || user.isAuditorRole()) {
                    //客服
                    mapRole = mapProcess.get("customerService");
                }
            }
            if (mapRole != null) {
                set1 = mapRole.get(getOriginStatus());
            }
        }
        Set<Integer> set2 = null;
        if (isSysOperateFlag()) {
            mapProcess = OrderMap.PROCESS_MAP_SYSTEM.get(getTypeProcess());
            if (mapProcess != null) {
                if (user != null) {
                    if (user.getId() == getBuyerUserId()) {
                        mapRole = mapProcess.get("buyer");
                    } else if (user.getId() == getSellerUserId()) {
                        mapRole = mapProcess.get("seller");
                    } else if (user.isCustomerServiceRole() || user.isAuditorRole()) {
                        mapRole = mapProcess.get("customerService");
                    }
                } else {
                    mapRole = mapProcess.get("anonym");
                }
            }
            if (mapRole != null) {
                set2 = mapRole.get(getOriginStatus());
            }
        }
        Set<Integer> set = null;
        if (set1 != null || set2 != null) {
            set = new HashSet<Integer>();
            if (set1 != null) {
                set.addAll(set1);
            }
            if (set2 != null) {
                set.addAll(set2);
            }
        }
        return set;
    }

    /**
     * 按订单类型执行赠送命令
     */
    private boolean gift(ProductOrder order) {
        boolean flag = false;
        Command giftCommand = null;
        switch (order.getType()) {
            case 10://服务
            case 20:
            case 21:
            case 30:
            case 31:
                giftCommand = getObject().getCommand(COMMAND_SERVICE_GIFT);
                break;
            case 40://产品
                giftCommand = getObject().getCommand(COMMAND_PRODUCT_GIFT);
                break;
        }
        if (giftCommand != null) {
            Object obj = getHost().makeInstance(giftCommand.getClassName());
            if (obj != null && obj instanceof OrderGift) {
                Hashtable<String, String> attrs = giftCommand.getParameters();
                OrderGift gift = (OrderGift) obj;
                flag = gift.gift(getHost(), order, attrs);
            }
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public Condition getObjectCondition(TObject object, StringHash para) {
        // Adds a raw bit-test clause to the parent's condition. For example, status 1 adds
        // "(order_status&32768)=32768". A null parent condition is returned as is.
        Condition condition = super.getObjectCondition(object, para);
        if (condition != null) {
            int status = DataUtility.StringToInt(getParameterValue(PARA_STATUS));
            if (status == 1) {
                //交易完成
                condition.addCommand(new StringBuilder().append("(").
                        append("order_status").append("&").
                        append(32768).append(")").
                        append("=").append(32768).
                        toString());
            } else if (status == -1) {
                //交易关闭
                condition.addCommand(new StringBuilder().append("(").
                        append("order_status").append("&").
                        append(4096).append(")").
                        append("=").append(4096).
                        toString());
            }
        }
        return condition;
    }

    @Override
    public ObjectStructure getStructure(StringHash info) {
        // Wraps the info in a ProductOrder; null info gives null.
        return getProductOrder(info);
    }

    public boolean isSysOperateFlag() {
        return sysOperateFlag;
    }

    public void setSysOperateFlag(boolean sysOperateFlag) {
        this.sysOperateFlag = sysOperateFlag;
    }

    /**
     * Built from the object info on first use and then cached, so later changes to the object info
     * are not seen. The audit branch of setInfo reads the new state through getProductOrder
     * directly.
     */
    private ProductOrder getOriginOrder() {
        if (originOrder == null) {
            originOrder = getProductOrder(getObjectInfo());
        }
        return originOrder;
    }

    /**
     * Integer.MIN_VALUE marks the status as unresolved. It stays so when the order is null, and
     * getNextOptionalStatus then returns null.
     */
    private int getOriginStatus() {
        if (originStatus == Integer.MIN_VALUE) {
            ProductOrder order = getOriginOrder();
            if (order != null) {
                originStatus = order.getStatus();
            }
        }
        return originStatus;
    }

    /**
     * The seller comes from the order's link target: an organization gives its owner, an expert
     * gives its user id, and any other structure gives its owner user. 0 means unresolved, so a
     * failed lookup is retried on the next call.
     */
    public long getSellerUserId() {
        if (sellerUserId == 0) {
            ProductOrder order = getOriginOrder();
            if (order != null) {
                ObjectStructure objs = order.getLink(getHost());
                if (objs != null) {
                    if (objs instanceof Organization) {
                        Organization org = (Organization) objs;
                        sellerUserId = org.getOwnerId();
                    } else if (objs instanceof Expert) {
                        Expert expert = (Expert) objs;
                        sellerUserId = expert.getUserId();
                    } else {
                        //如果是用户
                        User seller = objs.getOwnerUser(getHost());
                        if (seller != null) {
                            sellerUserId = seller.getId();
                        }
                    }
                }
            }
        }
        return sellerUserId;
    }

    /**
     * 获取买家
     *
     * @return long
     */
    public long getBuyerUserId() {
        // The first nonzero owner id is cached; later owner changes are not picked up.
        if (buyerUserId == 0) {
            ProductOrder order = getOriginOrder();
            if (order != null) {
                buyerUserId = order.getOwnerId();
            }
        }
        return buyerUserId;
    }

    /**
     * Checked in order, and types 30 and 31 share process 30. An unmatched order leaves 0, which
     * makes getNextOptionalStatus return null and so blocks audit transitions. A 0 result is also
     * recomputed on each call.
     */
    private int getTypeProcess() {
        if (typeProcess == 0) {
            ProductOrder order = getOriginOrder();
            if (order != null) {
                if (order.isService10Type()) {
                    typeProcess = 10;
                } else if (order.isService20Type()) {
                    typeProcess = 20;
                } else if (order.isService21Type()) {
                    typeProcess = 21;
                } else if (order.isService30Type() || order.isService31Type()) {
                    typeProcess = 30;
                } else if (order.isProductType()) {
                    typeProcess = 40;
                } else if (order.isProductVirtualType()) {
                    typeProcess = 50;
                }
            }
        }
        return typeProcess;
    }

    /**
     * 根据权限获取字段
     */
    @Override
    public Field getField(TObject object, StringHash info, Unit unit, boolean detail) {
        // For read and list, an order with a positive status and no currencies has its amounts
        // recomputed. The values are written back into info, so the parent and later field calls
        // on the same info see them.
        if ("read".equals(getCommandName()) || "list".equals(getCommandName())) {
            ProductOrder order = new ProductOrder(info);
            if (order.getStatus() > 0 && (order.getCurrency1() == null || order.getCurrency1().isEmpty()) && (order.getCurrency2() == null || order.getCurrency2().isEmpty())) {
                order.updateAmount(getHost());
                //更新金额
                info.put("order_currency1", order.getCurrency1());
                info.put("order_amount1", order.getAmount1());
                info.put("order_currency2", order.getCurrency2());
                info.put("order_amount2", order.getAmount2());
            }
        }
        Field field = super.getField(object, info, unit, detail);
        if (field != null) {
            field = modifyField(field, info);
            //过滤选项
            if ("audit".equals(getCommandName()) && "order_status".equals(unit.getName())) {
                String[] oldSelects = field.getSelects();
                String[] oldShows = field.getShows();
                if (oldSelects != null && oldShows != null && oldSelects.length > 0 && oldSelects.length == oldShows.length) {
                    Set<Integer> set = getNextOptionalStatus();
                    if (set != null && set.size() > 0) {
                        String[] selects = new String[set.size()];
                        String[] shows = new String[set.size()];
                        // Integer.parseInt throws NumberFormatException if the current value or an
                        // option is not a plain integer.
                        int value = Integer.parseInt(field.getValue());
                        int j = 0;
                        for (int i = 0; i < oldSelects.length; i++) {
                            int status = Integer.parseInt(oldSelects[i]);
                            //交易关闭或完成
                            if (status == 4096 || status == 32768) {
                                // The closed and completed options carry the current status bits.
                                // For example, current value 320 with option 32768 becomes 33088,
                                // which is both tested and stored as the select value.
                                status = status | value;
                            }
                            if (set.contains(status)) {
                                //选项状态值
                                selects[j] = String.valueOf(status);
                                //选项显示值
                                shows[j] = oldShows[i];
                                j++;
                                // Stops once the new arrays are full; if fewer options match than
                                // the set has entries, the trailing slots stay null.
                                if (selects.length <= j) {
                                    break;
                                }
                            }
                        }
                        field.setSelects(selects);
                        field.setShows(shows);
                    } else {
                        // An empty or null transition set removes all options.
                        field.setSelects(null);
                        field.setShows(null);
                    }
                }
            }
            return field;
        }
        return field;
    }

    /**
     * For orders that are not type 40 or 50, statuses 320, 323 and 512 are relabelled with
     * alternative locale strings. This applies to the current display and to every option label,
     * the options only when both arrays are non-empty and of equal length. For order_linkId, link
     * name "HDW" gets its own label.
     */
    private Field modifyField(Field field, StringHash info) {
        if ("order_status".equals(field.getName())) {
            int type = DataUtility.StringToInt(info.get("order_type"));
            if (type != 40 && type != 50) {
                switch (DataUtility.StringToInt(field.getValue())) {
                    case 320:
                        //待发货=》待领取
                        field.setShow(getLocaleObjectString("property2.order_status.send"));
                        break;
                    case 323:
                        //发货确认收货=》领取确认
                        field.setShow(getLocaleObjectString("property2.order_status.sendConfirm"));
                        break;
                    case 512:
                        //申请退款待审核=》等待卖家同意
                        field.setShow(getLocaleObjectString("property2.order_status.apply"));
                        break;
                }
                String[] selects = field.getSelects();
                String[] shows = field.getShows();
                if (selects != null && shows != null && selects.length > 0 && shows.length > 0 && selects.length == shows.length) {
                    for (int i = 0; i < selects.length; i++) {
                        switch (DataUtility.StringToInt(selects[i])) {
                            case 320:
                                //待发货=》待领取
                                shows[i] = getLocaleObjectString("property2.order_status.send");
                                break;
                            case 323:
                                //发货确认收货=》领取确认
                                shows[i] = getLocaleObjectString("property2.order_status.sendConfirm");
                                break;
                            case 512:
                                //申请退款待审核=》等待卖家同意
                                shows[i] = getLocaleObjectString("property2.order_status.apply");
                                break;
                        }

                    }
                }
            }
        } else if ("order_linkId".equals(field.getName())) {
            String linkName = info.get("order_linkName");
            if (linkName != null && linkName.equals("HDW")) {
                field.setShow(getLocaleObjectString("property2.order_linkName.hdw"));
            }
        }
        return field;
    }

    @Override
    public Unit[] getItemUnits() {
        // Computed once into the inherited items field. Provider filtering applies only on read
        // and audit, so items cached under another command stay unfiltered.
        if (items == null) {
            items = super.getItemUnits();
            if (items != null && items.length > 0) {
                if ("read".equals(getCommandName()) || "audit".equals(getCommandName())) {
                    items = checkProviderUnits(items);
                }
            }
        }
        return items;
    }

    /**
     * Provider and express code are hidden by default. They are shown only for type 40 orders
     * whose masked status is >= 320, viewed by a normal user, either on read or on audit at
     * exactly status 320. In the audit case the order must have linkId 0, and the user must be
     * customer service or an auditor on an order that is not finished. Linked organization or
     * expert orders keep them hidden.
     */
    private Unit[] checkProviderUnits(Unit[] items) {
        String[] invalid = {"order_provider", "order_expressCode"};
        ProductOrder order = getProductOrder(getObjectInfo());
        if (order != null && (order.getStatus() & 0xfff) >= 320 && order.getType() == 40) {
            User user = getUser();
            if (user != null && user.isNormalUser(getHost())) {
                if ("read".equals(getCommandName())) {
                    invalid = null;
                } else if ("audit".equals(getCommandName()) && order.getStatus() == 320) {
                    if (order.getLinkId() == 0) {
                        //自行配送
                        if ((user.isCustomerServiceRole() || user.isAuditorRole()) && !order.isFinishedStatus()) {
                            invalid = null;
                        }
                    } else {
                        ObjectStructure structure = order.getLink(getHost());
                        if (structure != null) {
                            if (structure instanceof Organization) {
                                //第三方物流
                            } else if (structure instanceof Expert) {
                                //授权个人配送
                            }
                        }
                    }
                }
            }
        }
        return OpUtility.RemoveInvalidUnits(items, invalid);
    }

    /**
     * Returns a new wrapper on every call, or null when info is null.
     */
    public ProductOrder getProductOrder(StringHash info) {
        if (info != null) {
            return new ProductOrder(info);
        }
        return null;
    }

    @Override
    public String getObjectName() {
        return ProductOrder.class.getSimpleName();
    }
}
