/*
 * Supervisor maintenance jobs over document blobs. transferBlob pages through documents whose MIME
 * name ends in a configured text suffix and re-encodes non-UTF-8 text files to UTF-8, storing the
 * converted file back as content. shardBlob pages through documents with content and copies each
 * blob value from the main table into the separate blob table, creating the reference row first
 * when needed. Both read 100 records per page, advance skip until a short page comes, and return a
 * two-element array of success and failure counts.
 */
package com.cybefen.subject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.tekinfo.database.Condition;
import net.tekinfo.database.Result;
import net.tekinfo.database.SQLExecuter;
import net.tekinfo.database.Table;
import net.tekinfo.object.BLOBStructure;
import net.tekinfo.object.BlobRecord;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.FileUtility;
import net.tekinfo.util.StringHash;

public class DocumentTransferOp extends ObjectOp {
	public DocumentTransferOp(Host host) {
		super(host);
	}
	public DocumentTransferOp(String sendToken,String sendAddress,StringHash parameterList,MessageListener listener) {
		super(sendToken,sendAddress,parameterList,listener);
	}
	/**
	 * The system-role right is 0; _getRight gives 128 to a supervisor of the host and 0 to
	 * everyone else.
	 */
	protected int _getSystemRoleRight() {
		return 0;
	}

