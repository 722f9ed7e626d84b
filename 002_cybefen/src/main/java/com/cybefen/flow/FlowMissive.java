/*
 * Models a flow missive record that moves a subject through a chain of flow steps. The state is
 * loaded from and written back to a StringHash, and setters clear the cached Group, Member,
 * Subject, FlowStep and User lookups. next and prev run the current FlowStep's action and then
 * move the missive to the adjacent step. When no next step exists, store ends the flow by copying
 * the subject, its documents and its replies into a new subject in the store group. _getRight
 * turns the current user's memberships in the owner, store and current groups into a bit mask.
 */
package com.cybefen.flow;

import com.cybefen.group.Group;
import com.cybefen.group.Member;
import com.cybefen.subject.Document;
import com.cybefen.subject.Reply;
import com.cybefen.subject.Subject;
import com.cybefen.subject.SubjectOp;

import net.tekinfo.database.Condition;
import net.tekinfo.http.HttpUtility;
import net.tekinfo.object.AutoValue;
import net.tekinfo.object.BlobRecord;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

import java.util.Arrays;

/**
 *	FlowMissive:	流程文书
 */

public class FlowMissive extends ObjectStructure {

	public static final String OBJECT = "FlowMissive";

	public static final String FIELD_ID = "missive_id";
	public static final String FIELD_CODE = "missive_code";
	public static final String FIELD_NAME = "missive_name";
	public static final String FIELD_STEP = "missive_step";
	public static final String FIELD_SUBJECT = "missive_subject";
	public static final String FIELD_OWNER = "missive_owner";
	public static final String FIELD_DANWEI = "missive_danwei";
	public static final String FIELD_NIGAOREN = "missive_nigaoren";
	public static final String FIELD_CURRENT = "missive_current";
	/*
	 * ids of the users allowed to act at the current step; empty means every member of the current group
	 */
	public static final String FIELD_CURRENT_USERS = "missive_current_users";
	public static final String FIELD_CURRENT_NAME = "missive_current_name";
	public static final String FIELD_TIME = "missive_time";
	public static final String FIELD_STORE = "missive_store";
	public static final String FIELD_USER = "missive_user";
	public static final String FIELD_PATH = "missive_path";
	public static final String FIELD_TYPE = "missive_type";
	public static final int TYPE_REPORT = 128;
	public static final int TYPE_YEWU = 129;
	public static final int TYPE_BUJIGUAN = 144;
	public static final int TYPE_DANWEI = 145;

	public static final String FIELD_TAGS = "missive_tags";
	public static final String FIELD_SPEED = "missive_speed";
	public static final String FIELD_SECRET = "missive_secret";
	public static final String FIELD_YEAR = "missive_year";

	/**
	 * Each id field pairs with a lazily loaded object; the id's setter nulls the object so the
	 * next getter fetches it again.
	 */
	long stepId; // FlowStep
	FlowStep step;

	long subjectId; // Subject
	Subject subject;

	long ownerId; // Group, owner group
	Group owner;
	private Member ownerMember;

	long currentId; // Group, current flow position
	Group current;
	private Member currentMember;
	
	String currentUsers;
	private String currentName;

	long time;

	long storeId; // Group, store place
	Group store;
	private Member storeMember;

	long userId; // user who create
	User user;

	String path;

	int type;

	String tags;

	int speed;

	int secret;

	String year;
	String danwei;
	String nigaoren;

	public FlowMissive(StringHash info) {
		super(info);
	}

