package com.cybefen.flow;

import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.util.StringHash;

/**
 * As setPath in recommended actions, set missive path
 *
 */
public class SetPathAction implements StepAction
{
	@Override
	public boolean action(Host host,FlowMissive m,StringHash info)
	{
		//Basic check
		if(host==null||m==null||info==null)
			return false;
		boolean flag=false;
		//Get missive_path parameter
		String path=info.get("missive_path");
		// Without missive_path nothing is written and false is returned, which stops the remaining
		// actions in FlowStep.action.
		if(path!=null)
		{
			//Get missive object
			TObject tobject=host.getObject("FlowMissive");
			if(tobject!=null)
			{
				// A new hash is used so that only missive_path is written, not the other action
				// parameters.
				info=new StringHash();
				info.put("missive_path",path);
				//Update missive path
				flag=host.setInfo(tobject,m.getId(),info);
			}
		}
		return flag;
	}
}
