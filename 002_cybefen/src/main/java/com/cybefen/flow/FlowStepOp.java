package com.cybefen.flow;

import net.tekinfo.object.AutoValue;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * The operator of FlowStep object<br>
 * Parameter list:<br>
 * <ul>
 * <li>flow_id</li>
 * </ul>
 *
 */
public class FlowStepOp extends ObjectOp
{
	//Flow id
	long flowId;
	//Flow's object
	DocFlow flow;

	public FlowStepOp(Host host)
	{
		super(host);
	}

	public FlowStepOp(String token,String clientIp,MessageListener listener)
	{
		super(token,clientIp,listener);
	}

	public FlowStepOp(String token,String clientIp,StringHash para,MessageListener listener)
	{
		super(token,clientIp,para,listener);
	}

	/**
	 * Rights come from the flow named by the flow_id or step_flow parameter. Without a flow the
	 * right is 0.
	 */
	protected int _getRight()
	{
		int right=0;
		DocFlow f=getFlow();
		if(f!=null)
			right=f.getRight(getHost());
		return right;
	}

	@Override
	public StringHash getInitInfo()
	{
		StringHash info=super.getInitInfo();
		//Get targeted flow
		DocFlow f=getFlow();
		if(f!=null)
		{
			//Set default step code
			AutoValue aval=getObject().getAutoValue(FlowStep.FIELD_CODE);
			if(aval!=null)
			{
				//Get max sub-value
				String max=getHost().getMaxValue(getObject(),FlowStep.FIELD_CODE,f.getCode());
				String tmp=aval.getNext(f.getCode(),max);
				if(tmp!=null&&tmp.length()>0)
					info.put(FlowStep.FIELD_CODE,tmp);
			}
		}
		return info;
	}

	@Override
	public long addInfo(StringHash info)
	{
		long id=super.addInfo(info);
		// The step code is checked only after a successful add or update, so a failed save never
		// changes the flow owner.
		if(id!=0)
			checkStepCode();
		return id;
	}

	@Override
	public boolean setInfo(StringHash info)
	{
		boolean flag=super.setInfo(info);
		if(flag)
		{
			checkStepCode();
		}
		return flag;
	}
	
	private void checkStepCode()
	{
		//Get info of current step
		StringHash info=getObjectInfo();
		if(info!=null)
		{
			FlowStep step=new FlowStep(info);
			//Get step code
			String code=step.getCode();
			int digit=0;
			//Get step_code's autovalue to get digit value
			AutoValue aval=getObject().getAutoValue(FlowStep.FIELD_CODE);
			if(aval!=null)
				digit=aval.getDigit();
			if(code!=null&&!code.isEmpty())
			{
				// A code shorter than digit, or a digit of 0, never counts as a first step, and
				// the owner stays unchanged.
				if(digit>0&&code.length()>=digit)
				{
					/**
					 * When the last digit characters of step_code
					 * give number 1, current step is the first
					 * step in the flow, and the owner of this flow
					 * is set to the group of current step
					 */
					int start=code.length()-digit;
					int id=DataUtility.StringToInt(code.substring(start));
					if(id==1)
					{
						//Set up flow owner
						setFlowOwner(step);
					}
				}
			}
		}
	}
	
	private boolean setFlowOwner(FlowStep s)
	{
		TObject tobject=getHost().getObject("DocFlow");
		if(tobject==null)
		{
			StringBuilder sb=new StringBuilder();
			sb.append("DocFlow").append(":");
			sb.append(getLocaleObjectString("message.error.objectNotFound"));
			foregroundMessage(sb.toString());
			return false;
		}
		StringHash para=new StringHash();
		//Set flow_owner
		para.put("flow_owner",s.getGroupId());
		// Only flow_owner is put in the update.
		return getHost().setInfo(tobject,s.getFlowId(),para);
	}
	
	@Override
	public String getObjectName()
	{
		return FlowStep.OBJECT;
	}
	
	@Override
	public ObjectStructure getStructure(StringHash info)
	{
		return getFlowStep(info);
	}
	
	public FlowStep getFlowStep(StringHash info)
	{
		if(info!=null)
			return new FlowStep(info);
		return null;
	}
	
	/**
	 * Reads flow_id first and falls back to step_flow. A found id is cached, while 0 is looked up
	 * again on each call.
	 */
	public long getFlowId()
	{
		if(flowId==0)
		{
			flowId=DataUtility.StringToLong(getParameterValue("flow_id"));
			if(flowId==0)
				flowId=DataUtility.StringToLong(getParameterValue(FlowStep.FIELD_FLOW));
		}
		return flowId;
	}
	
	public DocFlow getFlow()
	{
		if(flow==null)
		{
			long id=getFlowId();
			if(id!=0)
				flow=DocFlow.GetFlow(getHost(),id);
		}
		return flow;
	}
}
