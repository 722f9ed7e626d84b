/*
 * Gives structure subclasses the same owned-Organization and Expert lookups as the operation
 * classes, but the host and user are passed in on each call. Each getter caches its result
 * together with the user it was found for, and reuses it only while the same User object is passed
 * again.
 */
package com.cybefen.object;

import com.cybefen.expert.Expert;
import com.cybefen.organization.Organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

public abstract class ExtObjectStructure extends ObjectStructure {
	private Organization myOrg;
	private User myOrgUser;
	private Expert expert;
	private User expertUser;

	public ExtObjectStructure() {
		super();
	}

	public ExtObjectStructure(StringHash info) {
		super(info);
	}

	protected Organization getMyOrganization(Host host, User user) {
		// The cache is used only for the very same User reference and a non-null result; a
		// different user, a null user or an earlier miss clears the field and searches again.
		if (this.myOrg != null && user != null && user == this.myOrgUser) return this.myOrg;
		this.myOrg = null;
		this.myOrgUser = user;

		// With a null host or user, or a manager or non-normal user, nothing is searched and null
		// is returned, yet myOrgUser still records the caller.
		if (host != null && user != null && user.isNormalUser(host) && !user.isManagerRole()) {
			TObject tobject = host.getObject("Organization");
			if (tobject == null) return this.myOrg;
			
			Condition condition = new Condition();
			condition.add("organization_owner", user.getId());
			condition.add("organization_status", -1L, 10);
			condition.setCount(1);
			Object[] obs = host.search(tobject, condition);
			if(obs!=null && obs.length>0 && obs[0] != null)this.myOrg = new Organization((StringHash) obs[0]);
		}
		return this.myOrg;
	}

	protected boolean isMyOrganization(Host host, User user, long organizationId) {
		// Id 0 never matches.
		if (organizationId == 0l) return false;
		
		Organization org = this.getMyOrganization(host, user);
		if (org != null && org.getId() == organizationId) return true;
		return false;
	}
	protected Expert getMyExpert(Host host, User user) {
		// Same reuse rule as getMyOrganization, kept in separate fields so that one lookup never
		// clears the other's cache.
		if (this.expert != null && user != null && user == this.expertUser) return this.expert;
		this.expert = null;
		this.expertUser = user;

		if (host != null && user != null && user.isNormalUser(host) && !user.isManagerRole()) {
			TObject tobject = host.getObject("Expert");
			if (tobject == null) return this.expert;
			
			Condition condition = new Condition();
			condition.add("expert_user", user.getId());
			condition.add("expert_status", -1L, 10);
			condition.setCount(1);
			Object[] obs = host.search(tobject, condition);
			if(obs!=null && obs.length>0 && obs[0] != null)this.expert = new Expert((StringHash) obs[0]);
		}
		return this.expert;
	}

	protected boolean isMyExpert(Host host, User user, long expertId) {
		if (expertId == 0l) return false;
		
		Expert expert = this.getMyExpert(host, user);
		if (expert != null && expert.getId() == expertId) return true;
		return false;
	}
}
