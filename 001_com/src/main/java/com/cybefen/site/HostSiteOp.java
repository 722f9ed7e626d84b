/*
 * Operation class for device records, built from either a Host or a token, client IP and listener.
 * It reports its object name as HostSite.OBJECT and turns StringHash records into HostSite
 * objects. Its rights value, save check and query condition come from the base class or a fixed
 * bit mask.
 */
package com.cybefen.site;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * 设备操作
 */
public final class HostSiteOp extends ObjectOp { 

  public HostSiteOp(Host host) {
    super(host);
  }

  public HostSiteOp(String tokenCode, String clientIp, MessageListener listener) {
    super(tokenCode, clientIp, listener);
  }

  public HostSiteOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
    super(tokenCode, clientIp, parameters, listener);
  }

  /**
   * 得到权限组的权限
   */
  protected int _getRight() {
    int operations = 0;
    // The three ORs give 0 | 4 | 0xff | 0x58 = 255, since 0xff already covers the other two.
    operations |= 4;
    operations |= 0xff;
    operations |= 0x58;

    return operations;
  }

  /**
   * 检测授权、保存权限
   */
  @Override
  protected StringHash checkInfo(StringHash sourceInfo, StringHash newinfo,
      boolean insertNew) {

    // Returns the base class result unchanged; any device-specific check before saving would go
    // here.
    newinfo = super.checkInfo(sourceInfo, newinfo, insertNew);

    return newinfo;
  }

  /**
   * 获得对象操作限制条件
   */
  @Override
  public Condition getObjectCondition(TObject tobject,
                                      StringHash parahash) {
    // The base condition is returned as is, so queries on this object get no extra filter here.
    Condition condition = super.getObjectCondition(tobject, parahash);

    return condition;
  }


  /**
   * 把字符串信息转化为对象
   */
  public ObjectStructure getStructure(StringHash info) {
    // Generic entry point for the base class; delegates to the typed converter and so returns null
    // for a null record.
    return getHostSite(info);
  }

  /**
   * 把字符串信息转化为对象
   */
  public HostSite getHostSite(StringHash info) {
    // A null record gives null rather than an empty HostSite.
    if (info != null)
      return new HostSite(info);
    return null;
  }

  /**
   * 获得该操作类处理的对象名称
   */
  public String getObjectName() {
    return HostSite.OBJECT;
  }
}
