/*
 * Applies access rules and input checks for VAT qualification records on top of the generic object
 * operations inherited from ExtObjectOp. Rights are built as bitmasks from the current user's
 * roles and the organization the record belongs to. Submitted data passes through a chain of
 * steps: a duplicate check, then defaults, then the parent's check. The status select list is
 * narrowed per user, and list queries get filters added per user. The organization and its id are
 * resolved lazily, then cached in instance fields, from the stored record when an object id is set
 * or from the org request parameter otherwise.
 */
package com.cybefen.ibank;

import com.cybefen.object.ExtObjectOp;
import com.cybefen.organization.Organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

import java.util.Vector;

/**
 * The two cached organization fields are filled on first use and never reset, so later calls on
 * the same instance see the values resolved at that time.
 */
public final class VATQualificationOp extends ExtObjectOp {

    /**
     * 当前资料所属的组织。
     */
    private Organization organization;

    public VATQualificationOp(Host host) {
        super(host);
    }

    public VATQualificationOp(String tokenCode, String clientIp, MessageListener listener) {
        super(tokenCode, clientIp, listener);
    }

    public VATQualificationOp(String tokenCode, String clientIp, StringHash parameters,
        MessageListener listener) {
        super(tokenCode, clientIp, parameters, listener);
    }

    /**
     * Users that are absent or not normal get 0. Every other user gets bit 1. Example: on an add
     * without an org parameter, orgId is -1 and no organization is found, so the result is 1.
     */
    protected int _getRight() {
        int right = 0;
        User user = getUser();
        if (user == null || !user.isNormalUser(getHost())) {
            return right;
        }

        Organization org = getOrganization();
        long orgId = getOrganizationId();

        // 修改权限。
        if (orgId == 0 // 公开
            || (org != null && org.isNormalStatus())) { // 所属公司状态正常。
            // An orgId of -1 (nothing resolved) does not qualify here; only 0 or a normally active
            // organization does.
            right |= 4;
        }
        right |= 1;

        return right;
    }

    /**
     * Only the audit command is decided here, and it yields only bit 8 or nothing. Every other
     * command uses the parent's rights unchanged.
     */
    @Override
    protected int _getIdRight() {
        int right = 0;

        // The record is read only for its owner id.
        VATQualification vatq = getVATQualification(getObjectInfo());
        long orgId = getOrganizationId();

        Organization org = getOrganization();
        User user = getUser();

        // 审核操作：审核人员、资料所有者、客服（未关联公司的资料）或状态正常的本公司人员。
        if ("audit".equals(this.getCommandName())) {
            if (user != null &&
                (user.isAuditorRole() || vatq.getOwnerId() == user.getId()
                    || (orgId == 0 && user.isCustomerServiceRole()) || (isMyOrganization(orgId) && org != null && org
                    .isNormalStatus()))) {
                right |= 8;
            }
        }
        else {
            right = super._getIdRight();
        }
        return right;
    }

    /**
     * The duplicate check runs first, so rejected input never gets defaults. A null from any step
     * stops the chain and is returned to the caller.
     */
    @Override
    protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
        if (checkInfo == null) {
            return checkInfo;
        }

        // 具有相同的纳税信息。
        if (checkInfo != null) {
            checkInfo = haveSameInfo(originInfo, checkInfo, isAdd);
        }

