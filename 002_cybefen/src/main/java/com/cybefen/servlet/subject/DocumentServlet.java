/*
 * Handles document create, update and blob-transfer requests, building the document body either
 * from an uploaded part or from HTML typed into an editor field. getResult routes addInfo, setInfo
 * and transferBlob to private helpers and leaves other actions to ObjectServlet. addInfo can save
 * one document chosen by the contentType field, then one more per numbered upload part listed in
 * uploadIds, and merges the returned ids into one value. setInfo updates a single document and
 * requires a multipart request. Editor content has scripts stripped and is encoded with the locale
 * manager's charset before it is stored under a timestamped .html name.
 */
package com.cybefen.servlet.subject;

import com.cybefen.remoting.subject.DocumentRm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.tekinfo.http.HttpUtility;
import net.tekinfo.http.MultipartParameters;
import net.tekinfo.http.Parameters;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Result;
import net.tekinfo.remoting.ResultInterface;
import net.tekinfo.servlet.ObjectServlet;
import net.tekinfo.system.LocaleManager;
import net.tekinfo.system.TekInfo;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

import org.apache.commons.fileupload.FileItem;

public class DocumentServlet extends ObjectServlet {

	private static final long serialVersionUID = -4462154520858459707L;

	/**
	 * Parameter names shared by addInfo and setInfo; FIELD_INPUT names the field holding the
	 * editor HTML.
	 */
	final String FIELD_CONTENT_TYPE = "contentType";
	final String FIELD_INPUT = "document_input";
	final String PARA_UPLOAD_IDS = "uploadIds";

	@Override
	protected ResultInterface getResult(HttpServletRequest request,
			HttpServletResponse response, ObjectRm objectRm,
			Parameters parameters, String tokenCode, String clientIp,
			String action, InputStream is) {

		// A null or empty action skips all three helpers and goes straight to the base class.
		if (action != null && !action.isEmpty()) {
			if (action.equals("addInfo")) {
				return addInfo(request, objectRm, parameters, tokenCode,
						clientIp, is);
			} else if (action.equals("setInfo")) {
				return setInfo(request, objectRm, parameters, tokenCode,
						clientIp, is);
			}  else if (action.equals("transferBlob")) {
				return transferBlob(objectRm,parameters,tokenCode,clientIp);
			}
		}

		return super.getResult(request, response, objectRm, parameters,
				tokenCode, clientIp, action, is);
	}

