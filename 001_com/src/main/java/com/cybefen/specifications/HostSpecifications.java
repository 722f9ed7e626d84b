/*
 * Holds one specification entry for a device: a code, name, type, integer value and remark, linked
 * to a HostSite by its id. setInfo and getInfo convert between typed fields and the StringHash
 * record under matching keys. getsite lazily resolves the linked device and caches it until the
 * site id changes. GetHostSpecifications loads one entry from the host by id.
 */
package com.cybefen.specifications;

import com.cybefen.site.HostSite;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 规格数据
 */
public final class HostSpecifications extends ObjectStructure {

  public static final String OBJECT = "HostSpecifications";

  public static final String FIELD_ID = "host_specifications_id";
  public static final String FIELD_CODE = "host_specifications_code";
  public static final String FIELD_NAME = "host_specifications_name";
  /**
   * Holds the HostSite id; the record never stores the device itself.
   */
  public static final String FIELD_SITE = "host_specifications_site";
  public static final String FIELD_TYPE = "host_specifications_type";
  public static final String FIELD_VALUE = "host_specifications_value";
  public static final String FIELD_REMARK = "host_specifications_remark";

  private long id;         // 主键
  private String code;     // 编码
  private String name;     // 名称
  private long siteId;     // 设备
  private HostSite site;   // 设备
  /**
   * type is parsed as a long and value as an int, so a value outside int range cannot be kept in
   * this field.
   */
  private long type;       // 规格
  private int value;       // 数值
  private String remark;   // 备注

  /**
   * Leaves numbers at 0 and strings and the cached site null.
   */
  public HostSpecifications() {
  }

  /**
   * 创建对象
   */
  public HostSpecifications(StringHash info) {
    super(info);
  }

  /**
   * 设置对象内容
   */
  @Override
  public void setInfo(StringHash info) {
    // Base class handles the record first; a null record leaves these fields untouched.
    super.setInfo(info);
    if (info == null)
      return;
    setid(DataUtility.StringToLong(info.get(FIELD_ID)));
    setcode(info.get(FIELD_CODE));
    setname(info.get(FIELD_NAME));
    // Goes through setsiteId so any cached HostSite from an earlier record is discarded.
    setsiteId(DataUtility.StringToLong(info.get(FIELD_SITE)));
    settype(DataUtility.StringToLong(info.get(FIELD_TYPE)));
    setvalue(DataUtility.StringToInt(info.get(FIELD_VALUE)));
    setremark(info.get(FIELD_REMARK));

  }

  /**
   * 获得对象内容表
   */
  @Override
  public StringHash getInfo() {
    StringHash info = super.getInfo();
    if (info != null) {
      info.put(FIELD_ID, getid());
      info.put(FIELD_CODE, getcode());
      info.put(FIELD_NAME, getname());
      // Only the site id is written back, matching what setInfo reads.
      info.put(FIELD_SITE, getsiteId());
      info.put(FIELD_TYPE, gettype());
      info.put(FIELD_VALUE, getvalue());
      info.put(FIELD_REMARK, getremark());
    }
    return info;
  }

  /**
   * 继承权限
   */
  protected int _getRight(Host host, User user) {
    // Same rule as HostSite: a normal user gets 35 | 4 | 0xff | 0x58 = 255, and everyone else,
    // including null, gets 35.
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

  public void setsiteId(long siteId) {
    this.siteId = siteId;
    // Forces getsite to resolve the new id on its next call.
    this.site = null; // 失效
  }

  public long getsiteId() {
    return siteId;
  }

  /**
   * HostSite.GetHostSite returns null for site id 0 or a missing record, and a null result is not
   * cached, so later calls retry the lookup.
   */
  public HostSite getsite(Host host) {
    if (site == null)
      site = HostSite.GetHostSite(host, getsiteId());
    return site;
  }

  public void settype(long type) {
    this.type = type;
  }

  public long gettype() {
    return type;
  }

  public void setvalue(int value) {
    this.value = value;
  }

  public int getvalue() {
    return value;
  }

  public void setremark(String remark) {
    this.remark = remark;
  }

  public String getremark() {
    return remark;
  }

  /**
   * 获得对象名称
   */
  public String getObjectName() {
    return OBJECT;
  }

  /**
   * 获取HostSpecifications
   */
  public static HostSpecifications GetHostSpecifications(Host host, long hostspecificationsId) {
    // A null host or id 0 returns null before any lookup.
    if (host == null || hostspecificationsId == 0)
      return null;

    HostSpecifications hostspecifications = null;
    // Null is returned when the host has no type under OBJECT or no record with this id.
    TObject tobject = host.getObject(OBJECT);
    if (tobject != null) {
      StringHash info = host.getInfo(tobject, hostspecificationsId);
      if (info != null)
        hostspecifications = new HostSpecifications(info);
    }
    return hostspecifications;
  }

}