        // 默认信息添加。
        if (checkInfo != null) {
            checkInfo = checkDefault(originInfo, checkInfo, isAdd);

            if (checkInfo != null) {
                checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
            }
        }
        return checkInfo;
    }

    /**
     * 默认值的设定。
     */
    private StringHash checkDefault(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
        User user = getUser();

        if (user == null || !user.isNormalUser(getHost())) {
            return checkInfo;
        }

        // 如果是服务人员的话
        if (user.isAuditorRole() || user.isCustomerServiceRole()) {
            checkInfo.put(VATQualification.FIELD_STATUS, VATQualification.STATUS_VALID);
        }
        return checkInfo;
    }

    /**
     * 判断具有相同的纳税人信息。
     */
    private StringHash haveSameInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
        User user = getUser();

        long orgId =
            DataUtility.StringToLong(getInfoValue(VATQualification.FIELD_ORG, checkInfo, new StringHash[]{originInfo}));

        long ownerId =
            DataUtility.StringToLong(getInfoValue(VATQualification.FIELD_OWNER, checkInfo, new StringHash[]{originInfo}));
        if (user.getId() == ownerId || isMyOrganization(orgId)) { // 本人或本公司的资料，检查是否重复。
            if (haveSame(originInfo, checkInfo, isAdd)) {
                return checkInfo;
            }

            this.foregroundMessage(getLocaleObjectString("message.error.infoIsExist"));
            return null;
        }
        return checkInfo;
    }

    /**
     * 判断具有相同的名称；没有重复时返回true。
     */
    private boolean haveSame(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
        boolean flag = false;

        String name = getInfoValue(VATQualification.FIELD_NAME, checkInfo, new StringHash[]{originInfo});
        String number = getInfoValue(VATQualification.FIELD_NUMBER, checkInfo, new StringHash[]{originInfo});
        String account = getInfoValue(VATQualification.FIELD_ACCOUNT, checkInfo, new StringHash[]{originInfo});

        long orgId =
            DataUtility.StringToLong(getInfoValue(VATQualification.FIELD_ORG, checkInfo, new StringHash[]{originInfo}));
        long ownerId =
            DataUtility.StringToLong(getInfoValue(VATQualification.FIELD_OWNER, checkInfo, new StringHash[]{originInfo}));

        // 查询在相同的公司，下是否具有同名资料。
        StringBuilder sql = new StringBuilder();
        Vector<String> values = new Vector<String>();
        sql.append("(");
        sql.append(VATQualification.FIELD_NAME).append("=?");
        values.add(name);
        sql.append(")");
        sql.append(" OR ");
        sql.append("(");
        sql.append(VATQualification.FIELD_NUMBER).append("=?");
        values.add(number);
        sql.append(")");
        sql.append(" OR ");
        sql.append("(");
        sql.append(VATQualification.FIELD_ACCOUNT).append("=?");
        values.add(account);
        sql.append(")");

        // 添加条件;
        Condition condition = new Condition();
        condition.add(VATQualification.FIELD_ORG, orgId);
        condition.add(VATQualification.FIELD_OWNER, ownerId);
        condition.addCommand(sql.toString(), values);
        // 修改时不与资料自身比较。
        if (!isAdd) {
            // When editing, the record's own id is excluded, so saving it without changes does not
            // match itself.
            condition.add(VATQualification.FIELD_ID, getObjectId(), 10);
        }

        // 查询是否存在该信息；
        Object[] obs = getHost().search(getObject(), condition);
        // A null result, an empty array or a null first element all count as no duplicate.
        if (obs == null || obs.length <= 0 || obs[0] == null) {
            flag = true;
        }
        return flag;
    }

    /**
     * 处理特殊字段（select）。
     */
    @Override
    protected Field getField(TObject tobject, StringHash info, Unit unit, boolean detail) {
        Field field = super.getField(tobject, info, unit, detail);
        User user = getUser();

        if (field == null) {
            return field;
        }

        if (VATQualification.FIELD_STATUS.equals(field.getName())) {
            String[] selects = field.getSelects();
            String[] shows = field.getShows();
            // Missing options, a missing user or missing info leave the field unchanged.
            if (selects == null || selects.length <= 0 || shows == null || shows.length <= 0) {
                return field;
            }

            if (user == null || info == null) {
                return field;
            }

            // 基本信息。
            long orgId = DataUtility.StringToLong(info.get(VATQualification.FIELD_ORG));
            long ownerId = DataUtility.StringToLong(info.get(VATQualification.FIELD_OWNER));

            // 资料所有者只能选择无效或申请状态。
            if (ownerId == user.getId()) {
                // Owner: every option except invalid and apply is removed.
                for (int i = 0; i < selects.length; i++) {
                    if (DataUtility.StringToInt(selects[i]) != VATQualification.STATUS_INVALID
                        && DataUtility.StringToInt(selects[i]) != VATQualification.STATUS_APPLY) {
                        selects[i] = null;
                        shows[i] = null;
                    }
                }
                return field;
            }

            // 客户代表（未关联公司的资料）或本公司人员只能选择有效或申请状态。
            else if ((orgId == 0 && user.isCustomerServiceRole()) || isMyOrganization(orgId)) {
                // Customer service on records with no organization, or members of the record's
                // organization: every option except valid and apply is removed.
                for (int i = 0; i < selects.length; i++) {
                    if (DataUtility.StringToInt(selects[i]) != VATQualification.STATUS_VALID
                        && DataUtility.StringToInt(selects[i]) != VATQualification.STATUS_APPLY) {
                        selects[i] = null;
                        shows[i] = null;
                    }
                }
                return field;
            }
        }
        return field;
    }

    @Override
    public Condition getObjectCondition(TObject tobject, StringHash para) {
        // A null condition from the parent is returned as is. With no object id, the organization
        // comes from the org request parameter, so the organization filter applies only when the
        // caller names an organization that is normally active and their own.
        Condition condition = super.getObjectCondition(tobject, para);

        // 权限设置
        if (condition == null) {
            return condition;
        }
        User user = getUser();
        if (user != null) {
            Organization org = getOrganization();
            long orgId = getOrganizationId();
            if ((user.isAuditorRole() || user.isCustomerServiceRole()) && user.isNormalUser(getHost())) {
                // Normal auditors and customer service users get no added filter and see all
                // records.
                ;
            }
            else {
                if (org != null && org.isNormalStatus() && isMyOrganization(orgId)) {
                    // 查看本公司的资料
                    condition.add(VATQualification.FIELD_ORG, orgId);
                }
                else {
                    // 否则只能查看自己创建的资料
                    condition.add(VATQualification.FIELD_OWNER, user.getId());
                }
            }
        }
        return condition;
    }

    // 常用操作

    public VATQualification getVATQualification(StringHash info) {
        if (info != null) {
            return new VATQualification(info);
        }
        return null;
    }

    /**
     * With an object id, the organization comes from the stored record; otherwise it comes from
     * the org request parameter on an add.
     */
    public Organization getOrganization() {
        if (organization != null) {
            return organization;
        }

        // 如果该命令是一个操作某个Id的VATQualification的请求，则这个VATQualification所在的机构适用。
        // （该信息可以进行修改）
        if (getObjectId() != 0) {
            VATQualification vatq = getVATQualification(getObjectInfo());
            if (vatq != null) {
                organization = vatq.getOrg(getHost());
            }
        }else {
            // 否则为添加信息
            long orgId = DataUtility.StringToLong(getParameterValue(VATQualification.FIELD_ORG));
            organization = Organization.GetOrganization(getHost(), orgId);
        }
        return organization;
    }

    /**
     * -2 means not yet computed and -1 means none found. After the first call, the value stays
     * fixed.
     */
    private long orgId = -2;

    /**
     * 获取VATQualification的orgId的逻辑如下：
     * 如果是针对某个VATQualification进行操作，则取该VATQualification的orgId；
     * 否则取请求参数中的orgId；都取不到时orgId等于-1。
     */
    private long getOrganizationId() {
        // 缓存。
        if (orgId > -2) {
            return orgId;
        }

        orgId = -1;

        long objectId = getObjectId();
        // 如果当前请求是针对某个Id的资料。
        if (objectId != 0) {
            VATQualification vatq = getVATQualification(getObjectInfo());
            if (vatq != null) {
                orgId = vatq.getOrgId();
            }
        }
        // 否则为添加资料，或者高级查询。
        else {
            String oid = getParameterValue(VATQualification.FIELD_ORG);
            if (oid != null && !oid.isEmpty()) {
                orgId = DataUtility.StringToLong(oid);
            }
        }
        return orgId;
    }


    @Override
    public String getObjectName() {
        // Names the object type that this operation class handles.
        return VATQualification.OBJECT;
    }

    @Override
    public ObjectStructure getStructure(StringHash info) {
        // The structure is the record wrapper built from the info, or null when the info is null.
        return getVATQualification(info);
    }
}