	@Override
	public void setInfo(StringHash info) {
		// Each setter goes through the id setters, so loading new info also drops every cached
		// lookup tied to an id. Numbers that are missing or cannot be parsed become whatever
		// DataUtility returns for them.
		super.setInfo(info);
		if (info != null) {
			setStepId(DataUtility.StringToLong(info.get(FIELD_STEP)));
			setSubjectId(DataUtility.StringToLong(info.get(FIELD_SUBJECT)));
			setOwnerGroupId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
			setDanwei(info.get(FIELD_DANWEI));
			setNigaoren(info.get(FIELD_NIGAOREN));
			setCurrentId(DataUtility.StringToLong(info.get(FIELD_CURRENT)));
			setCurrentUsers(info.get(FIELD_CURRENT_USERS));
			setCurrentName(info.get(FIELD_CURRENT_NAME));
			setTime(DataUtility.StringToLong(info.get(FIELD_TIME)));
			setStoreId(DataUtility.StringToLong(info.get(FIELD_STORE)));
			setUserId(DataUtility.StringToLong(info.get(FIELD_USER)));
			setPath(info.get(FIELD_PATH));
			setType(DataUtility.StringToInt(info.get(FIELD_TYPE)));
			setTags(info.get(FIELD_TAGS));
			setSpeed(DataUtility.StringToInt(info.get(FIELD_SPEED)));
			setSecret(DataUtility.StringToInt(info.get(FIELD_SECRET)));
			setYear(info.get(FIELD_YEAR));
		}
	}

