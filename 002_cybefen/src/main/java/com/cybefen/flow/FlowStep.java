/*
 * Maps one stored FlowStep record of a document flow onto typed fields and adds the step's
 * behaviour. setInfo parses the record's string map into fields, and getInfo writes them back. The
 * owning flow and group are fetched lazily and cached. Neighbouring steps are found by changing
 * the numeric tail of step_code, whose width comes from the code's auto-value settings. action
 * runs the StepAction classes named in the step's action list, and access rights come only from
 * the owning flow.
 */
package com.cybefen.flow;

import com.cybefen.group.Group;

import net.tekinfo.database.Condition;
import net.tekinfo.object.AutoValue;
import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class FlowStep extends ObjectStructure
{
	public final static String OBJECT="FlowStep";
	public final static String FIELD_ID="step_id";
	public final static String FIELD_CODE="step_code";
	public final static String FIELD_NAME="step_name";
	public final static String FIELD_FLOW="step_flow";
	public final static String FIELD_GROUP="step_group";
	public final static String FIELD_HOUR="step_hour";
	public final static String FIELD_ACTION="step_action";
	public final static String FIELD_REMARK="step_remark";
	public final static String ACTION_TYPE_RECOMMENDED="recommended";
	public final static String ACTION_TYPE_ANTI="anti";
	/**
	 * Starts with ACTION_TYPE_RECOMMENDED, so action(host,m,paras,"recommended") selects this
	 * entry when it appears in step_action.
	 */
	public final static String ACTION_SETPATH="recommended_setPath";
	
	long flowId;
	long groupId;
	int hour;
	String action;
	String remark;
	
	//End variables
	Group group;
	/**
	 * This field and group are filled lazily by getFlow and getGroup and are not cleared by
	 * setFlowId or setGroupId, so after an id change the object loaded earlier is still returned.
	 */
	DocFlow flow;
	
	//Constructors
	public FlowStep(StringHash info)
	{
		super(info);
	}
	
	//Other methods
	@Override
	public void setInfo(StringHash info)
	{
		super.setInfo(info);
		if(info!=null)
		{
			setFlowId(DataUtility.StringToLong(info.get(FIELD_FLOW)));
			setGroupId(DataUtility.StringToLong(info.get(FIELD_GROUP)));
			setHour(DataUtility.StringToInt(info.get(FIELD_HOUR)));
			setRemark(info.get(FIELD_REMARK));
			setAction(info.get(FIELD_ACTION));
		}
	}
	
	@Override
	public StringHash getInfo()
	{
		StringHash info=super.getInfo();
		if(info!=null)
		{
			info.put(FIELD_FLOW,getFlowId());
			info.put(FIELD_GROUP,getGroupId());
			info.put(FIELD_HOUR,getHour());
			info.put(FIELD_REMARK,getRemark());
			info.put(FIELD_ACTION,getAction());
		}
		return info;
	}
	
	protected int _getRight(Host host,User user)
	{
		// Stays 0 when the flow cannot be loaded; otherwise the flow's right for the host is used,
		// and user is not consulted.
		int right=0;
		
		DocFlow flow=getFlow(host);
		if(flow!=null)
			right=flow.getRight(host);
		
		return right;
	}

	public long getFlowId()
	{
		return flowId;
	}

	public void setFlowId(long flowId)
	{
		this.flowId=flowId;
	}

	public long getGroupId()
	{
		return groupId;
	}

	public void setGroupId(long groupId)
	{
		this.groupId=groupId;
	}

	public int getHour()
	{
		return hour;
	}

	public void setHour(int hour)
	{
		this.hour=hour;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action=action;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark=remark;
	}

	public Group getGroup(Host host)
	{
		if(group==null)
			group=Group.GetGroup(host,getGroupId());

		return group;
	}

	public DocFlow getFlow(Host host)
	{
		if(flow==null)
			flow=DocFlow.GetFlow(host,getFlowId());

		return flow;
	}
	
	/**
	 * Get step before current FlowStep
	 * @param host Pointer to host
	 * @return FlowStep instance or null
	 */
	public FlowStep getPrevStep(Host host)
	{
		return getStep(host,false);
	}
	
	/**
	 * Get step after current FlowStep
	 * @param host Pointer to host
	 * @return FlowStep instance or null
	 */
	public FlowStep getNextStep(Host host)
	{
		return getStep(host,true);
	}
	
	/**
	 * Get previous/next step of current FlowStep
	 * @param host Pointer to host
	 * @param next Next step if true, else previous
	 * @return FlowStep instance or null
	 */
	private FlowStep getStep(Host host,boolean next)
	{
		if(host==null)
			return null;
		String code=getCode();
		if(code==null)
			return null;
		//Get step object
		TObject tobject=host.getObject(FlowStep.OBJECT);
		if(tobject==null)
			return null;
		//Get step_code's autovalue
		AutoValue aval=tobject.getAutoValue(FlowStep.FIELD_CODE);
		if(aval==null)
			return null;
		//Get autovalue's digit
		int digit=aval.getDigit();
		if(digit<=0)
			return null;
		//Code must be at least digit characters long
		if(code.length()<digit)
			return null;
		// Splits the code into a prefix and a numeric tail that is digit characters wide. With
		// digit 3, "F01002" gives headCode "F01" and curCode "002", so the next step is searched
		// as "F01003" and the previous one as "F01001".
		String headCode=code.substring(0,code.length()-digit);
		String curCode=code.substring(headCode.length());
		int i=DataUtility.StringToInt(curCode);
		if(next)
			i+=1;
		else
			i-=1;
		// Stepping back from tail 1 gives 0, so the first step has no previous step.
		if(i<=0)
			return null;
		String nextCode=i+"";
		Condition con=new Condition();
		StringBuilder sb=new StringBuilder();
		sb.append(headCode);
		// Left-pads the new number with zeros to digit characters; if the number is already
		// longer, such as 1000 for digit 3, no zeros are added and the searched code is one
		// character longer.
		for(i=digit-nextCode.length();i>0;i--)
			sb.append("0");
		sb.append(nextCode);
		con.add(FlowStep.FIELD_CODE,sb.toString());
		// Only the first non-null record among at most 20 matches is turned into a FlowStep.
		con.setCount(20);
		Object[] objs=host.search(tobject,con);
		if(objs!=null&&objs.length>0)
		{
			for(Object o: objs)
			{
				if(o!=null)
					return new FlowStep((StringHash)o);
			}
		}
		return null;
	}
	
	/**
	 * Action on step
	 * @param host Pointer to host
	 * @param m Pointer to FlowMissive instance
	 * @param actParas Pointer to action parameter
	 * @param type Action type
	 * @return true on success, else false
	 */
	public boolean action(Host host,FlowMissive m,StringHash actParas,String type)
	{
		if(host==null)
			return false;
		TObject tobject=host.getObject(FlowStep.OBJECT);
		//Can not get step object
		if(tobject==null)
		{
			StringBuilder sb=new StringBuilder();
			sb.append(FlowStep.OBJECT).append(":");
			sb.append(host.getLocaleObjectString(FlowStep.OBJECT,"message.error.objectNotFound"));
			host.foregroundMessage(sb.toString());
			return false;
		}
		// Starts true, so an empty action list, or one with no entry matching type, counts as
		// success.
		boolean flag=true;
		//Split actions
		String[] acts=DataUtility.StringToArray(getAction(),";");
		if(acts!=null&&acts.length>0)
		{
			int len=acts.length;
			// The loop stops at the first StepAction that returns false, so later matching entries
			// are skipped and false is returned.
			for(int i=0;flag&&i<len;i++)
			{
				// Matching is by prefix: an entry runs when its text begins with type, and it is
				// looked up as a command of the FlowStep object whose class name is instantiated.
				if(acts[i]!=null&&acts[i].startsWith(type))
				{
					Command cmd=tobject.getCommand(acts[i]);
					if(cmd!=null)
					{
						String clsName=cmd.getClassName();
						if(clsName!=null&&!clsName.isEmpty())
						{
							Object obj=host.makeInstance(clsName);
							// Entries whose command, class name or instance is missing, or whose
							// class is not a StepAction, are skipped without changing the result.
							if(obj!=null&&obj instanceof StepAction)
								flag=((StepAction)obj).action(host,m,actParas);
						}
					}
				}
			}
		}
		return flag;
	}
	
	public static FlowStep GetStep(Host host,long id)
	{
		FlowStep s=null;
		// Returns null unless the host is alive, the id is non-zero and a record is found.
		if(host!=null&&host.isAlive()&&id!=0)
		{
			TObject tobject=host.getObject(FlowStep.OBJECT);
			if(tobject!=null)
			{
				StringHash para=host.getInfo(tobject,id);
				if(para!=null)
					s=new FlowStep(para);
			}
		}
		return s;
	}

	@Override
	public String getObjectName()
	{
		return OBJECT;
	}
}
