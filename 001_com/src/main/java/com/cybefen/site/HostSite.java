/*
 * Maps one device record between the framework's StringHash form and typed fields, and loads
 * records by id. setInfo parses each key into a field, and getInfo writes the same keys back, so a
 * record can round-trip through the two. The group, handling user and contact are kept as ids.
 * Each of them also has a cached object that is loaded on first request and cleared whenever its
 * id changes. GetHostSite fetches a record from the host by id and builds the object from it.
 */
package com.cybefen.site;

import com.cybefen.contact.Contact;
import com.cybefen.group.Group;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 设备
 */
public final class HostSite extends ObjectStructure {

  /**
   * Object name handed to host.getObject in GetHostSite and returned by getObjectName, so both
   * resolve the same object type.
   */
  public static final String OBJECT = "HostSite";

  /**
   * Record keys shared by setInfo and getInfo; FIELD_GROUP, FIELD_USER and FIELD_CONTACT carry
   * only the numeric ids, never the linked objects.
   */
  public static final String FIELD_ID = "host_site_id";
  public static final String FIELD_CODE = "host_site_code";
  public static final String FIELD_NAME = "host_site_name";
  public static final String FIELD_HOSTID = "host_host_id";
  public static final String FIELD_CATALOG = "host_site_catalog";
  public static final String FIELD_GROUP = "host_site_group";
  public static final String FIELD_TAGS = "host_site_tags";
  public static final String FIELD_REMARK = "host_site_remark";
  public static final String FIELD_STATUS = "host_site_status";
  /**
   * Status codes; runstatus below reuses the same three numbers, with -1 marking the review state
   * in both.
   */
  public static final int STATUS_STOP = 0;
  public static final int STATUS_APPLY = -1; // 审核状态
  public static final int STATUS_VALID = 1;
  public static final String FIELD_RUNSTATUS = "host_site_runstatus";
  public static final int RUNSTATUS_STOP = 0;
  public static final int RUNSTATUS_APPLY = -1; // 审核状态
  public static final int RUNSTATUS_VALID = 1;
  public static final String FIELD_TYPE = "host_site_type";
  /**
   * Codes stored in the type field; setInfo accepts any int here, so these three are not enforced.
   */
  public static final int TYPE_NETWORK = 0; // 网络设备
  public static final int TYPE_COMPUTER = 1; // 主机
  public static final int TYPE_INTEL = 2; // 智能设备
  public static final String FIELD_IP = "host_site_ip";
  public static final String FIELD_IPTYPE = "host_site_iptype";
  /**
   * Codes stored in iptype; like type, setInfo stores whatever integer the record holds.
   */
  public static final int IPTYPE_STATIC = 0; // 固定IP地址
  public static final int IPTYPE_TRENDS = 1; // 浮动IP地址
  public static final String FIELD_MAC = "host_site_mac";
  public static final String FIELD_BUYTIME = "host_site_buytime";
  public static final String FIELD_STOPTIME = "host_site_stoptime";
  public static final String FIELD_USER = "host_site_user";
  public static final String FIELD_SUPPLIER = "host_site_supplier";
  public static final String FIELD_CONTACT = "host_site_contact";

  private long id;             // 编号
  private String code;         // 编码
  private String name;         // 名称
  private long hostId;         // 宿主账号
  private String catalog;      // 类别
  /**
   * The id is the stored value; the Group beside it is only a cache that getgroup fills and
   * setgroupId clears.
   */
  private long groupId;        // 组织
  private Group group;         // 组织
  private String tags;         // 标签
  private String remark;       // 备注
  private int status;          // 状态
  private int runstatus;       // 运行状态
  private int type;            // 设备类型
  private String ip;           // IP地址
  private int iptype;          // IP类型
  private String mac;          // 物理地址
  /**
   * buytime and stoptime are kept as plain longs parsed from the record, with no conversion
   * applied here.
   */
  private long buytime;        // 购买时间
  private long stoptime;       // 过期时间
  private long userId;         // 经手人
  private User user;           // 经手人
  private String supplier;     // 供应商
  private long contactId;      // 客服
  private Contact contact;     // 客服