	public int _getRight() {
		int right = 0;
		User user = getUser();
		if (user != null && user.isSupervisor(getHost())) {
			right = 128;
		}
		return right;
	}
	public ObjectStructure getStructure(StringHash info) {
		if (info != null) {
			return new Document(info);
		}
		return null;
	}
	public String getObjectName() {
		return "Document";
	}
	public int[] transferBlob() {
		int[] result = new int[2];
		result[0] = 0;
		result[1] = 0;
		String[] textSuffix = getTekInfo().getTextSuffix();
		if (textSuffix != null && textSuffix.length > 0) {
			StringBuilder sqlString = new StringBuilder();
			boolean have = false;
			// Builds one OR-joined LIKE clause for each non-empty suffix; the suffix txt gives
			// doc_mime LIKE '%name=%.txt%'. If no usable suffix remains, no search runs and both
			// counts stay 0.
			for (String suffix:textSuffix) {
				if (suffix != null && !suffix.isEmpty()) {
					if (have) {
						sqlString.append(" OR ");
					}
					else {
						have = true;
					}
					sqlString.append("doc_mime");
					sqlString.append(" LIKE ");
					sqlString.append("'%name=%.").append(suffix).append("%'");
				}
			}
			if (sqlString.length() > 0) {
				Condition condition = new Condition();
				condition.addCommand(sqlString.toString());
				StringBuilder selectFields = new StringBuilder();
				selectFields.append("doc_id");
				selectFields.append(",");
				selectFields.append("doc_mime");
				selectFields.append(",");
				selectFields.append("doc_length");
				// Only the id, MIME and length are fetched, which is all the per-record transfer
				// reads.
				condition.setSelect(selectFields.toString());
				condition.setCount(100);
				Object[] objects = null;
				int skip = 0;
				do {
					condition.setSkip(skip);
					objects = getHost().search(getObject(),condition);
					if (objects != null && objects.length > 0) {
						int length = objects.length;
						for (int i=0; i<length; i++) {
							if (objects[i] != null) {
								boolean success = transferBlob((StringHash)objects[i]);
								// result[0] counts records that were converted or needed no
								// change, and result[1] counts failures.
								if (success) {
									result[0]++;
								}
								else {
									result[1]++;
								}
							}
						}
						skip += length;
					}
				}
				while (objects != null && objects.length == condition.getCount());
			}
		}
		return result;
	}
	private boolean transferBlob(StringHash info) {
		int length = DataUtility.StringToInt(info.get("doc_length"));
		// A document with no content length counts as a success without reading its blob.
		if (length <= 0) {
			return true;
		}
		String mimeType = info.get("doc_mime");
		String fileName = DataUtility.GetMimeProperty(mimeType,"name");
		long id = DataUtility.StringToLong(info.get("doc_id"));
		BlobRecord record = getHost().getBlobRecord(getObject(),id,info);
		// A missing or partial blob record, or a blob whose file does not exist, counts as a
		// failure.
		if (record == null || !record.isFull()) {
			return false;
		}
		boolean success = false;
		File file = record.getFile();
		if (file != null && file.exists() && file.isFile()) {
			// Only files whose MIME name looks like text are converted; other files, and text that
			// is already UTF-8 or whose charset is unknown, count as a success without change.
			if (FileUtility.isTextFile(fileName)) {
				String charset = FileUtility.GetFileCharsetName(file);
				if (charset == null || charset.equals("UTF-8")) {
					success = true;
				}
				else {
					// The file is converted in place and then stored again as content with its
					// original MIME type; success is reset to false so that only a successful
					// setContent counts.
					success = FileUtility.ConvertToUTF8(getHost(),file);
					if (success) {
						FileInputStream inputStream = null;
						success = false;
						try {
							inputStream = new FileInputStream(file);
						}
						catch(IOException ioe) {
							StringBuilder errorString = new StringBuilder();
							errorString.append("IOException when construct FileInputStream[");
							errorString.append(file.getAbsolutePath());
							errorString.append("] - ");
							if (ioe != null) {
								errorString.append(ioe.getMessage());
							}
							foregroundMessage(errorString.toString());
						}
						if (inputStream != null) {
							success = getHost().setContent(getObject(),id,mimeType,null,inputStream,file.length(),0L,true);
							try {
								inputStream.close();
							}
							catch(IOException ioe) {
								StringBuilder errorString = new StringBuilder();
								errorString.append("IOException when close FileInputStream[");
								errorString.append(file.getAbsolutePath());
								errorString.append("] - ");
								if (ioe != null) {
									errorString.append(ioe.getMessage());
								}
								foregroundMessage(errorString.toString());
							}
						}
					}
				}
			}
			else {
				success = true;
			}
		}
		return success;
	}
	public int[] shardBlob() {
		int[] result = new int[2];
		result[0] = 0;
		result[1] = 0;
		TObject object = getObject();
		if (object == null) {
			// The object, both tables, the blob field and the SQL executer are checked in that
			// order, and the first one missing is reported and returns zero counts.
			foregroundMessage(getFieldErrorString(getObjectName(),getLocaleString("message.error.objectNotFound")));
			return result;
		}
		Table table = object.getTable();
		Table blobTable = object.getBlobTable();
		if (table == null || blobTable == null) {
			foregroundMessage(getFieldErrorString(getObjectName(),getLocaleString("message.error.tableNotFound")));	
			return result;
		}
        String blobField = null;
        BLOBStructure blobStructure =  object.getBLOBStructure();
        if (blobStructure != null) {
        	blobField = blobStructure.getBlobField();
        }
		if (blobField == null || blobField.isEmpty()) {
			foregroundMessage(getFieldErrorString(getObjectName(),getLocaleString("message.transfer.error.notBlobObject")));
			return result;
		}
		SQLExecuter sqlExecuter = getHost().getSQLExecuter();
        if (sqlExecuter == null) {
			foregroundMessage(getLocaleString("message.error.sqlExecuterIsNull"));
			return result;
        }        
		Condition condition = new Condition();
		// Records are selected with operator 1 against doc_length 0, and the loop below still
		// skips any whose length is not positive.
		condition.add("doc_length",0L,1);
		StringBuilder selectFields = new StringBuilder();
		selectFields.append("doc_id");
		selectFields.append(",");
		selectFields.append("doc_name");
		selectFields.append(",");
		selectFields.append("doc_length");
		condition.setSelect(selectFields.toString());
		condition.setCount(100);
		Object[] objects = null;
		int skip = 0;
		do {
			condition.setSkip(skip);
			objects = getHost().search(getObject(),condition);
			if (objects != null && objects.length > 0) {
				int length = objects.length;
				for (int i=0; i<length; i++) {
					if (objects[i] != null) {
						StringHash info = (StringHash)objects[i];
						long id = DataUtility.StringToLong(info.get("doc_id"));
						String name = info.get("doc_name");
						long blobLength = DataUtility.StringToLong(info.get("doc_length"));
						// Records with id 0 or a non-positive length are skipped and counted in
						// neither slot.
						if (id != 0 && blobLength > 0) {
							boolean added = shardBlob(String.valueOf(id),blobLength,table,blobTable,object.getIdentity(table.getName()),
									                  object.getIdentity(blobTable.getName()),blobField,sqlExecuter);
							if (added) {
								result[0]++;
							}
							else {
								StringBuilder errorString = new StringBuilder();
								errorString.append(name).append("[").append(id).append("]:");
								errorString.append(getLocaleString("message.transfer.error.add"));
								foregroundMessage(errorString.toString());							
								result[1]++;
							}
						}
					}
				}
				skip += length;
			}
		}
		while (objects != null && objects.length == condition.getCount());
		return result;
	}
	private boolean shardBlob(String recordId,long length,Table table,Table blobTable,String autoKey,String refKey,String blobField,SQLExecuter sqlExecuter) {
		// Reads the blob column of the main-table row whose autoKey equals recordId, and treats a
		// null query result as a success. The result is closed on every path after it is obtained.
		Result result = sqlExecuter._executeQuery(table,autoKey,recordId,blobField);
		if (result == null) {
			return true;
		}
		boolean success = false;
		InputStream inputStream = result.getInputStream();
		// A null input stream leaves success false, so the record counts as a failure.
		if (inputStream != null) {
			StringHash info = sqlExecuter.get(blobTable,refKey,recordId);
			if (info == null) {
				info = new StringHash();
				info.put(refKey,recordId);
				// A new blob-table row holds only the reference key; a null or empty returned id
				// counts as a failure and skips the binary write.
				String addId = sqlExecuter.add(blobTable,info,refKey);
				if (addId != null && !addId.isEmpty()) {
					success = true;
				}
			}
			else {
				success = true; 
			}
			if (success) {
				// The blob is written into the existing or new blob-table row keyed by refKey,
				// using the length taken from doc_length.
				success = sqlExecuter.setBinary(blobTable,refKey,recordId,blobField,inputStream,length);
			}
		}
		result.close();
		return success;
	}
}
