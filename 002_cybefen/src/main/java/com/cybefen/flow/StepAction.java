package com.cybefen.flow;

import net.tekinfo.system.Host;
import net.tekinfo.util.StringHash;

/**
 * Recommended actions of FlowStep
 *
 */
public interface StepAction
{
	/**
	 * Rule based action
	 * @param host Pointer to host
	 * @param m Pointer to FlowMissive instance
	 * @param actParas Pointer to action parameters
	 * @return true on success, else false
	 */
	public boolean action(Host host,FlowMissive m,StringHash actParas);
}