	@Override
	public StringHash getInfo() {
		// The base class builds the map first; when it returns null, no missive fields are added
		// and null is returned.
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_STEP, getStepId());
			info.put(FIELD_SUBJECT, getSubjectId());
			info.put(FIELD_OWNER, getOwnerGroupId());
			info.put(FIELD_DANWEI, getDanwei());
			info.put(FIELD_NIGAOREN, getNigaoren());
			info.put(FIELD_CURRENT, getCurrentId());
			info.put(FIELD_CURRENT_USERS, getCurrentUsers());
			info.put(FIELD_CURRENT_NAME, getCurrentName());
			info.put(FIELD_TIME, getTime());
			info.put(FIELD_STORE, getStoreId());
			info.put(FIELD_USER, getUserId());
			info.put(FIELD_PATH, getPath());
			info.put(FIELD_TYPE, getType());
			info.put(FIELD_TAGS, getTags());
			info.put(FIELD_SPEED, getSpeed());
			info.put(FIELD_SECRET, getSecret());
			info.put(FIELD_YEAR, getYear());
		}
		return info;
	}

	/**
	 * Rights are ORed together from three independent checks, so a user in several roles gets the
	 * union. For example, a user who belongs to both the owner and store groups while the missive
	 * is in flow gets 0x1f | 0x9f = 0x9f. A user who is not a normal user gets 0.
	 */
	protected int _getRight(Host host, User user) {
		int right = 0;
		if (user != null && user.isNormalUser(host)) {
			// owner right
			Member member = getOwnerMember(host);
			if (member != null && member.isNormalMember()) {
				// Owner members get 3, plus 0x1c while a current group is set, giving 0x1f in flow
				// and 0x03 after it.
				right |= 3;
				if (getCurrentId() != 0) {
					right |= 0x1c;
				}
			}
			// store user right
			member = getStoreMember(host);
			if (member != null && member.isNormalMember()) {
				// Store members get 0x8f once the flow has ended (current 0) and 0x9f while it is
				// in flow.
				right |= 3;
				if (getCurrentId() == 0) {
					right |= 0x8c;
				} else {
					right |= 0x9c;
				}
			}
			// current user right
			member = getCurrentMember(host);
			if (member != null && member.isNormalMember()) {
				boolean isCurrent = false;
				// check user Id
				String userIds = getCurrentUsers();
				// The list is split on runs of non-digits, so "12, 34;56" gives 12, 34 and 56. A
				// leading separator yields an empty first token, which never matches a user id. An
				// empty or null list lets every normal member of the current group act.
				if (userIds != null && !userIds.isEmpty()) {
					if (Arrays.asList(userIds.split("\\D+")).contains("" + user.getId()))
						isCurrent = true;
				} else {
					isCurrent = true;
				}
				if (isCurrent) {
					// Current-step users get only the 3 bits, unlike owner and store members.
					right |= 3;
				}
			}

		}
		return right;
	}

	/**
	 * Returns false only when there is no step or the step's "recommended" action fails. After a
	 * successful action, true is returned even when storing the missive fails. The failure is
	 * reported only through the foreground message.
	 */
	public boolean next(Host host, StringHash params) {
		FlowStep step = getStep(host);
		if (step == null)
			return false;
		boolean result = false;
		result = step.action(host, this, params, "recommended");
		if (result) {
			FlowStep nextStep = step.getNextStep(host);
			if (nextStep != null) {
				// Moves to the next step and resets the step time and the allowed-user list.
				update(host, nextStep);
			} else {
				// store
				update(host, null);
				boolean success = store(host);
				if (success) {
					StringBuilder sb = new StringBuilder();
					sb.append(host.getLocaleObjectString(OBJECT, "message.store.to"));
					sb.append(":");
					Group g = getStore(host);
					if (g != null)
						sb.append(g.getName());
					else
						sb.append(getStoreId());
					host.foregroundMessage(sb.toString());
				} else {
					String s = host.getLocaleObjectString(OBJECT, "message.store.error");
					host.foregroundMessage(s);
				}

			}
			result = true;
		}
		return result;
	}

	/**
	 * Runs the step's "anti" action. When it succeeds but the step has no previous step, the
	 * missive stays where it is and true is still returned.
	 */
	public boolean prev(Host host, StringHash params) {
		boolean result = false;
		FlowStep step = getStep(host);
		if (step != null) {
			result = step.action(host, this, params, "anti");
			FlowStep prevStep = result ? step.getPrevStep(host) : null;
			if (prevStep != null) {
				update(host, prevStep);
			}
		}
		return result;
	}

	/**
	 * A null step means the flow has ended, so step, current group and time are all written as 0.
	 * In both cases the allowed-user list is emptied, so the next position starts open to its
	 * whole group.
	 */
	private void update(Host host, FlowStep nextStep) {
		TObject tObject = host.getObject("FlowMissive");
		if (tObject == null)
			return;
		StringHash info = new StringHash();
		if (nextStep != null) {
			info.put(FlowMissive.FIELD_STEP, nextStep.getId());
			info.put(FlowMissive.FIELD_CURRENT, nextStep.getGroupId());
			info.put(FlowMissive.FIELD_TIME, host.currentTimeMillis());
		} else {
			info.put(FlowMissive.FIELD_STEP, 0L);
			info.put(FlowMissive.FIELD_CURRENT, 0L);
			info.put(FlowMissive.FIELD_TIME, 0L);
		}
		info.put(FlowMissive.FIELD_CURRENT_USERS, "");
		
		// The missive is re-read from storage only after a successful write. Passing that data
		// through setInfo also clears the cached step, group and member objects. On failure the
		// in-memory fields keep their old values.
		boolean success = host.setInfo(tObject, getId(), info);
		if (success) {
			StringHash newInfo = host.getInfo(tObject, getId());
			setInfo(newInfo);
		}
	}

	/**
	 * The order is fixed. The subject is marked ended, then copied into the store group, then
	 * filled with a summary document, copies of every document and a reply digest. The loop stops
	 * at the first step that fails.
	 */
	public boolean store(Host host) {
		if (host == null || !host.isAlive())
			return false;

		boolean result = finishSubject(host);
		if (result) {
			// create subject
			Subject subject = storeSubject(host);
			if (subject != null) {
				// get object Document
				TObject tDoc = host.getObject("Document");
				if (tDoc != null) {
					// store missive document
					result = storeMissiveDocument(host, subject, tDoc);
					// store all document
					if (result) {
						result = storeDocuments(host, subject, tDoc);
						// store reply to a document
						if (result) {
							result = storeReplyDocument(host, subject, tDoc);
						}
					}
				} else {
					result = false;
				}
				// Any failure after the new subject exists removes that subject again through
				// SubjectOp. The ended mark on the source subject is not rolled back.
				if (!result) {
					SubjectOp op = new SubjectOp(host);
					StringHash params = new StringHash();
					params.put("subject_id", subject.getId());
					op.setCommand(op.getCommand("remove"));
					op.setObjectInfo(subject.getInfo());
					op.removeInfo();
				}
			}
		}
		return result;
	}

	/**
	 * A subject with status -1 and a nonzero end is treated as already finished and left
	 * untouched. Otherwise only its end time is set to now.
	 */
	private boolean finishSubject(Host host) {
		Subject subject = getSubject(host);
		if (subject == null)
			return false;
		TObject tSubject = host.getObject("Subject");
		if (tSubject == null)
			return false;
		if (subject.getStatus() == -1 && subject.getEnd() != 0)
			return true;
		StringHash info = new StringHash();
		info.put("subject_end", host.currentTimeMillis());
		return host.setInfo(tSubject, subject.getId(), info);
	}

	/**
	 * copy the missive subject as a new subject in the store group
	 *
	 * @param host
	 * @return the new subject, or null
	 */
	private Subject storeSubject(Host host) {
		TObject tSubject = host.getObject("Subject");
		if (tSubject == null)
			return null;
		Subject subject = getSubject(host);
		if (subject == null)
			return null;
		StringHash info = new StringHash();
		String v = subject.getName();
		if (v != null)
			info.put("subject_name", v);
		// The owner group's name is appended to the keywords; for example, keywords "a;b" with
		// owner "Sales" become "a;b;Sales". With no keywords, the group name alone is used.
		Group group = getOwnerGroup(host);
		v = subject.getKeywords();
		if (v != null) {
			if (group != null)
				v += (";" + group.getName());
		} else {
			if (group != null)
				v = group.getName();
		}
		if (v != null)
			info.put("subject_keywords", v);
		v = subject.getSummary();
		if (v != null)
			info.put("subject_summary", v);
		info.put("subject_status", 1);
		info.put("subject_type", subject.getType());
		// The localized store tag is always appended to the tags. This marks the copy as a stored
		// subject.
		String tag = host.getLocaleManager().getObjectString("SubjectTag", "message.tag.store");
		v = subject.getTags();
		if (v != null)
			v += (";" + tag);
		else
			v = tag;
		info.put("subject_tags", v);
		info.put("subject_start", subject.getStart());
		info.put("subject_end", subject.getEnd());
		info.put("subject_listen", subject.getListen());
		info.put("subject_speak", subject.getSpeak());
		info.put("subject_owner", subject.getOwnerId());
		v = subject.getAuthor();
		if (v != null)
			info.put("subject_author", v);
		v = subject.getURL();
		if (v != null)
			info.put("subject_url", v);
		// The copy belongs to the store group; every other field is taken from the source subject.
		info.put("subject_group", getStoreId());
		long lv = subject.getReleaseDate();
		if (lv != 0L)
			info.put("subject_date", lv);
		lv = host.addInfo(tSubject, info);
		if (lv != 0L)
			return Subject.GetSubject(host, lv);
		return null;
	}

	private boolean storeMissiveDocument(Host host, Subject subject, TObject tDoc) {
		TObject tMissive = host.getObject("FlowMissive");
		if (tMissive == null)
			return false;
		StringHash info = new StringHash();
		// The document code comes from the Document type's auto-value rule, which is evaluated
		// against the new subject's info. This way, codes follow the destination subject.
		AutoValue auto = tDoc.getAutoValue("doc_code");
		String s = host.getAutoValue(tDoc, subject.getInfo(), auto);
		if (s != null)
			info.put("doc_code", s);
		s = host.getLocaleObjectString(OBJECT, "message.missive.store");
		info.put("doc_name", s);
		s = host.getLocaleObjectString(OBJECT, "message.missive.summary");
		info.put("doc_keywords", s);
		info.put("doc_summary", s);
		s = subject.getAuthor();
		if (s != null)
			info.put("doc_author", s);
		info.put("doc_subject", subject.getId());
		info.put("doc_owner", subject.getOwnerId());
		info.put("doc_status", 1);
		long lv = host.addInfo(tDoc, info);
		// Content is written only after the record exists, because setContent needs the new
		// document id. The summary holds two paragraphs: the missive name and the owner group,
		// each labelled with its property's localized name.
		if (lv != 0L) {
			StringBuilder sb = new StringBuilder();
			Property p = tMissive.getProperty(FlowMissive.FIELD_NAME);
			if (p != null) {
				sb.append("<p><b>");
				sb.append(p.getLocaleName(host.getLocaleManager()));
				sb.append(":</b>");
				sb.append(getName());
				sb.append("</p>");
			}
			p = tMissive.getProperty(FlowMissive.FIELD_OWNER);
			if (p != null) {
				sb.append("<p><b>");
				sb.append(p.getLocaleName(host.getLocaleManager()));
				sb.append(":</b>");
				Group group = getOwnerGroup(host);
				if (group != null)
					sb.append(group.getName());
				else
					sb.append(getOwnerGroupId());
				sb.append("</p>");
			}
			// The file name is built only to look up a MIME type from its ".html" extension. It
			// has the form "missive" plus a yyyyMMddHHmmss timestamp.
			StringBuilder filename = new StringBuilder();
			filename.append("missive");
			filename.append(DataUtility.LongToDateString(host.currentTimeMillis(), "yyyyMMddHHmmss"));
			filename.append(".html");
			String mimetype = host.getLocaleManager().getMimeTypeFromFileName(filename.toString(), null);
			return host.setContent(tDoc, lv, mimetype, sb.toString().getBytes());
		}
		return false;
	}

	private boolean storeDocuments(Host host, Subject subject, TObject tDoc) {
		// copy all documents of the subject, in doc_code order
		Condition condition = new Condition();
		condition.add("doc_subject", getSubjectId());
		condition.setOrder("doc_code");
		// Documents are read in pages of 20 ordered by doc_code. A full page means another may
		// follow. For example, 45 documents take pages of 20, 20 and 5; with exactly 40, a third
		// search returns nothing and the loop ends.
		int count = 20;
		condition.setCount(count);

		int skip = 0;
		Object[] ol = null;
		boolean result = true;
		do {
			condition.setSkip(skip);
			ol = host.search(tDoc, condition);
			if (ol != null && ol.length > 0) {
				int length = ol.length;
				for (int i = 0; result && i < length; i++) {
					if (ol[i] != null) {
						Document document = new Document((StringHash) ol[i]);
						// Once one copy fails, result turns false. This stops both the inner loop
						// and the paging loop, so the remaining documents are not copied.
						result &= storeDocument(host, subject, tDoc, document);
					}
				}
				skip += length;
			}
		} while (result && ol != null && ol.length == count);
		return result;
	}

	private boolean storeDocument(Host host, Subject subject, TObject tDoc, Document document) {
		StringHash info = new StringHash();
		AutoValue auto = tDoc.getAutoValue("doc_code");
		String s = host.getAutoValue(tDoc, subject.getInfo(), auto);
		if (s != null)
			info.put("doc_code", s);
		s = document.getName();
		if (s != null)
			info.put("doc_name", s);
		s = document.getKeywords();
		if (s != null)
			info.put("doc_keywords", s);
		s = document.getSummary();
		if (s != null)
			info.put("doc_summary", s);
		s = document.getAuthor();
		if (s != null)
			info.put("doc_author", s);
		info.put("doc_subject", subject.getId());
		info.put("doc_owner", subject.getOwnerId());

		s = document.getPath();
		if (s != null)
			info.put("doc_path", s);

		info.put("doc_status", 1);

		// Copies the record fields except code, subject, owner and status. The code is newly
		// generated for the destination subject, and the status is set to 1.
		long lv = host.addInfo(tDoc, info); // get doc Id
		if (lv != 0L) {
			// load document
			BlobRecord blob = host.getBlobRecord(tDoc, document.getId(), document.getInfo());
			// Content is streamed from the source document's blob only when the blob is full. A
			// partial or missing blob still counts as success with the record alone.
			if (blob != null && blob.isFull())
				return host.setContent(tDoc, lv, blob.getMimeType(), null, blob.getInputStream(), blob.getLength(), 0L, false);
			// a document without content (a link by doc_path) is copied by its record
			return true;
		}

		return false;
	}

	private boolean storeReplyDocument(Host host, Subject subject, TObject tDoc) {
		StringHash info = new StringHash();
		AutoValue auto = tDoc.getAutoValue("doc_code");
		String s = host.getAutoValue(tDoc, subject.getInfo(), auto);
		if (s != null)
			info.put("doc_code", s);
		s = host.getLocaleObjectString(OBJECT, "message.missive.reply");
		info.put("doc_name", s);
		info.put("doc_keywords", s);
		info.put("doc_summary", s);
		s = subject.getAuthor();
		if (s != null)
			info.put("doc_author", s);
		info.put("doc_subject", subject.getId());
		info.put("doc_owner", subject.getOwnerId());
		info.put("doc_status", 1);
		boolean result = false;
		long lv = host.addInfo(tDoc, info); // get doc Id
		// The reply digest contains at least its heading paragraph whenever the Reply object type
		// exists. The content-free branch is taken only when the Reply type cannot be found.
		if (lv != 0L) {
			// load all reply related to subject
			String content = getReplyContent(host);
			if (content != null && !content.isEmpty()) {
				StringBuilder filename = new StringBuilder();
				filename.append("reply");
				filename.append(DataUtility.LongToDateString(host.currentTimeMillis(), "yyyyMMddHHmmss"));
				filename.append(".html");
				String mimetype = host.getLocaleManager().getMimeTypeFromFileName(filename.toString(), null);
				return host.setContent(tDoc, lv, mimetype, content.getBytes());
			} else {
				return true;
			}
		}
		return result;
	}

	/**
	 * Builds an HTML digest that starts with a localized heading and has one paragraph per reply
	 * for the missive's subject. Replies are read in pages of 20 until a page comes back short or
	 * empty.
	 */
	private String getReplyContent(Host host) {
		TObject tReply = host.getObject("Reply");
		if (tReply == null)
			return null;
		StringBuilder sb = new StringBuilder();
		sb.append("<p>");
		sb.append(host.getLocaleObjectString(OBJECT, "message.missive.reply"));
		sb.append("</p>");

		Condition condition = new Condition();
		condition.add("reply_subject", getSubjectId());

		int count = 20;
		condition.setCount(count);

		Object[] ol = null;
		int skip = 0;
		do {
			condition.setSkip(skip);
			ol = host.search(tReply, condition);
			if (ol != null && ol.length > 0) {
				int length = ol.length;
				for (int i = 0; i < length; i++) {
					if (ol[i] != null) {
						Reply reply = new Reply((StringHash) ol[i]);
						appReplyContent(host, reply, sb);
					}
				}
				skip += length;
			}
		} while (ol != null && ol.length == count);
		return sb.toString();
	}

	/**
	 * The user name and remark are passed through HttpUtility.StringToHTML before being inserted
	 * into the HTML. When no user is found, the raw owner value is shown in place of the name.
	 */
	private void appReplyContent(Host host, Reply reply, StringBuilder sb) {
		sb.append("<br/>");
		sb.append("<p><b>");
		User user = User.GetUser(host, reply.getOwner());
		if (user != null)
			sb.append(HttpUtility.StringToHTML(user.getName()));
		else
			sb.append(reply.getOwner());
		sb.append(":</b>");
		sb.append(HttpUtility.StringToHTML(reply.getRemark()));
		sb.append("</p>");
	}

	public long getStepId() {
		return stepId;
	}

	public void setStepId(long stepId) {
		this.stepId = stepId;
		step = null; // clear cache
	}

	public long getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(long subjectId) {
		this.subjectId = subjectId;
		subject = null; // clear cache
	}

	public Subject getSubject(Host host) {
		if (subject == null)
			subject = Subject.GetSubject(host, getSubjectId());
		return subject;
	}

	public FlowStep getStep(Host host) {
		if (step == null)
			step = FlowStep.GetStep(host, getStepId());
		return step;
	}

	public long getOwnerGroupId() {
		return ownerId;
	}

	public void setOwnerGroupId(long groupId) {
		this.ownerId = groupId;
		owner = null; // clear cache
		ownerMember = null;
	}
	public String getDanwei() {
		return danwei;
	}

	public void setDanwei(String danwei) {
		this.danwei = danwei;
	}
	public String getNigaoren() {
		return nigaoren;
	}

	public void setNigaoren(String nigaoren) {
		this.nigaoren = nigaoren;
	}
	public Group getOwnerGroup(Host host) {
		if (owner == null)
			owner = Group.GetGroup(host, getOwnerGroupId());
		return owner;
	}

	/**
	 * The member is looked up for the host's current user and kept until the owner id changes. It
	 * is not cached while there is no live host or no normal user, so a later call retries.
	 */
	public Member getOwnerMember(Host host) {
		if (ownerMember == null && host != null && host.isAlive()) {
			User user = host.getUser();
			if (user != null && user.isNormalUser(host))
				ownerMember = Member.GetMember(host, user.getId(), getOwnerGroupId());
		}
		return ownerMember;
	}

	public long getCurrentId() {
		return currentId;
	}

	public void setCurrentId(long currentId) {
		this.currentId = currentId;
		current = null; // clear cache
		currentMember = null;
	}

	public Group getCurrent(Host host) {
		if (current == null)
			current = Group.GetGroup(host, getCurrentId());
		return current;
	}

	/**
	 * The current-group member is cached in the same way as the owner member and is cleared by
	 * setCurrentId.
	 */
	public Member getCurrentMember(Host host) {
		if (currentMember == null && host != null && host.isAlive()) {
			User user = host.getUser();
			if (user != null && user.isNormalUser(host))
				currentMember = Member.GetMember(host, user.getId(), getCurrentId());
		}
		return currentMember;
	}

	public String getCurrentUsers() {
		return currentUsers;
	}

	public void setCurrentUsers(String currentUsers) {
		this.currentUsers = currentUsers;
	}
	public String getCurrentName() {
		return currentName;
	}

	public void setCurrentName(String currentName) {
		this.currentName = currentName;
	}
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getStoreId() {
		return storeId;
	}

	public void setStoreId(long storeId) {
		this.storeId = storeId;
		store = null; // clear cache
		storeMember = null;
	}

	public Group getStore(Host host) {
		if (store == null)
			store = Group.GetGroup(host, getStoreId());
		return store;
	}

	/**
	 * The store-group member is cached in the same way and is cleared by setStoreId.
	 */
	public Member getStoreMember(Host host) {
		if (storeMember == null && host != null && host.isAlive()) {
			User user = host.getUser();
			if (user != null && user.isNormalUser(host))
				storeMember = Member.GetMember(host, user.getId(), getStoreId());
		}
		return storeMember;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
		user = null; // clear cache
	}

	public User getUser(Host host) {
		if (user == null)
			user = User.GetUser(host, getUserId());
		return user;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getSecret() {
		return secret;
	}

	public void setSecret(int secret) {
		this.secret = secret;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	/**
	 * Returns null for a dead host, an id of 0, an unknown object type or a missing record.
	 */
	public static FlowMissive GetFlowMissive(Host host, long id) {
		if (host == null || !host.isAlive())
			return null;
		if (id == 0L)
			return null;
		FlowMissive missive = null;
		TObject tObject = host.getObject(FlowMissive.OBJECT);
		if (tObject != null) {
			StringHash info = host.getInfo(tObject, id);
			if (info != null) {
				missive = new FlowMissive(info);
			}
		}
		return missive;
	}

	/**
	 * Searches at most 20 missives linked to the subject and returns the first non-null one. If
	 * several missives share a subject, which one is returned depends on the search order.
	 */
	public static FlowMissive GetSubjectMissive(Host host, long subjectId) {
		if (host == null || !host.isAlive())
			return null;
		if (subjectId == 0L)
			return null;
		TObject tObject = host.getObject(FlowMissive.OBJECT);
		if (tObject == null)
			return null;
		Condition condition = new Condition();
		condition.add(FlowMissive.FIELD_SUBJECT, subjectId);
		condition.setCount(20);
		Object[] ol = host.search(tObject, condition);
		if (ol != null && ol.length > 0) {
			for (int i = 0; i < ol.length; i++)
				if (ol[i] != null)
					return new FlowMissive((StringHash) ol[i]);
		}
		return null;
	}

	@Override
	public String getObjectName() {
		return OBJECT;
	}

}
