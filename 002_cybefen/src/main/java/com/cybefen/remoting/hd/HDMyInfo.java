/*
 * Extends the user info kept by MyInfo with an organization id, an organization type and an expert
 * id. initial fills them for users without the manager role from the first matching Organization
 * and Expert rows. setInfo and toJSON move the same three values into and out of JSON under the
 * my_org, my_orgType and my_expert keys.
 */
package com.cybefen.remoting.hd;

import com.cybefen.expert.Expert;

import net.sf.json.JSONObject;
import net.tekinfo.database.Condition;
import net.tekinfo.object.TObject;
import net.tekinfo.remoting.MyInfo;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class HDMyInfo extends MyInfo {
	public static final String JSON_MY_ORG		= "my_org";
	public static final String JSON_MY_ORGTYPE	= "my_orgType";
	public static final String JSON_MY_EXPERT	= "my_expert";
	/**
	 * Zero stands for no organization or expert found or supplied; a fresh instance starts at 0
	 * and setInfo writes 0 for absent keys.
	 */
	private long orgId;
	private int orgType;
	private long expertId;
	
	public void initial(Host host) {
		super.initial(host);
		
		if (host != null) {
			User user = host.getUser();
			// Manager-role users skip both lookups, so their three values stay as they were.
			if (user != null && user.isManagerRole() == false) {
				// set information
				setOrganization(host, user);
				setExpert(host, user);
			}
		}
	}
	
	private void setOrganization(Host host, User user) {
		TObject obj = host.getObject("Organization");
		// Without an Organization object on the host the values are left unchanged.
		if (obj == null) return;
		
		Condition condd = new Condition();
		condd.add("organization_owner", user.getId());
		condd.add("organization_status", -1L, 10);
		// Only one row is fetched; if the user owns several organizations, which one is returned
		// depends on the search order.
		condd.setCount(1);
		Object[] orgs = host.search(obj, condd);
		if (orgs != null && orgs.length > 0 && orgs[0] != null) {
			StringHash org = (StringHash)orgs[0];
			// Column values arrive as strings and are converted through DataUtility.
			setOrganizationId(DataUtility.StringToLong(org.get("organization_id")));
			setOrganizationType(DataUtility.StringToInt(org.get("organization_type")));
		}
	}
	
	private void setExpert(Host host, User user) {
		TObject obj = host.getObject("Expert");
		if (obj == null) return;
		
		Condition condd = new Condition();
		condd.add("expert_user", user.getId());
		condd.add("expert_status", -1L, 10);
		condd.setCount(1);
		Object[] orgs = host.search(obj, condd);
		if (orgs != null && orgs.length > 0 && orgs[0] != null) {
			// Unlike the organization lookup, the id comes from an Expert wrapper built around the
			// row rather than from a named column.
			Expert expert = new Expert((StringHash)orgs[0]);
			setExpertId(expert.getId());
		}
	}

	public void setOrganizationId(long org) {
		this.orgId = org;
	}
	public long getOrganizationId() {
		return orgId;
	}
	public void setOrganizationType(int type) {
		this.orgType = type;
	}
	
	public int getOrganizationType() {
		return orgType;
	}
	
	public void setExpertId(long expert) {
		this.expertId = expert;
	}
	
	public long getExpertId() {
		return expertId;
	}

	public void setInfo(JSONObject info) {
		super.setInfo(info);
		if (info != null) {
			// A missing key resets the value to 0 instead of keeping the previous one.
			if (info.containsKey(JSON_MY_ORG)) setOrganizationId(info.getLong(JSON_MY_ORG));
			else setOrganizationId(0);
			if (info.containsKey(JSON_MY_ORGTYPE)) setOrganizationType(info.getInt(JSON_MY_ORGTYPE));
			else setOrganizationType(0);
			if (info.containsKey(JSON_MY_EXPERT)) setExpertId(info.getLong(JSON_MY_EXPERT));
			else setExpertId(0);
		}
	}
	
	public JSONObject toJSON(boolean retrieveRest) {
		JSONObject info = super.toJSON(retrieveRest);
		if (info != null) {
			// Values are written as decimal strings, e.g. an organization id of 42 becomes "42".
			info.element(JSON_MY_ORG, getOrganizationId() + "");
			info.element(JSON_MY_ORGTYPE, getOrganizationType() + "");
			info.element(JSON_MY_EXPERT, getExpertId() + "");
		}
		return info;
	}
}
