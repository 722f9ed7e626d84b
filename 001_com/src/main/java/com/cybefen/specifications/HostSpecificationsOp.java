/*
 * Operation class for specification records that mirrors the device operation class. It has the
 * same three constructors, reports HostSpecifications.OBJECT as its object name and converts
 * StringHash records into HostSpecifications objects. Save checks and query conditions are
 * inherited from ObjectOp without change.
 */
package com.cybefen.specifications;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * 规格数据
 */
public final class HostSpecificationsOp extends ObjectOp { 

  public HostSpecificationsOp(Host host) {
    super(host);
  }

  public HostSpecificationsOp(String tokenCode, String clientIp, MessageListener listener) {
    super(tokenCode, clientIp, listener);
  }

  public HostSpecificationsOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
    super(tokenCode, clientIp, parameters, listener);
  }

  /**
   * 得到权限组的权限
   */
  protected int _getRight() {
    int operations = 0;
    // Gives 255, the same rights value HostSiteOp reaches with its extra ORs.
    operations |= 0xff;

    return operations;
  }

  /**
   * 检测授权、保存权限
   */
  @Override
  protected StringHash checkInfo(StringHash sourceInfo, StringHash newinfo,
                                 boolean insertNew) {

    // The base check result is returned unchanged, so saving enforces only what ObjectOp enforces.
    newinfo = super.checkInfo(sourceInfo, newinfo, insertNew);

    return newinfo;
  }

  /**
   * 获得对象操作限制条件
   */
  @Override
  public Condition getObjectCondition(TObject tobject,
                                      StringHash parahash) {
    // No filter is added beyond the base condition.
    Condition condition = super.getObjectCondition(tobject, parahash);

    return condition;
  }


  /**
   * 把字符串信息转化为对象
   */
  public ObjectStructure getStructure(StringHash info) {
    // Lets the base class build typed objects; a null record yields null.
    return getHostSpecifications(info);
  }

  /**
   * 把字符串信息转化为对象
   */
  public HostSpecifications getHostSpecifications(StringHash info) {
    // Null input gives null and never an empty HostSpecifications.
    if (info != null)
      return new HostSpecifications(info);
    return null;
  }

  /**
   * 获得该操作类处理的对象名称
   */
  public String getObjectName() {
    return HostSpecifications.OBJECT;
  }
}
