/*
 * Operations on documents that belong to a subject: rights from the subject's speak setting and
 * group membership, defaults for a new document taken from the subject, adding a document while
 * renumbering existing codes, search filtering by status and owner, and summaries made from
 * uploaded text or HTML. Most methods start from getSubject(); with no subject the rights are 0
 * and searches match only doc_id 0. addHostInfo shifts existing codes before the superclass add
 * and writes the old codes back when that add returns 0. setContent lets the superclass store the
 * content first and only then reads the stored blob to fill empty document and subject summaries.
 */
package com.cybefen.subject;

import com.cybefen.group.Group;
import com.cybefen.group.Member;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import net.tekinfo.database.Condition;
import net.tekinfo.object.AutoValue;
import net.tekinfo.object.BlobRecord;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class DocumentOp extends SubjectObjectOp {
	public static final String		COMMAND_ATTITUDE = "attitude";
	public static final String		CONTENT_FILENAME = "input";
	public static final String		CONTENT_SUFFIX = ".html";

	public DocumentOp(Host host) {
		super(host);
	}
	public DocumentOp(String sendToken,String sendAddress,StringHash parameterList,MessageListener listener) {
		super(sendToken,sendAddress,parameterList,listener);
	}
	protected int _getRight() {
		// Rights build up by OR: 0x23 when the subject is readable, and 0x44 from any of several
		// grants, so meeting two grants gives the same value as meeting one.
		int right = 0;
		Subject subject = getSubject();
		if (subject != null) {
			int subjectRight = subject.getRight(getHost());
			if (Right.IsCanRead(subjectRight)) {
				right |= 0x23;
			}			
			User user = getUser();
			if (user != null && user.isNormalUser(getHost())) {
				// Customer-service users get 0x44 whatever the speak setting is.
				if (user.isCustomerServiceRole()) {
					right |= 0x44;
				}
				// speak decides who else gets 0x44: with 1 only the subject's owner, with 8 every
				// normal user, with 2 only admin members of a normal group, and with 4 every
				// normal member of it; any other value adds nothing.
				int speak  = subject.getSpeak();
				if (speak == 1) {
					if (user.getId() == subject.getOwnerId()) {
						right |= 0x44;
					}
				}
				else if (speak == 8) {
					right |= 0x44;
				}
				else {
					Group group = subject.getGroup(getHost());
					if (group != null && group.isNormalGroup()) {
						// Membership is looked up only when speak is neither 1 nor 8, and it
						// counts only for a normal member of a normal group.
						Member member = Member.GetMember(getHost(),user.getId(),group.getId());
						if (member != null && member.isNormalMember()) {
							if (speak == 2) {
								if (member.isAdminMember()) {
									right |= 0x44;
								}
							}
							else if (speak == 4) {
								right |= 0x44;
							}
						}
					}
				}
			}
		}
		return right;
	}
	public StringHash getInitInfo() {
		// Defaults are added only when both the superclass info and a subject exist; otherwise the
		// superclass info is returned unchanged.
		StringHash info = super.getInitInfo();
		if (info != null) {
			Subject subject = getSubject();
			if (subject != null) {
				String code = getParameterValue("doc_code");
				// A doc_code request parameter wins; otherwise the host makes one from the
				// doc_code auto-value and the subject's info, and doc_code stays unset when that
				// gives null.
				if (code == null) {
					AutoValue autoValue = getObject().getAutoValue("doc_code");
					code = getHost().getAutoValue(getObject(),subject.getInfo(),autoValue);
				}
				if (code != null) {
					info.put("doc_code",code);
				}
				StringBuilder name = new StringBuilder();
				name.append(subject.getName());
				info.put("doc_name",name.toString());
				info.put("doc_subject",subject.getId());
				String keywords = subject.getKeywords();
				if (keywords != null) {
					info.put("doc_keywords",keywords);
				}
				String author = subject.getAuthor();
				// The author falls back from the subject's author to the caller's member name and
				// then to the user name, so it can still be null when none of these exists.
				if (author == null || author.isEmpty()) {
					Member member = getMember();
					if (member != null) {
						author = member.getName();
					}
					else {
						User user = getUser();
						if (user != null) {
							author = user.getName();
						}
					}
				} 
				info.put("doc_author",author);
			}
		}
		return info;
	}
	protected long addHostInfo(Host host,StringHash docInfo) {
		// Returns the new id, or 0 when host or docInfo is null or the superclass add fails. Codes
		// are shifted only when doc_code has an auto-value and the incoming code is non-empty.
		if (host == null || docInfo == null) return 0;
		// Shift the codes of existing documents to make room for the new code; restore them if adding fails.
		Hashtable<Long,String> docHash = new Hashtable<Long,String>();
		AutoValue autoValue = getObject().getAutoValue("doc_code");		
		String code = docInfo.get("doc_code");
		if (autoValue != null && code != null && !code.isEmpty()) {
			Condition condition = new Condition();
			String subjectCode = null;
			Subject subject = getSubject();
			if (subject != null) {
				subjectCode = subject.getCode();
			}
		    // Without a subject code, only documents whose code equals the new one are shifted;
		    // with one, the code is compared using operator 2 and the search is also limited to
		    // codes that start with the subject code, escaped by GetLikeValue.
		    if (subjectCode == null || subjectCode.isEmpty()) {
		    	condition.add("doc_code",code);
		    }
		    else {
		    	condition.add("doc_code",code,2);
		    	condition.add("doc_code",Condition.GetLikeValue(subjectCode,host)+"%",9);		    	
		    }
		    // Records are read 20 at a time by advancing skip; a page shorter than 20, or a failed
		    // update, ends the loop.
		    int skip = 0,count = 20;
		    condition.setCount(count);
		    Object[] result = null;
			boolean success = true;
		    do {
		    	condition.setSkip(skip);
		    	result = host.search(getObject(),condition);
		    	if (result != null && result.length > 0) {
		    		int length = result.length;
		    		for (int i=0; i<length; i++) {
		    			if (result[i] != null) {
		    				StringHash info = (StringHash)result[i];
		    				long id = DataUtility.StringToLong(info.get("doc_id"));
		    				String value = info.get("doc_code");
		    				// Codes shorter than the auto-value digit count are left as they are.
		    				// With getDigit 3, the code AB005 splits into the prefix AB and its
		    				// last three characters, and getNext makes the replacement from both.
		    				if (value != null && value.length() >= autoValue.getDigit()) {
		    					String prefix = value.substring(0,value.length()-autoValue.getDigit());
		    					value = autoValue.getNext(prefix,value);
								StringHash newInfo = new StringHash();
								newInfo.put("doc_code",value);
								success = host.setInfo(getObject(),id,newInfo);
								// The break leaves only the for loop, and the do-while then stops
								// because success is false. The failed record is not put in
								// docHash, so only codes that were really changed get written
								// back.
								if (!success) {
									break;
								}
			    				// The old code is kept by id so that it can be restored if the add
			    				// fails.
			    				docHash.put(id,info.get("doc_code"));
		    				}
		    			}
		    		}
		    		skip += length;
		    	}
		    }
			while (success && result != null && result.length == count);
		}
		long id = super.addHostInfo(host,docInfo);
		// The rollback runs only when the add returned 0; it writes each saved code back through
		// getHost() and does not check whether each write succeeds.
		if (id == 0 && docHash.size() > 0) {
			Iterator<Map.Entry<Long,String>> iterator = docHash.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Long,String> entry = iterator.next();
				long docId = entry.getKey();
				String docCode = entry.getValue();
				StringHash newInfo = new StringHash();
				newInfo.put("doc_code",docCode);
				getHost().setInfo(getObject(),docId,newInfo);
			}
		}
		return id;
	}	
	public Condition getObjectCondition(TObject tobject,StringHash commandHash) {
		Condition condition = new Condition();
		User user = getUser();
		Subject subject = getSubject();
		if (subject != null) {
			// Callers that are not normal users on the host see only documents with doc_status 1.
			if (user == null || !user.isNormalUser(getHost())) {
				condition.add("doc_status",1L);
			}
			else {
				Member member = getMember();
				// A normal user with no normal membership, or whose member record has subject
				// audit, sees status 1 documents plus their own documents whose status is not -1;
				// a normal member without subject audit gets no filter at all.
				if (member == null || !(member.isNormalMember()) || member.haveSubjectAudit()) {
					StringBuilder statement = new StringBuilder();
					statement.append("doc_status").append("='").append(1).append("'");
					statement.append(" OR ");
					statement.append("(");
					statement.append("doc_status").append("!='").append(-1).append("'");
					statement.append(" AND ");
					statement.append("doc_owner").append("='").append(user.getId()).append("'");
					statement.append(")");	
					condition.addCommand("(" + statement.toString() + ")");
				}
			}
		}
		else {
			// With no subject, the condition matches only doc_id 0.
			condition.add("doc_id",0L);
		}
		return condition;
	}
	public String getObjectName() {
		return "Document";
	}
	public ObjectStructure getStructure(StringHash info) {
		return getDocument(info);
	}
	public Document getDocument(StringHash info) {
		Document document = null;
		if (info != null) {
			document = new Document(info);
		}
		return document;
	}
	protected String getSubjectField() {
		return "doc_subject";
	}
	public boolean setContent(InputStream stream,boolean temporary) {
		// Nothing else happens unless the superclass stored the content and the first blob record
		// is full.
		boolean success = super.setContent(stream,temporary);
		if (success) {
			Host host = getHost(); 
			Document document = getDocument(getObjectInfo());
			if (host != null && document != null) {
				BlobRecord[] blobStructures = getContent();
				if (blobStructures != null && blobStructures.length > 0 && blobStructures[0] != null && blobStructures[0].isFull()) {
					String summary = document.getSummary();
					String mimeType = blobStructures[0].getMimeType();
					// A summary is made only for MIME types that contain text or html, and only
					// when the document summary is blank or the literal string null.
					if (mimeType != null && (mimeType.indexOf("text") >= 0 || mimeType.indexOf("html") >= 0)
					    && (summary == null || summary.trim().isEmpty() || summary.trim().equalsIgnoreCase("null"))) {
						summary = getTextSummary(blobStructures[0],mimeType);
						if (summary == null || summary.trim().isEmpty() || summary.trim().equalsIgnoreCase("null")) {
							// When no text can be taken from the file, the summary becomes
							// author:name, so an author A and a name Notes give A:Notes.
							summary = document.getAuthor()+":"+document.getName();
						}
						StringHash newinfo = new StringHash();
						newinfo.put("doc_summary",summary);
						host.setInfo(getObject(),document.getId(),newinfo);
					}
					// Either the existing or the newly made summary is copied to the subject, but
					// only when the subject's own summary is blank or literally null, so a subject
					// summary that is already set is left alone.
					if (summary != null && !summary.isEmpty()) {
						Subject subject = getSubject();
						if (subject != null) {
				        	TObject subjectObject = host.getObject(subject.getObjectName());
				        	if (subjectObject != null) {
				    			String subjectSummary = subject.getSummary();	    
				    			if (subjectSummary == null || subjectSummary.trim().isEmpty() || subjectSummary.trim().equalsIgnoreCase("null")) {			    						    	
						        	StringHash subjectInfo = new StringHash();
						        	subjectInfo.put("subject_summary",summary);
						        	host.setInfo(subjectObject,subject.getId(),subjectInfo);			    				
				    			}
				        	}
						}
					}		    					    
				}
			}
		}
		return success;
	}
	/**
	 * Reads the whole blob file as characters, removes HTML with HtmlToString, cuts the text to
	 * the doc_summary maximum length and keeps only the part before the first CRLF. Returns null
	 * when the file is missing or can't be opened, or when no reader can be made for the charset.
	 */
	private String getTextSummary(BlobRecord blobStructure, String mimeType) {
	    File file = blobStructure.getFile();
		if (file == null || !file.exists() || !file.isFile()) return null;
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
		}
		catch(FileNotFoundException fnfe) {
			StringBuilder errorString = new StringBuilder();
			errorString.append("FileNotFoundException when construct FileInputStream[");
			errorString.append(file.getAbsolutePath());
			errorString.append("] - ");
			if (fnfe != null) {
				errorString.append(fnfe.getMessage());
			}
			backgroundMessage(4,errorString.toString(),1);
		}
		if (stream == null) return null;
		String summary = null;
		InputStreamReader reader = null;
		// The charset comes from the MIME type; without one the platform default is used, and an
		// unsupported one leaves reader null, so the summary stays null.
		String charset = DataUtility.GetMimeCharacterEncoding(mimeType);
		if (charset != null) {
			try {
				reader = new InputStreamReader(stream,charset);
			}
			catch(UnsupportedEncodingException uee) {
				StringBuilder errorString = new StringBuilder();
				errorString.append("UnsupportedEncodingException when construct InputStreamReader[");
				errorString.append(file.getAbsolutePath());
				errorString.append(", charset=").append(charset);
				errorString.append("] - ");
				if (uee != null) {
					errorString.append(uee.getMessage());
				}
				foregroundMessage(errorString.toString());			
			}
		}
		else {
			reader = new InputStreamReader(stream);
		}
		if (reader != null) {
    		StringBuilder documentString = new StringBuilder();
    		BufferedReader bufferedReader = new BufferedReader(reader);
    		char[] theChar = new char[8192];
    		int hasRead = 0;
    		// Reads 8192-character chunks until read returns -1; a read error is reported and
    		// treated as the end, keeping the text read so far.
    		do {
    			try {
    				hasRead = bufferedReader.read(theChar);
    			}
    			catch(IOException ioe) {
    				StringBuilder errorString = new StringBuilder();
    				errorString.append("IOException when read bytes from file[");
    				errorString.append(file.getAbsolutePath());
    				errorString.append("] - ");
    				if (ioe != null) {
    					errorString.append(ioe.getMessage());
    				}
    				foregroundMessage(errorString.toString());
    				hasRead = -1;
    			}
    			if(hasRead > 0) {
    				documentString.append(new String(theChar,0,hasRead));
    			}
    		}
    		while(hasRead > 0);
    		summary = DataUtility.HtmlToString(documentString.toString());
    		int maxlen = getMaxSummaryLength();
    		// A negative length, including the -1 returned when doc_summary has no property,
    		// becomes 200.
    		if (maxlen < 0) {
    			maxlen = 200;
    		}
    		summary = DataUtility.GetSubstring(summary,maxlen);
    		if (summary != null && !summary.isEmpty()) {
    			// pos > 0 means a CRLF at the very start does not cut the text; Title followed by
    			// CRLF and Body becomes just Title.
    			int pos = summary.indexOf("\r\n");
    			if (pos > 0) {
    				summary = summary.substring(0,pos);
    			}
    		}
        }
		// Every path that opened the stream reaches this close; a failure to close is only
		// reported in the background.
		try {
			stream.close();
		}
		catch(IOException ioe) {
			StringBuilder errorString = new StringBuilder();
            errorString.append("IOException when close FileInputStream[");
            errorString.append(file.getAbsolutePath());
            errorString.append("] - ");
            if (ioe != null) {
                errorString.append(ioe.getMessage());
            }
            backgroundMessage(4,errorString.toString(),1);
		}
		return summary;
	}
	private int getMaxSummaryLength() {
		int len = -1;
		Property property = getObject().getProperty("doc_summary");
		if (property != null) {
			len = property.getMaxlength();
		}
		return len;
	}
}