  /**
   * Leaves every number at 0 and every string and cached object null until setters or setInfo run.
   */
  public HostSite() {
  }

  /**
   * 创建对象
   */
  public HostSite(StringHash info) {
    // The record is handed to the base constructor; no field is set directly here.
    super(info);
  }

  /**
   * 设置对象内容
   */
  @Override
  public void setInfo(StringHash info) {
    // The base class sees the record first; a null record then returns early and leaves this
    // object's fields unchanged.
    super.setInfo(info);
    if (info == null)
      return;
    // Numeric keys go through DataUtility parsing and text keys are stored as given; the id
    // setters for group, user and contact also drop their cached objects, so reloading a record
    // cannot keep a link to an old id.
    setid(DataUtility.StringToLong(info.get(FIELD_ID)));
    setcode(info.get(FIELD_CODE));
    setname(info.get(FIELD_NAME));
    sethostId(DataUtility.StringToLong(info.get(FIELD_HOSTID)));
    setcatalog(info.get(FIELD_CATALOG));
    setgroupId(DataUtility.StringToLong(info.get(FIELD_GROUP)));
    settags(info.get(FIELD_TAGS));
    setremark(info.get(FIELD_REMARK));
    setstatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
    setrunstatus(DataUtility.StringToInt(info.get(FIELD_RUNSTATUS)));
    settype(DataUtility.StringToInt(info.get(FIELD_TYPE)));
    setip(info.get(FIELD_IP));
    setiptype(DataUtility.StringToInt(info.get(FIELD_IPTYPE)));
    setmac(info.get(FIELD_MAC));
    setbuytime(DataUtility.StringToLong(info.get(FIELD_BUYTIME)));
    setstoptime(DataUtility.StringToLong(info.get(FIELD_STOPTIME)));
    setuserId(DataUtility.StringToLong(info.get(FIELD_USER)));
    setsupplier(info.get(FIELD_SUPPLIER));
    setcontactId(DataUtility.StringToLong(info.get(FIELD_CONTACT)));
  }

  /**
   * 获得对象内容表
   */
  @Override
  public StringHash getInfo() {
    // If the base map is null, nothing is added and null is returned to the caller.
    StringHash info = super.getInfo();
    if (info != null) {
      info.put(FIELD_ID, getid());
      info.put(FIELD_CODE, getcode());
      info.put(FIELD_NAME, getname());
      info.put(FIELD_HOSTID, gethostId());
      info.put(FIELD_CATALOG, getcatalog());
      info.put(FIELD_GROUP, getgroupId());
      info.put(FIELD_TAGS, gettags());
      info.put(FIELD_REMARK, getremark());
      info.put(FIELD_STATUS, getstatus());
      info.put(FIELD_RUNSTATUS, getrunstatus());
      info.put(FIELD_TYPE, gettype());
      info.put(FIELD_IP, getip());
      info.put(FIELD_IPTYPE, getiptype());
      info.put(FIELD_MAC, getmac());
      info.put(FIELD_BUYTIME, getbuytime());
      info.put(FIELD_STOPTIME, getstoptime());
      // Only the handler's id is written; a User already loaded through getuser is not part of the
      // map.
      info.put(FIELD_USER, getuserId());
      info.put(FIELD_SUPPLIER, getsupplier());
      info.put(FIELD_CONTACT, getcontactId());
    }
    return info;
  }

  /**
   * 继承权限
   */
  protected int _getRight(Host host, User user) {
    // A normal user gets 35 | 4 | 0xff | 0x58, which is 255 because 0xff already sets the low
    // eight bits; any other user, or a null user, gets 35.
    int right = 35;
    if (user != null && user.isNormalUser(host)) {
      right |= 4;
      right |= 0xff;
      right |= 0x58;
    }
    return right;
  }

