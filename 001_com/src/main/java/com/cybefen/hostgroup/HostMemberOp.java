/*
 * Operation class for host-member records. getStructure turns each StringHash the framework hands
 * it into a HostMember, and getObjectName ties the operation to the same object name as the record
 * class.
 */
package com.cybefen.hostgroup;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class HostMemberOp extends ObjectOp
{
  public HostMemberOp(Host host){   super(host);  }

  public HostMemberOp(String tokenCode,String clientIp,MessageListener listener) {  super(tokenCode,clientIp,listener); }

  public HostMemberOp(String tokenCode,String clientIp,StringHash parameters,MessageListener listener)
  {
      super(tokenCode,clientIp,parameters,listener);
  }

 protected int _getRight()
 {
    int right=0;
    // Always yields 0xff (255); starting from zero and ORing adds nothing beyond that constant.
    right |= 0xff ;
    return right;
 }

  protected StringHash checkInfo(StringHash originInfo,StringHash checkInfo,boolean isAdd)
  {
      // Adds no checks of its own; like getObjectCondition, it returns the base class's result
      // unchanged.
      checkInfo = super.checkInfo(originInfo,checkInfo,isAdd);
      return checkInfo;
 }

  public Condition getObjectCondition(TObject tobject,StringHash para)
  {
      Condition condition= super.getObjectCondition(tobject, para);
            return condition;
  }

  public ObjectStructure getStructure(StringHash info)
  {
      return getHostMember(info);
  }

  public HostMember getHostMember(StringHash info)
  {
      // A null hash gives null rather than an empty HostMember.
      if( info!=null )
          return new HostMember(info);
      else return null;
  }

   public String getObjectName() {  return HostMember.OBJECT;  }
}
