/*
 * Finds, for the user of the current operation, the Organization that user owns and the Expert
 * record tied to their user id, each by a one-row search on the host, and answers whether a given
 * id is theirs. Results are cached in fields on this instance, and the is... checks all go through
 * the two getters, so the first call of either pair runs the query.
 */
package com.cybefen.object;

import com.cybefen.expert.Expert;
import com.cybefen.organization.Organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

public abstract class ExtObjectOp extends ObjectOp {
	/**
	 * Set only when a search finds a row, so while it stays null every call of getMyOrganization
	 * searches again.
	 */
	private Organization myOrg;
	private Expert expert;

	public ExtObjectOp(Host host) {
		super(host);
	}

	public ExtObjectOp(String tokenCode, String clientIp,
			MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}

	public ExtObjectOp(String tokenCode, String clientIp,
			StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	protected Organization getMyOrganization() {
		if (this.myOrg != null) return this.myOrg;
		
		User user = this.getUser();
		// Manager-role users and users that are not normal users on the host never get an
		// organization, so null is returned for them.
		if (user != null && user.isNormalUser(this.getHost()) && !user.isManagerRole()) {
			TObject tobject = this.getHost().getObject("Organization");
			if (tobject == null) return this.myOrg;
			
			Condition condition = new Condition();
			condition.add("organization_owner", user.getId());
			condition.add("organization_status", -1L, 10);
			condition.setCount(1);
			Object[] obs = this.getHost().search(tobject, condition);
			if(obs!=null && obs.length>0 && obs[0] != null)this.myOrg = new Organization((StringHash) obs[0]);
		}
		return this.myOrg;
	}

	public boolean isOrganizationUser() {
		if (this.getMyOrganization() != null) return true;
		return false;
	}

	protected boolean isMyOrganization(long organizationId) {
		// Id 0 counts as no organization and never matches, even when the user owns one.
		if (organizationId == 0l) return false;
		
		Organization org = this.getMyOrganization();
		if (org != null && org.getId() == organizationId) return true;
		return false;
	}
	/**
	 * Works like getMyOrganization, but matches expert_user against the user id and caches the
	 * Expert in its own field.
	 */
	protected Expert getMyExpert() {
		if (this.expert != null) return this.expert;
		
		User user = this.getUser();
		if (user != null && user.isNormalUser(this.getHost()) && !user.isManagerRole()) {
			TObject tobject = this.getHost().getObject("Expert");
			if (tobject == null) return this.expert;
			
			Condition condition = new Condition();
			condition.add("expert_user", user.getId());
			condition.add("expert_status", -1L, 10);
			condition.setCount(1);
			Object[] obs = this.getHost().search(tobject, condition);
			if(obs!=null && obs.length>0 && obs[0] != null)this.expert = new Expert((StringHash) obs[0]);
		}
		return this.expert;
	}

	public boolean isExpertUser() {
		if (this.getMyExpert() != null) return true;
		return false;
	}

	protected boolean isMyExpert(long expertId) {
		if (expertId == 0l) return false;
		
		Expert expert = this.getMyExpert();
		if (expert != null && expert.getId() == expertId) return true;
		return false;
	}
}