  public void setid(long id) {
    this.id = id;
  }

  public long getid() {
    return id;
  }

  public void setcode(String code) {
    this.code = code;
  }

  public String getcode() {
    return code;
  }

  public void setname(String name) {
    this.name = name;
  }

  public String getname() {
    return name;
  }

  public void sethostId(long hostId) {
    this.hostId = hostId;
  }

  public long gethostId() {
    return hostId;
  }

  public void setcatalog(String catalog) {
    this.catalog = catalog;
  }

  public String getcatalog() {
    return catalog;
  }

  public void setgroupId(long groupId) {
    this.groupId = groupId;
    // Clearing the cache makes the next getgroup call load the group for the new id.
    this.group = null; // 失效
  }

  public long getgroupId() {
    return groupId;
  }

  /**
   * Loads the Group on first call and reuses it afterwards; if the lookup returns null, nothing is
   * cached and each later call looks it up again.
   */
  public Group getgroup(Host host) {
    if (group == null)
      group = Group.GetGroup(host, getgroupId());
    return group;
  }

  public void settags(String tags) {
    this.tags = tags;
  }

  public String gettags() {
    return tags;
  }

  public void setremark(String remark) {
    this.remark = remark;
  }

  public String getremark() {
    return remark;
  }

  public void setstatus(int status) {
    this.status = status;
  }

  public int getstatus() {
    return status;
  }

  public void setrunstatus(int runstatus) {
    this.runstatus = runstatus;
  }

  public int getrunstatus() {
    return runstatus;
  }

  public void settype(int type) {
    this.type = type;
  }

  public int gettype() {
    return type;
  }

  public void setip(String ip) {
    this.ip = ip;
  }

  public String getip() {
    return ip;
  }

  public void setiptype(int iptype) {
    this.iptype = iptype;
  }

  public int getiptype() {
    return iptype;
  }

  public void setmac(String mac) {
    this.mac = mac;
  }

  public String getmac() {
    return mac;
  }

  public void setbuytime(long buytime) {
    this.buytime = buytime;
  }

  public long getbuytime() {
    return buytime;
  }

  public void setstoptime(long stoptime) {
    this.stoptime = stoptime;
  }

  public long getstoptime() {
    return stoptime;
  }

  public void setuserId(long userId) {
    this.userId = userId;
    // Same rule as setgroupId: a changed id invalidates the loaded User.
    this.user = null; // 失效
  }

  public long getuserId() {
    return userId;
  }

  /**
   * Lazy load, as in getgroup; the host passed in is used only when the cache is empty.
   */
  public User getuser(Host host) {
    if (user == null)
      user = User.GetUser(host, getuserId());
    return user;
  }

  public void setsupplier(String supplier) {
    this.supplier = supplier;
  }

  public String getsupplier() {
    return supplier;
  }

  public void setcontactId(long contactId) {
    this.contactId = contactId;
    // Dropping the Contact forces getcontact to reload it for the new id.
    this.contact = null; // 失效
  }

  public long getcontactId() {
    return contactId;
  }

  public Contact getcontact(Host host) {
    if (contact == null)
      contact = Contact.GetContact(host, getcontactId());
    return contact;
  }

  /**
   * 获得对象名称
   */
  public String getObjectName() {
    // Must stay equal to OBJECT so that this object and GetHostSite refer to the same type.
    return OBJECT;
  }

  /**
   * 获取HostSite
   */
  public static HostSite GetHostSite(Host host, long hostsiteId) {
    // A null host or id 0 returns null without a lookup, so id 0 never names a stored record.
    if (host == null || hostsiteId == 0)
      return null;

    HostSite hostsite = null;
    // Null is returned when the host has no object type under OBJECT or holds no record for the
    // id.
    TObject tobject = host.getObject(OBJECT);
    if (tobject != null) {
      StringHash info = host.getInfo(tobject, hostsiteId);
      if (info != null)
        hostsite = new HostSite(info);
    }
    return hostsite;
  }

}