	/**
	 * Creates documents in two stages that share one result variable: first an optional single
	 * document chosen by contentType ("input" or "url"; any other value saves nothing here), then
	 * each numbered upload. Each later call overwrites result, so the returned value comes from
	 * the last addInfo call that ran, and is null if none ran.
	 */
	private Result addInfo(HttpServletRequest request, ObjectRm objectRm,
			Parameters parameters, String tokenCode, String clientIp,
			InputStream is) {
		Result result = null;
		StringHash p = parameters.getParameters();
		String contentType = p.get(FIELD_CONTENT_TYPE);
		if (Objects.equals(contentType, "input")) {
			// 编辑创建
			StringHash inputParams = p.getCopy();
			// Works on a copy so that removing doc_path here leaves the shared map p untouched for
			// the url branch.
			inputParams.remove("doc_path");
			InputStream inputStream = null;
			if (parameters instanceof MultipartParameters) {
				// 存在上传文件，则使用上传文件
				inputStream = ((MultipartParameters) parameters)
						.getInputStream("doc_blob");
				if (inputStream != null) {
					try {
						// An empty upload part counts as no upload, so the editor content is used
						// instead; an IOException from available() keeps the stream.
						if (inputStream.available() <= 0) {
							inputStream = null;
						}
					} catch (IOException e) {
					}
				}
			}
			if (inputStream == null) {
				// 如果不存在上传内容，则使用在线编辑的内容
				String content = HttpUtility.HtmlClearScript(parameters
						.getParameter(FIELD_INPUT));
				if (content != null && !content.isEmpty()) {
					byte[] bytes = null;
					// When getTekInfo returns null, bytes stays null, no stream is built, and
					// addInfo is called with a null stream.
					TekInfo tekinfo = getTekInfo();
					if (tekinfo != null) {
						LocaleManager localeManager = tekinfo
								.getLocaleManager();
						if (localeManager != null) {
							try {
								// An unsupported charset prints the stack trace and leaves bytes
								// null, with the same null-stream outcome.
								bytes = content.getBytes(localeManager
										.getCharacterEncoding());
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							bytes = content.getBytes();
						}
					}
					if (bytes != null && bytes.length > 0) {
						inputStream = new ByteArrayInputStream(bytes);
						// 按当前时间设定一个内容名
						StringBuilder fileName = new StringBuilder();
						// The name is "input", then the time as yyMMddHHmmss, then ".html"; two
						// saves in the same second get the same name.
						fileName.append("input");
						fileName.append(DataUtility.DateToString(new Date(),
								"yyMMddHHmmss"));
						fileName.append(".html");
						inputParams.put("doc_blob", fileName.toString());
					}
				}
			}
			result = objectRm.addInfo(tokenCode, clientIp, inputParams,
					inputStream);
		} else if (Objects.equals(contentType, "url")) {
			// url documents are saved with no content stream, and this copy still holds doc_path
			// because p is not changed until after this branch.
			result = objectRm.addInfo(tokenCode, clientIp, p.getCopy(), null);
		}

		// From here on doc_path is removed from p itself, so no batch copy carries it.
		p.remove("doc_path");

		StringBuilder ids = new StringBuilder();
		boolean delim = false;
		final String ID = "doc_id";

		// 批量上传文件
		String nums = p.get(PARA_UPLOAD_IDS);
		// uploadIds lists part suffixes split on ";"; for "1;3" the parts uploadFile1 and
		// uploadFile3 are read.
		String[] array = DataUtility.StringToArray(nums, ";");
		if (array != null && array.length > 0
				&& parameters instanceof MultipartParameters) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] != null) {
					FileItem fileItem = ((MultipartParameters) parameters)
							.getFileItem(new StringBuilder("uploadFile").append(
									array[i]).toString());
					if (fileItem != null) {
						String name = fileItem.getName();
						InputStream inputStream = null;

						try {
							inputStream = fileItem.getInputStream();
							if (inputStream != null
									&& inputStream.available() <= 0) {
								inputStream = null;
							}
						} catch (IOException e) {
						}

						// Parts with no file name or an empty stream are skipped without changing
						// result.
						if (name != null && inputStream != null) {

							StringHash pp = p.getCopy();
							// Each batch copy drops doc_code and uses the uploaded file name as
							// both doc_name and doc_blob.
							pp.remove("doc_code");
							pp.put("doc_name", name);
							pp.put("doc_blob", name);

							result = objectRm.addInfo(tokenCode, clientIp, pp,
									inputStream);
							// The first null or failed save stops the loop; documents saved before
							// it stay saved, and the failing result is returned without the merged
							// ids.
							if (result == null || result.getCode() != 0) {
								break;
							} else {
								// 对多个文件使用合成取回
								String value = result.getValue();
								if (value != null) {
									// The id is the text after the last "="; values "doc_id=12"
									// and "doc_id=15" build "doc_id=12;15". A value with no "=",
									// or with "=" only at index 0, adds nothing.
									int loc = value.lastIndexOf("=");
									if (loc > 0) {
										if (delim) {
											ids.append(";");
										}else {
											ids.append(ID).append("=");
											delim=true;
										}
										ids.append(value
												.substring(loc + 1));
									}
								}
							}
						}
					}
				}
			}

		}

		// 对多个文件使用合成取回
		if (result != null && result.getCode() == 0 && ids.length() > 0) {
			// Only a successful final result gets the merged ids; a single uploaded file is
			// rewritten into the same doc_id=N form.
			result.setValue(ids.toString());
		}

		return result;
	}

	/**
	 * Updates one document and requires multipart parameters; other requests get code 417 without
	 * calling the remoting object. An uploaded doc_blob part takes priority over editor content.
	 * Unlike addInfo, changes are written straight into the parameter map p.
	 */
	private Result setInfo(HttpServletRequest request, ObjectRm objectRm,
			Parameters parameters, String tokenCode, String clientIp,
			InputStream is) {
		if (!(parameters instanceof MultipartParameters)) {
			Result result = new Result();
			result.setCode(417);
			result.setMessage("Is not multipart!");
			return result;
		}
		Result result = null;
		StringHash p = parameters.getParameters();

		InputStream inputStream = ((MultipartParameters) parameters)
				.getInputStream("doc_blob");
		if (inputStream != null) {
			try {
				if (inputStream.available() <= 0) {
					inputStream = null;
				}
			} catch (IOException e) {
			}
		}

		if (inputStream == null) {
			// 如果不存在上传内容，则使用在线编辑的内容
			String content = HttpUtility.HtmlClearScript(parameters
					.getParameter(FIELD_INPUT));
			if (content != null && !content.isEmpty()) {
				byte[] bytes = null;
				TekInfo tekinfo = getTekInfo();
				if (tekinfo != null) {
					LocaleManager localeManager = tekinfo.getLocaleManager();
					if (localeManager != null) {
						try {
							bytes = content.getBytes(localeManager
									.getCharacterEncoding());
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						bytes = content.getBytes();
					}
				}
				if (bytes != null && bytes.length > 0) {
					inputStream = new ByteArrayInputStream(bytes);
					// 按当前时间设定一个内容名
					StringBuilder fileName = new StringBuilder();
					fileName.append("input");
					fileName.append(DataUtility.DateToString(new Date(),
							"yyMMddHHmmss"));
					fileName.append(".html");
					// Editor content is stored under a timestamped name written into p itself.
					p.put("doc_blob", fileName.toString());
				}
			}
		} else {

			// The file name comes from the FileItem; an empty or null name leaves doc_name and
			// doc_blob as they were sent.
			FileItem blobItem = ((MultipartParameters) parameters)
					.getFileItem("doc_blob");
			if (blobItem != null) {
				String name = blobItem.getName();
				if (name != null && !name.isEmpty()) {
					p.put("doc_name", name);
					p.put("doc_blob", name);
				}
			}
		}

		result = objectRm.setInfo(tokenCode, clientIp, p, inputStream);
		return result;
	}

	/**
	 * Passes the raw parameter map to DocumentRm.transferBlob; any other remoting type, null
	 * included, gets code 417.
	 */
	private Result transferBlob(ObjectRm objectRm,Parameters parameters, String tokenCode,
			String clientIp) {
		if (objectRm instanceof DocumentRm) {
			return ((DocumentRm) objectRm).transferBlob(tokenCode, clientIp, parameters.getParameters());
		}else {
			Result result = new Result();
			result.setCode(417);
			result.setMessage("Is not DocumentRm!");
			return result;
		}
	}
}
