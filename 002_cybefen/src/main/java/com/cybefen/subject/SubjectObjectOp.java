/*
 * Base for operations on objects tied to a subject: the subject id comes from request parameters
 * or the current object info, and the Subject, its Group and the caller's Member are loaded lazily
 * and cached until setObjectId or setObjectInfo resets them. Searches and new-object defaults are
 * narrowed to that subject through the field name each subclass returns from getSubjectField, and
 * rights come from the loaded subject.
 */
package com.cybefen.subject;

import com.cybefen.group.Group;
import com.cybefen.group.Member;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public abstract class SubjectObjectOp extends ObjectOp {
	public SubjectObjectOp(Host host) {
		super(host);
	}

	public SubjectObjectOp(String token, String remoteAddr, StringHash parameter, MessageListener messageListener) {
		super(token, remoteAddr, parameter, messageListener);
	}

	@Override
	public void setObjectId(long id) {
		super.setObjectId(id);

		// The cached subject data may belong to the previous object, so all four caches are
		// cleared.
		subjectId = 0;
		subject = null;
		group = null;
		member = null;
	}

	@Override
	public void setObjectInfo(StringHash objectInfo) {
		super.setObjectInfo(objectInfo);

		subjectId = 0;
		subject = null;
		group = null;
		member = null;
	}

	@Override
	public StringHash getInitInfo() {
		// New objects get the current subject id under the subclass's field, unless that name is
		// null or empty.
		StringHash initInfo = super.getInitInfo();
		if (initInfo != null) {
			String subjectField = getSubjectField();
			if (subjectField != null && !subjectField.isEmpty())
				initInfo.put(subjectField, getSubjectId());
		}
		return initInfo;
	}

	/**
	 * No loadable subject means no rights (0).
	 */
	protected int _getRight() {
		int right = 0;
		Subject subject = getSubject();
		if (subject != null)
			right = subject.getRight(getHost());
		return right;
	}

	@Override
	protected Condition getCondition(TObject object, StringHash parameter) {
		Condition condition = super.getCondition(object, parameter);
		// Add condition for subject.
		String subjectField = getSubjectField();
		// Without a field name or a known subject id the superclass condition is returned as is,
		// possibly null.
		if (subjectField != null && !subjectField.isEmpty() && getSubjectId() != 0) {
			if (condition == null)
				condition = new Condition();
			condition.add(subjectField, getSubjectId());
		}
		return condition;
	}

	public long getSubjectId() {
		// Lookup order is the subclass field parameter, then subject_id, then the object info; 0
		// means not found and the lookup repeats on the next call.
		if (subjectId == 0) {
			subjectId = DataUtility.StringToLong(getParameterValue(getSubjectField()));
			if (subjectId == 0) // For default subject id
				subjectId = DataUtility.StringToLong(getParameterValue(Subject.FIELD_ID));
			// Get subject id from object info.
			if (subjectId == 0) {
				StringHash objectInfo = getObjectInfo();
				if (objectInfo != null)
					subjectId = DataUtility.StringToLong(objectInfo.get(getSubjectField()));
			}
		}
		return subjectId;
	}

	public Subject getSubject() {
		if (subject == null)
			subject = Subject.GetSubject(getHost(), getSubjectId());
		return subject;
	}

	public Group getGroup() {
		if (group == null) {
			Subject subject = getSubject();
			if (subject != null)
				group = Group.GetGroup(getHost(), subject.getGroupId());
		}
		return group;
	}

	public Member getMember() {
		if (member == null) {
			User user = getUser();
			// Only normal users get a Member; other callers keep null.
			if (user != null && user.isNormalUser(getHost())) {
				Subject subject = getSubject();
				if (subject != null)
					member = Member.GetMember(getHost(), user.getId(), subject.getGroupId());
			}
		}
		return member;
	}

	/**
	 * 获取话题字段
	 * 
	 * @return
	 */
	protected abstract String getSubjectField();

	// Subject
	protected long subjectId;
	protected Subject subject;
	// Member
	Group group;
	Member member;

}
