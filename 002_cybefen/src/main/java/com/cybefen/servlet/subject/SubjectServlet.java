/*
 * Handles subjects: addInfo builds a new subject in several steps, while auditInfo and
 * shareToGroup are passed to SubjectRm, and other actions go to ObjectServlet. addInfo turns the
 * start and end dates into epoch milliseconds and stores each listed upload part as a temporary
 * file through SystemRm. It then asks the remoting object for a new record to learn the editable
 * fields and copies request values into them. Finally it adds the author, the editor HTML body and
 * a length-capped summary before calling addInfo. getMaxSummaryLength reads that cap from the
 * host's Subject object definition.
 */
package com.cybefen.servlet.subject;

import com.cybefen.remoting.subject.SubjectRm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.tekinfo.http.HttpUtility;
import net.tekinfo.http.MultipartParameters;
import net.tekinfo.http.Parameters;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.remoting.Field;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Record;
import net.tekinfo.remoting.Result;
import net.tekinfo.remoting.ResultInterface;
import net.tekinfo.remoting.SystemRm;
import net.tekinfo.servlet.ObjectServlet;
import net.tekinfo.system.Host;
import net.tekinfo.system.HostManager;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class SubjectServlet extends ObjectServlet {

	private static final long serialVersionUID = -229627884987611685L;

	final String FIELD_CONTENT_TYPE = "contentType";
	final String FIELD_INPUT = "subject_input";
	final String PARA_UPLOAD_IDS = "uploadIds";

	@Override
	protected ResultInterface getResult(HttpServletRequest request,
			HttpServletResponse response, ObjectRm objectRm,
			Parameters parameters, String tokenCode, String clientIp,
			String action, InputStream is) {

		if (action != null && !action.isEmpty()) {
			if (action.equals("addInfo")) {
				return addInfo(request, objectRm, parameters, tokenCode,
						clientIp, is);
			} else if (action.equals("auditInfo")) {
				// If objectRm is not a SubjectRm, this branch falls through to the base class.
				if (objectRm != null && objectRm instanceof SubjectRm) {
					StringHash info = null;
					if (parameters != null) {
						info = parameters.getParameters();
					}
					return ((SubjectRm) objectRm).auditInfo(tokenCode, clientIp,
							info);
				}
			} else if (action.equals("shareToGroup")) {
				if (objectRm != null && objectRm instanceof SubjectRm) {
					StringHash info = null;
					if (parameters != null) {
						info = parameters.getParameters();
					}
					return ((SubjectRm) objectRm).shareToGroup(tokenCode,clientIp,info);
				}
			}
		}

		return super.getResult(request, response, objectRm, parameters,
				tokenCode, clientIp, action, is);
	}

	/**
	 * Returns code 417 when a temp upload fails, getNew returns null, there are no editable
	 * fields, or the request is not multipart; a nonzero code from getNew is passed on with its
	 * message.
	 */
	private Result addInfo(HttpServletRequest request, ObjectRm objectRm,
			Parameters parameters, String tokenCode, String clientIp,
			InputStream is) {
		StringHash p = parameters.getParameters();
		// Dates arrive as day strings and get " 00:00:00" appended before parsing; a missing value
		// becomes the text "null" through String.valueOf. The text values are removed next, so a
		// date that fails to parse leaves the field absent.
		Date subjectStart = DataUtility.StringToDate(new StringBuilder(String.valueOf(p.get(
				"subject_start"))).append(" 00:00:00").toString());
		Date subjectEnd = DataUtility.StringToDate(new StringBuilder(String.valueOf(p.get(
				"subject_end"))).append(" 00:00:00").toString());
		p.remove("subject_start");
		p.remove("subject_end");
		if (subjectStart != null)
			p.put("subject_start", subjectStart.getTime());
		if (subjectEnd != null)
			p.put("subject_end", subjectEnd.getTime());
		String filename = null;
		if (parameters instanceof MultipartParameters) {
			// 对于多文件上传，必须先保存至临时文件夹中，并返回临时文件名，待与提交信息一起另行处理！
			// 临时保存指定id至本地文件
			String nums = parameters.getParameter(PARA_UPLOAD_IDS);
			String[] array = DataUtility.StringToArray(nums, ";");
			if (array != null && array.length > 0) {
				// These parts are only saved as temporary files; their streams are not passed to
				// addInfo below, which sees just the last file name.
				SystemRm systemRm = new SystemRm();
				StringBuilder systemError = new StringBuilder();
				for (int i = 0; i < array.length; i++) {
					if (array[i] != null) {
						FileItem fileItem = ((MultipartParameters) parameters)
								.getFileItem(new StringBuilder("uploadFile")
										.append(array[i]).toString());
						if (fileItem != null) {
							// filename keeps the name of the last part found, and is used later to
							// derive a summary.
							filename = fileItem.getName();
							InputStream inputStream = null;
							try {
								inputStream = fileItem.getInputStream();
							} catch (IOException e) {
							}
							if (filename != null && inputStream != null) {
								int avail = 0;
								try {
									avail = inputStream.available();
								} catch (IOException e) {
								}

								if (avail > 0) {
									StringHash systemParams = new StringHash();
									systemParams.put("file-name", filename);
									// clear-temp is sent only for the first listed id, so if that
									// part is missing or empty no clearing is requested.
									if (i == 0) {
										// 首次开始清理多余文件
										systemParams.put("clear-temp", 1);
									}
									Result sysResult = systemRm.uploadTempFile(
											tokenCode, clientIp, systemParams,
											inputStream);
									if (sysResult == null
											|| sysResult.getCode() != 0) {
										// Failures are collected instead of stopping the loop, so
										// every part is tried and each failed name appears in the
										// 417 message.
										systemError.append(filename).append(
												": 上传失败!<br/>");
									}
								}
							}
						}
					}
				}
				if (systemError.length() > 0) {
					Result result = new Result();
					result.setCode(417);
					result.setMessage(systemError.toString());
					return result;
				}
			}
		}
		 
		// 修改p的字段数据
		ObjectResult objectResult = objectRm.getNew(tokenCode, clientIp, p);
		if (objectResult == null) {
			Result result = new Result();
			result.setCode(417);
			result.setMessage("操作失败!");
			return result;
		} else if (objectResult.getCode() != 0) {
			Result result = new Result();
			result.setCode(objectResult.getCode());
			result.setMessage(objectResult.getMessage());
			return result;
		}
		Field[] fields = null;
		// Only the first record of the getNew result defines which fields the request may set.
		Record[] records = objectResult.getRecords();
		if (records != null && records.length > 0 && records[0] != null) {
			fields = records[0].getFields();
		}
		if (fields != null && fields.length > 0) {

			// Request values are copied into those fields, and getParameters(fields) then rebuilds
			// p from them.
			HttpUtility.SetValues(parameters, fields);
			boolean isMultipart = ServletFileUpload.isMultipartContent(request);
			if (isMultipart) {
				p = parameters.getParameters(fields);

				// 默认设置文档作者
				StringHash pp = p.getCopy();
				// A non-empty subject_author is also sent as doc_author.
				String author = pp.get("subject_author");
				if (author != null && !author.isEmpty())
					pp.put("doc_author", author);
				
				String contentType = null;
				
				InputStream inputStream = null;
				String content = null;
				contentType = parameters.getParameter(FIELD_CONTENT_TYPE);
				boolean isInputContent = contentType != null
						&& contentType.equals("input");
				if (isInputContent) {
					// 编辑创建
					content = HttpUtility.HtmlClearScript(p
							.get(FIELD_INPUT));
					if (content != null && !content.isEmpty()) {
						// Unlike DocumentServlet, the editor text is encoded with the platform
						// default charset.
						inputStream = new ByteArrayInputStream(
								content.getBytes());

						// 按当前时间设定一个内容名
						StringBuilder fileName = new StringBuilder();
						fileName.append("subject");
						fileName.append(DataUtility.DateToString(new Date(),
								"yyMMddHHmmss"));
						fileName.append(".html");
						pp.put("doc_blob", fileName.toString());
					}
				}
				
				String summary = pp.get("subject_summary");
				// A summary whose text is "null" counts as missing too.
				if (summary == null || summary.trim().isEmpty() || summary.trim().equals("null")) {
					// Editor content wins over the file name; for "report.pdf" the summary is
					// "report", while ".txt" keeps the whole name because the dot is at index 0.
					if (content != null) {
						// 如果摘要不存在，则根据内容生成摘要
						summary = HttpUtility.HtmlToString(content);
					}else if (filename != null) {
						int loc = filename.lastIndexOf('.');
						if (loc > 0) {
							summary = filename.substring(0, loc);
						} else {
							summary = filename;
						}

						String name = parameters.getParameter("doc_name");
						if (name == null || name.isEmpty()) {
							pp.put("doc_name", name);
						}
					}
				}

				if (summary != null && summary.length() > 0) {
					// 强制限制摘要最大长度
					int maxlength = getMaxSummaryLength(tokenCode, clientIp);
					// -1 means no cap was found, so 200 is used.
					if(maxlength<0) {
						maxlength=200;
					}
					if (summary.length() > maxlength) {
						// Pieces split on line breaks and tabs are joined without separators until
						// one would overflow. With cap 200 and pieces of 150 and 80, the result is
						// the 150-char piece, since 150 is not below 100. A single 300-char piece
						// gives its first 190 chars plus "...".
						String[] split = summary.split("\r\n|\n|\t");
						if (split != null && split.length > 0) {
							StringBuilder sb = new StringBuilder();
							for (String str : split) {
								if (str != null && !str.isEmpty()) {
									if (str.length() > maxlength - sb.length()) {
										if (sb.length() < 100) {
											sb.append(str.substring(0,
													maxlength - 10
															- sb.length()));
											sb.append("...");
										}
										break;
									}
									sb.append(str);
								}
							}
							summary = sb.toString();
						}
						// A final guard cuts any summary still over the cap to 190 chars plus
						// "...".
						if (summary.length() > maxlength) {
							summary = new StringBuilder(summary.substring(0,
									190)).append("...").toString();
						}
					}
					pp.put("subject_summary", summary);
				}

				// 提交
				return objectRm.addInfo(tokenCode, clientIp, pp, inputStream);
			} else {
				Result result = new Result();
				result.setCode(417);
				result.setMessage("操作失败!");
				return result;
			}
		} else {
			Result result = new Result();
			result.setCode(417);
			result.setMessage("没有可编辑字段!");
			return result;
		}
	}

	/**
	 * Returns the maxlength of subject_summary in the Subject object of the host found for this
	 * token and client IP, or -1 if the host manager, host, object or property is missing.
	 */
	private int getMaxSummaryLength(String tokenCode, String clientIp) {
		int max=-1;
		HostManager hm=getHostManager();
		if (hm != null) {
			// The client IP is turned into a number for the host lookup.
			long ip=DataUtility.IpToLong(clientIp);
			Host host=hm.getHost(tokenCode, ip, null);
			if(host!=null) {
				TObject tobject=host.getObject("Subject");
				if (tobject != null) {
					Property property=tobject.getProperty("subject_summary");
					if (property != null) {
						max=property.getMaxlength();
					}
				}
			}
		}
		return max;
	}
}
