/*
 * Holds one event record as typed fields and converts it to and from a StringHash keyed by the
 * event_* names. setInfo reads each key after the base class has taken its share of the map, and
 * parses numbers through DataUtility. getInfo writes the same keys back into the map the base
 * class returns, so the two must stay a matching pair. The user behind the record is looked up
 * from the host on demand and kept until the id changes. Access rights depend only on whether the
 * caller is a normal user.
 */
package com.cybefen.social;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

// 事件记录
public class EventRecord extends ObjectStructure {
    /**
     * Object type name returned by getObjectName; EventRecordOp reports this same constant, so
     * both classes refer to one stored object type.
     */
    public static final String OBJECT = "EventRecord";
    
    // <LIST>
    public static final String FIELD_ID = "event_id";
    /**
     * setInfo and getInfo read and write every key in this list from FIELD_REMARK on; the id, code
     * and name keys are not used by either method in this class.
     */
    public static final String FIELD_CODE = "event_code";
    public static final String FIELD_NAME = "event_name";
    public static final String FIELD_REMARK = "event_remark";
    public static final String FIELD_USER = "event_user";
    public static final String FIELD_USERDISPLAY = "event_userdisplay";
    public static final String FIELD_ACCOUNT = "event_account";
    public static final String FIELD_TIME = "event_time";
    public static final String FIELD_TAGS = "event_tags";
    public static final String FIELD_FROM = "event_from";
    public static final String FIELD_FROM_TYPE = "event_from_type";
    public static final String FIELD_URL = "event_url";
    public static final String FIELD_FROM_OBJID = "event_from_objid";
    /**
     * These three keys pair with accountNick and the two other-account fields; setInfo and getInfo
     * must use the same constants, or those values would not survive a round trip through the map.
     */
    public static final String FIELE_ACCOUNT_NICK = "event_account_nick";
    public static final String FIELE_ACCOUNT_TO_OTHERACCOUNT_ID = "event_account_to_otheraccount_id";
    public static final String FIELE_ACCOUNT_TO_OTHERACCOUNT_NICK =
        "event_account_to_otheraccount_nick";
    // </LIST>

    public static final int EVENT_ONCE = 1;
    public static final int EVENT_USERONCE = 16;
    public static final int EVENT_ALL = 128;
    /**
     * Cached result of getUser; null means the user has not been looked up yet.
     */
    User user;

    /**
     * Clears the cached user whenever the record takes a new id, so getUser does not hand back the
     * user of the previous record.
     */
    public void setId(long id) {
        super.setId(id);
        user = null;
    }

    /**
     * Fetches the user from the host by getUserId on the first call and returns that same object
     * afterwards; if the lookup gives null, the next call tries again.
     */
    public User getUser(Host host) {
        if (user == null) {
            user = User.GetUser(host, getUserId());
        }
        return user;
    }

    String remark; // 备注
    long userId; // 用户
    String userDisplay; // 用户显示名称
    String account; // 账户
    long time; // 时间
    String tags; // tags
    String from; // 来源
    int fromType; // 来源类型
    String url; // URL
    long fromObjid; // 来源对象编号
    String accountNick; // 账户昵称
    String accountToOtherAccountId; // 到其它账户的ID
    String accountToOtherAccountNick; // 到其它账户的昵称


    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUserDisplay() {
        return this.userDisplay;
    }

    public void setUserDisplay(String userDisplay) {
        this.userDisplay = userDisplay;
    }

    public String getAccount() {
        return this.account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTags() {
        return this.tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getFrom() {
        return this.from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getFromType() {
        return this.fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getFromObjid() {
        return this.fromObjid;
    }

    public void setFromObjid(long fromObjid) {
        this.fromObjid = fromObjid;
    }

    public String getAccountNick() {
        return this.accountNick;
    }

    public void setAccountNick(String accountNick) {
        this.accountNick = accountNick;
    }

    public String getAccountToOtherAccountId() {
        return this.accountToOtherAccountId;
    }

    public void setAccountToOtherAccountId(String accountToOtherAccountId) {
        this.accountToOtherAccountId = accountToOtherAccountId;
    }

    public String getAccountToOtherAccountNick() {
        return this.accountToOtherAccountNick;
    }

    public void setAccountToOtherAccountNick(String accountToOtherAccountNick) {
        this.accountToOtherAccountNick = accountToOtherAccountNick;
    }

    public EventRecord(final StringHash info) {
        super(info);
    }

    public void setInfo(final StringHash info) {
        // Base fields are filled first; a null map returns right after that, leaving the event
        // fields as they were.
        super.setInfo(info);
        if (info == null) {
            return;
        }
        this.setRemark(info.get(FIELD_REMARK));
        // Numeric fields arrive as text and are parsed by DataUtility; the string fields are
        // stored exactly as read.
        this.setUserId(DataUtility.StringToLong(info.get(FIELD_USER)));
        this.setUserDisplay(info.get(FIELD_USERDISPLAY));
        this.setAccount(info.get(FIELD_ACCOUNT));
        this.setTime(DataUtility.StringToLong(info.get(FIELD_TIME)));
        this.setTags(info.get(FIELD_TAGS));
        this.setFrom(info.get(FIELD_FROM));
        this.setFromType(DataUtility.StringToInt(info.get(FIELD_FROM_TYPE)));
        this.setUrl(info.get(FIELD_URL));
        this.setFromObjid(DataUtility.StringToLong(info.get(FIELD_FROM_OBJID)));
        this.setAccountNick(info.get(FIELE_ACCOUNT_NICK));
        this.setAccountToOtherAccountId(info.get(FIELE_ACCOUNT_TO_OTHERACCOUNT_ID));
        this.setAccountToOtherAccountNick(info.get(FIELE_ACCOUNT_TO_OTHERACCOUNT_NICK));
    }

    public StringHash getInfo() {
        // Starts from the map the base class builds and adds every event field to it; when that
        // map is null, nothing is added and null is returned.
        StringHash info = super.getInfo();
        if (info != null) {
            info.put(FIELD_REMARK, this.getRemark());
            info.put(FIELD_USER, this.getUserId());
            info.put(FIELD_USERDISPLAY, this.getUserDisplay());
            info.put(FIELD_ACCOUNT, this.getAccount());
            info.put(FIELD_TIME, this.getTime());
            info.put(FIELD_TAGS, this.getTags());
            info.put(FIELD_FROM, this.getFrom());
            info.put(FIELD_FROM_TYPE, this.getFromType());
            info.put(FIELD_URL, this.getUrl());
            info.put(FIELD_FROM_OBJID, this.getFromObjid());
            info.put(FIELE_ACCOUNT_NICK, this.getAccountNick());
            info.put(FIELE_ACCOUNT_TO_OTHERACCOUNT_ID,
                    this.getAccountToOtherAccountId());
            info.put(FIELE_ACCOUNT_TO_OTHERACCOUNT_NICK,
                    this.getAccountToOtherAccountNick());
        }
        return info;
    }

    /**
     * Grants 7 to any normal user and 0 to everyone else, including a null user; the record's own
     * user id plays no part.
     */
    protected int _getRight(final Host aHost, final User user) {
        int right = 0;
        if ((user != null) && user.isNormalUser(aHost)) {
            right = 7;
        }
        return right;
    }

    public String getObjectName() {
        return OBJECT;
    }

}
