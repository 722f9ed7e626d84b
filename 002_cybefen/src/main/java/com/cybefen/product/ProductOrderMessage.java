/*
 * Sends notification emails and SMS messages when a product order changes status, and sends timed
 * reminders while an order waits in one status. SendMessage4Static reacts to an old/new order pair
 * and SendMessage4Countdown compares the current time with order timestamps; both pick template
 * codes by order type and transition. Each send loads a template block from a file under the
 * configured root path, fills its placeholders from the order and its related records, and sends
 * through AuthorityOp or Device. Each send first checks the MessageQueue records and writes a
 * record after a successful send, so a repeated trigger with the same key and text is not sent
 * twice.
 */
package com.cybefen.product;

import com.cybefen.contact.Contact;
import com.cybefen.contact.ContactTelephone;
import com.cybefen.expert.Expert;
import com.cybefen.organization.Organization;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tekinfo.database.Condition;
import net.tekinfo.http.HttpUtility;
import net.tekinfo.message.MessageRecordOp;
import net.tekinfo.object.EnumValue;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.resource.Device;
import net.tekinfo.system.Authority;
import net.tekinfo.system.AuthorityOp;
import net.tekinfo.system.Host;
import net.tekinfo.system.LocaleManager;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class ProductOrderMessage {

	/**
	 * Folder under the configured root that holds the parameter file and both template files; the
	 * separators make it join directly after the root path.
	 */
	private static String MESSAGE_PATH = File.separator + "program" + File.separator + "message" + File.separator + "ProductOrder" + File.separator;
		
	/**
	 * Name of the key=value parameter file read by getParameterValue; the two names below are the
	 * email and SMS template files read by getMessageTemplete.
	 */
	private static String FILE_NAME_CONFIG = "hdw.param.cfg";
	private static String FILE_NAME_EMAIL = "hdw.email";
	private static String FILE_NAME_SMS = "hdw.sms";
	
	
	/**
	 * Values cached lazily on first successful read; a null result is not stored, so the parameter
	 * file is read again on the next call until a value is found.
	 */
	private static String urlRoot = null;
	private static String hdwEmail = null;
	
	
	/**
	 * Base address used by replace to build the {order_link} placeholder.
	 */
	public static String getUrlRoot(Host host) {
		if (urlRoot == null) {
			urlRoot = getParameterValue(host, "url_root");
		}
		
		return urlRoot;
	}
	
	
	/**
	 * Address that receives every platform email sent by sendEmail2Platform; when it stays null or
	 * empty, no platform email is sent.
	 */
	public static String getHdwEmail(Host host) {
		if (hdwEmail == null) {
			hdwEmail = getParameterValue(host, "hdw_email");
		}
		
		return hdwEmail;
	}
	
	
	/**
	 * Reads the value for key from the parameter file under the root path, returning null if the
	 * host is down, the key is empty, the file is absent, or no line matches. The file is read
	 * again on each call.
	 */
	private static String getParameterValue(Host host, String key) {
		String value = null;
		if (host == null || !host.isAlive())
			return value;

		if (key == null || key.isEmpty())
			return value;

		// The root directory comes from the host's properties; all message files are found
		// relative to it.
		String k = "tekinfo.path" + "." + "root";
		String root = host.getTekInfoProperties().get(k, "path");
		if (root == null || root.length() < 0)
			return value;

		String path = new StringBuffer().append(root).append(MESSAGE_PATH).append(FILE_NAME_CONFIG).toString();

		File configFile = new File(path);
		if (configFile == null || !configFile.exists() || !configFile.isFile())
			return value;

		// <<== 文件存在
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(configFile), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Only lines whose first character is '#' are skipped; an indented '#' line is
				// still tested against the key.
				if (line.startsWith("#"))
					continue;
				
				// Matching is a prefix test on the trimmed line, and the first matching line that
				// has '=' after position 0 ends the search.
				if (!line.trim().startsWith(key))
					continue;
				
				// The value is everything after the first '=', not trimmed: "url_root=abc" yields
				// "abc", and "url_root = abc" yields " abc".
				int loc = line.indexOf("=");
				if (loc > 0) {
					value = line.substring(loc + 1);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return value;
	}
	
	
	/**
	 * Sends the notifications for one status transition from oldOrder to newOrder, chosen by order
	 * type (10, 20, 21, 30 and 31) and by which old and new status tests pass. Within a type only
	 * the first matching branch runs, and a transition no branch names sends nothing. oldOrder is
	 * dereferenced without a check, so callers must pass it. It returns 0 on every path, whatever
	 * the sends report.
	 */
	public static int SendMessage4Static(Host host, ProductOrder oldOrder, ProductOrder newOrder, ProductOrderOp orderOp) {
		int flagValue = 0;
		if (host == null || !host.isAlive())
			return flagValue;

		if (newOrder == null)
			return flagValue;
		
		User receiveUser = null;
		
		// In every type, sendEmail2Platform goes to the configured platform address, SendUser* to
		// the seller user, and SendRecv* to the buyer user, preferring the contact stored on the
		// order's sub-record.
		switch (newOrder.getType()) {
		case 10:
			// A cart or consult order becoming an order notifies the platform, and the seller by
			// SMS and email.
			if ((oldOrder.isCartStatus() || oldOrder.isConsultStatus()) && newOrder.isOrderStatus()) {
				// AP1、AJ1
				sendEmail2Platform(host, "AP1-1", oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getSellerUserId());
				SendUserSMS(host, "AJ1-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				SendUserEmail(host, "AJ1-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isCollectedStatus() && newOrder.isSendStatus()) {
				// AP2, AW2
				sendEmail2Platform(host, "AP2-2", oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "AW2-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				SendRecvEmail(host, "AW2-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isCollectedStatus() && newOrder.isConsultStatus()) {
				// BW2
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "BW2-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isCollectedStatus() && newOrder.isCloseStatus()) {
				// BP3
				sendEmail2Platform(host, "BP3-2", oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isSendStatus() && newOrder.isCompleteStatus()) {
				// AW4
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "AW4-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isSendStatus() && newOrder.isApplyStatus()) {
				// BP5
				sendEmail2Platform(host, "BP5-2", oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isSendStatus() && newOrder.isCloseStatus()) {
				// BP6、BW6、BJ6
				sendEmail2Platform(host, "BP6-2", oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "BW6-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getSellerUserId());
				SendUserSMS(host, "BJ6-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				SendUserEmail(host, "BJ6-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isApplyStatus() && newOrder.isCloseStatus()) {
				// BJ5-2、BJ5-3
				receiveUser = User.GetUser(host, orderOp.getSellerUserId());
				SendUserSMS(host, "BJ5-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				SendUserEmail(host, "BJ5-3", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			}
			break;
		// Type 20 follows the same transitions as type 10 but uses its own template codes.
		case 20:
			if ((oldOrder.isCartStatus() || oldOrder.isConsultStatus()) && newOrder.isOrderStatus()) {
				// EP1、EJ1
				sendEmail2Platform(host, "EP1-1", oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getSellerUserId());
				SendUserSMS(host, "EJ1-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				SendUserEmail(host, "EJ1-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isCollectedStatus() && newOrder.isSendStatus()) {
				// EP2
				sendEmail2Platform(host, "EP2-2", oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "EW2-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				SendRecvEmail(host, "EW2-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isCollectedStatus() && newOrder.isConsultStatus()) {
				// FW2
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "FW2-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isCollectedStatus() && newOrder.isCloseStatus()) {
				// FP3
				sendEmail2Platform(host, "FP3-2", oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isSendStatus() && newOrder.isCompleteStatus()) {
				// EW5
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "EW5-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isSendStatus() && newOrder.isApplyStatus()) {
				// FP6
				sendEmail2Platform(host, "FP6-2", oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isSendStatus() && newOrder.isCloseStatus()) {
				// FP7、FW7、FJ7
				sendEmail2Platform(host, "FP7-2", oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "FW7-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getSellerUserId());
				SendUserSMS(host, "FJ7-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				SendUserEmail(host, "FJ7-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isApplyStatus() && newOrder.isCloseStatus()) {
				// FJ6-2、FJ6-3
				receiveUser = User.GetUser(host, orderOp.getSellerUserId());
				SendUserSMS(host, "FJ6-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				SendUserEmail(host, "FJ6-3", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			}
			break;	
		case 21:
			// Type 21 differs from type 20 in three ways: a collected order moving to a payment
			// status (isPaymentStatusAbsolute) sends the buyer an SMS, payment to send and payment
			// to close get their own branches, and the collected-to-send branch is absent.
			if ((oldOrder.isCartStatus() || oldOrder.isConsultStatus()) && newOrder.isOrderStatus()) {
				// EP1、EJ1
				sendEmail2Platform(host, "EP1-1", oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getSellerUserId());
				SendUserSMS(host, "EJ1-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				SendUserEmail(host, "EJ1-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isCollectedStatus() && newOrder.isPaymentStatusAbsolute()) {
				// EW2-3
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "EW2-3", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isCollectedStatus() && newOrder.isConsultStatus()) {
				// FW2
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "FW2-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isCollectedStatus() && newOrder.isCloseStatus()) {
				// FP3
				sendEmail2Platform(host, "FP3-2", oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isPaymentStatus() && newOrder.isSendStatus()) {
				// EP3
				// 不是卖家、客服角色，则发邮件
				User user = orderOp.getUser();
				// The platform email is sent when no operating user is known, or when the operator
				// is neither the seller nor in the customer-service role.
				if (user == null || (user.getId() != orderOp.getSellerUserId() && !user.isCustomerServiceRole()))
					sendEmail2Platform(host, "EP3-1", oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isPaymentStatus() && newOrder.isCloseStatus()) {
				// FP7、FW7、FJ7
				sendEmail2Platform(host, "FP7-2", oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "FW7-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getSellerUserId());
				SendUserSMS(host, "FJ7-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				SendUserEmail(host, "FJ7-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isSendStatus() && newOrder.isCompleteStatus()) {
				// EW5
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "EW5-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isSendStatus() && newOrder.isApplyStatus()) {
				// FP6
				sendEmail2Platform(host, "FP6-2", oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isSendStatus() && newOrder.isCloseStatus()) {
				// FP7、FW7、FJ7
				sendEmail2Platform(host, "FP7-2", oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "FW7-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getSellerUserId());
				SendUserSMS(host, "FJ7-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				SendUserEmail(host, "FJ7-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isApplyStatus() && newOrder.isCloseStatus()) {
				// FJ6-2、FJ6-3
				receiveUser = User.GetUser(host, orderOp.getSellerUserId());
				SendUserSMS(host, "FJ6-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				SendUserEmail(host, "FJ6-3", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			}
			break;
		// Types 30 and 31 share one branch set; the apply-to-close branch sends only an SMS, with
		// no seller email.
		case 30:
		case 31:	
			if ((oldOrder.isCartStatus() || oldOrder.isConsultStatus()) && newOrder.isOrderStatus()) {
				// CP1, CJ1
				sendEmail2Platform(host, "CP1-2", oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getSellerUserId());
				SendUserSMS(host, "CJ1-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isCollectedStatus() && newOrder.isPaymentStatusAbsolute()) {
				// CW2
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "CW2-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isCollectedStatus() && newOrder.isConsultStatus()) {
				// DP2、DW2
				sendEmail2Platform(host, "DP2-2", oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "DW2-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isCollectedStatus() && newOrder.isCloseStatus()) {
				// DP3
				sendEmail2Platform(host, "DP3-2", oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isPaymentStatus() && newOrder.isSendStatus()) {
				// CP3
				// 不是卖家、客服角色，则发邮件
				User user = orderOp.getUser();
				if (user == null || (user.getId() != orderOp.getSellerUserId() && !user.isCustomerServiceRole()))
					sendEmail2Platform(host, "CP3-1", oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isPaymentStatus() && newOrder.isCloseStatus()) {
				// DP6、DW6、DJ6
				sendEmail2Platform(host, "DP6-2", oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "DW6-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);	
				receiveUser = User.GetUser(host, orderOp.getSellerUserId());
				SendUserSMS(host, "DJ6-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				SendUserEmail(host, "DJ6-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isSendStatus() && newOrder.isCompleteStatus()) {
				// CW5
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "CW5-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);				
			} else if (oldOrder.isSendStatus() && newOrder.isApplyStatus()) {
				// DP5
				sendEmail2Platform(host, "DP5-2", oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isSendStatus() && newOrder.isCloseStatus()) {
				// DP6、DW6、DJ6
				sendEmail2Platform(host, "DP6-2", oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
				SendRecvSMS(host, "DW6-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				receiveUser = User.GetUser(host, orderOp.getSellerUserId());
				SendUserSMS(host, "DJ6-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				SendUserEmail(host, "DJ6-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			} else if (oldOrder.isApplyStatus() && newOrder.isCloseStatus()) {
				// DJ5-2
				receiveUser = User.GetUser(host, orderOp.getSellerUserId());
				SendUserSMS(host, "DJ5-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
			}
			break;
		}
		
		return flagValue;
	}
	
	
	/**
	 * Sends time-based reminders for an order that still holds its old status and is meant to be
	 * called repeatedly. Which messages fire depends on how long ago the order or payment time
	 * was, or on whether a service starts today. It returns 0 on every path. Repeated calls inside
	 * one window rely on the isSent check in each sender to avoid duplicates.
	 */
	public static int SendMessage4Countdown(Host host, ProductOrder oldOrder, ProductOrder newOrder, ProductOrderOp orderOp) {
		int flagValue = 0;
		if (host == null || !host.isAlive())
			return flagValue;

		if (newOrder == null)
			return flagValue;
		
		// 最新执行时间戳		
		long currentTimeMillis = host.currentTimeMillis(); 
		// 当天8点的时间戳
		long currentTime_8 = DataUtility.GetMinTimeInMillis(currentTimeMillis, "yyyy-MM-dd") + 8 * 60 * 60 * 1000; // 8:00	
		
		// currentTime_8 above is midnight of the current date, as computed by
		// DataUtility.GetMinTimeInMillis, plus 8 hours; the start-day reminders fire only at or
		// after that time.
		User receiveUser = null;
				
		switch (newOrder.getType()) {
		case 10:
			if (oldOrder.isOrderStatus()) {
				// BP1、BP4、BW4、BJ4
				long diff = currentTimeMillis - newOrder.getTimeOrder();
				// Windows for type 10: 30 to under 45 minutes after ordering sends only the
				// platform notice, and 45 minutes or more sends the timeout messages to all three
				// parties. For example, 40 minutes gives only BP1-2, and 50 minutes gives the
				// second set.
				if (diff >= 30 * 60 * 1000 && diff < 45 * 60 * 1000)
					sendEmail2Platform(host, "BP1-2", oldOrder.getStatus(), newOrder, orderOp);
				if (diff >= 45 * 60 * 1000) {
					sendEmail2Platform(host, "BP4-2", oldOrder.getStatus(), newOrder, orderOp);
					receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
					SendRecvSMS(host, "BW4-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
					receiveUser = User.GetUser(host, orderOp.getSellerUserId());
					SendUserSMS(host, "BJ4-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
					SendUserEmail(host, "BJ4-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				}
			} else if (oldOrder.isSendStatus() ) {
				// AW3、AJ3
				ObjectStructure sub = newOrder.getSub(host);
				// A sent order gets start-day reminders only when its sub-record is an
				// OrderAppraisal with a positive start time.
				if (sub != null && sub instanceof OrderAppraisal) {					
					long start = ((OrderAppraisal)sub).getStart();
					if (start > 0) {
						String day1 = DataUtility.LongToDateString(start, "yyyy-MM-dd");
						String day2 = DataUtility.LongToDateString(currentTimeMillis, "yyyy-MM-dd");
						// Both sides get an SMS when the service start date, formatted as
						// yyyy-MM-dd, equals today and it is 08:00 or later. With a start of 14:00
						// today, a run at 09:00 sends and a run at 07:30 does not.
						if (currentTimeMillis >= currentTime_8 && day1.equals(day2)) {
							receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
							SendRecvSMS(host, "AW3-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
							receiveUser = User.GetUser(host, orderOp.getSellerUserId());
							SendUserSMS(host, "AJ3-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
						}
					}
				}
			} 
			break;
		case 20:
			if (oldOrder.isOrderStatus()) {
				// FP1、FP4、FW4、FJ4
				long diff = currentTimeMillis - newOrder.getTimeOrder();
				// Types 20 and 21 use shorter windows: 15 to under 30 minutes for the platform
				// notice, and 30 minutes or more for the timeout set.
				if (diff >= 15 * 60 * 1000 && diff < 30 * 60 * 1000)
					sendEmail2Platform(host, "FP1-2", oldOrder.getStatus(), newOrder, orderOp);
				if (diff >= 30 * 60 * 1000) {
					sendEmail2Platform(host, "FP4-2", oldOrder.getStatus(), newOrder, orderOp);
					receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
					SendRecvSMS(host, "FW4-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
					receiveUser = User.GetUser(host, orderOp.getSellerUserId());
					SendUserSMS(host, "FJ4-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
					SendUserEmail(host, "FJ4-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				}
			} else if (oldOrder.isSendStatus()) {
				// EW4、EJ4
				ObjectStructure sub = newOrder.getSub(host);
				if (sub != null && sub instanceof OrderCooperation) {					
					long start = ((OrderCooperation)sub).getStart();
					if (start > 0) {
						String day1 = DataUtility.LongToDateString(start, "yyyy-MM-dd");
						String day2 = DataUtility.LongToDateString(currentTimeMillis, "yyyy-MM-dd");
						if (currentTimeMillis >= currentTime_8 && day1.equals(day2)) {
							receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
							SendRecvSMS(host, "EW4-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
							receiveUser = User.GetUser(host, orderOp.getSellerUserId());
							SendUserSMS(host, "EJ4-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
						}
					}					
				}
			}
			break;
		case 21:
			if (oldOrder.isOrderStatus()) {
				// FP1、FP4、FW4、FJ4
				long diff = currentTimeMillis - newOrder.getTimeOrder();
				if (diff >= 15 * 60 * 1000 && diff < 30 * 60 * 1000)
					sendEmail2Platform(host, "FP1-2", oldOrder.getStatus(), newOrder, orderOp);
				if (diff >= 30 * 60 * 1000) {
					sendEmail2Platform(host, "FP4-2", oldOrder.getStatus(), newOrder, orderOp);
					receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
					SendRecvSMS(host, "FW4-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
					receiveUser = User.GetUser(host, orderOp.getSellerUserId());
					SendUserSMS(host, "FJ4-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
					SendUserEmail(host, "FJ4-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				}
			} else if (oldOrder.isPaymentStatus() && !oldOrder.isPaymentOfflineStatus()) {
				// FP5、FW5、FJ5
				long diff = currentTimeMillis - newOrder.getTimePayment();
				// An online-paid order (offline payment is excluded) gets reminders once 4 hours
				// or more have passed since the payment time.
				if (diff >= 4 * 60 * 60 * 1000) {
					sendEmail2Platform(host, "FP5-1", oldOrder.getStatus(), newOrder, orderOp);
					receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
					SendRecvSMS(host, "FW5-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
					receiveUser = User.GetUser(host, orderOp.getSellerUserId());
					SendUserSMS(host, "FJ5-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				}
			} else if (oldOrder.isSendStatus()) {
				// EW4、EJ4
				ObjectStructure sub = newOrder.getSub(host);
				if (sub != null && sub instanceof OrderCooperation) {					
					long start = ((OrderCooperation)sub).getStart();
					if (start > 0) {
						String day1 = DataUtility.LongToDateString(start, "yyyy-MM-dd");
						String day2 = DataUtility.LongToDateString(currentTimeMillis, "yyyy-MM-dd");
						if (currentTimeMillis >= currentTime_8 && day1.equals(day2)) {
							receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
							SendRecvSMS(host, "EW4-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
							receiveUser = User.GetUser(host, orderOp.getSellerUserId());
							SendUserSMS(host, "EJ4-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
						}
					}					
				}
			}
			break;
		case 30:
		case 31:
			if (oldOrder.isOrderStatus()) {
				// DP1、DP7、DW7、DJ7
				long diff = currentTimeMillis - newOrder.getTimeOrder();
				// The hour count is integer division, so it must be 1 to 3 whole hours. For
				// example, 59 minutes gives 0 and nothing is sent, 2.5 hours gives 2 and DP1-2 is
				// sent, and exactly 4 hours gives 4, which fails here but meets the test below.
				if (diff / (60 * 60 * 1000) > 0 && diff / (60 * 60 * 1000) < 4) {
					// diff was computed before this subtraction, so the change affects only the
					// lateTime passed on. It makes isSent also match MessageQueue rows by
					// message_queue_time against a point one hour before now.
					currentTimeMillis -= 1 * 60 * 60 * 1000; // 本次执行时间前推一小时,防止重复发邮件
					sendEmail2Platform(host, "DP1-2", oldOrder.getStatus(), newOrder, orderOp, currentTimeMillis);
				}
				// From 4 hours on, the timeout set goes to the platform, the buyer and the seller.
				if (diff >= 4 * 60 * 60 * 1000) {
					sendEmail2Platform(host, "DP7-2", oldOrder.getStatus(), newOrder, orderOp);
					receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
					SendRecvSMS(host, "DW7-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
					receiveUser = User.GetUser(host, orderOp.getSellerUserId());
					SendUserSMS(host, "DJ7-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
					SendUserEmail(host, "DJ7-2", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				}
			} else if (oldOrder.isPaymentStatus() && !oldOrder.isPaymentOfflineStatus()) {
				// DP4、DW4、DJ4
				long diff = currentTimeMillis - newOrder.getTimePayment();
				if (diff >= 4 * 60 * 60 * 1000) {
					sendEmail2Platform(host, "DP4-1", oldOrder.getStatus(), newOrder, orderOp);
					receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
					SendRecvSMS(host, "DW4-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
					receiveUser = User.GetUser(host, orderOp.getSellerUserId());
					SendUserSMS(host, "DJ4-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
				}
			} else if (oldOrder.isSendStatus()) {
				// CW4、CJ4
				ObjectStructure sub = newOrder.getSub(host);
				if (sub != null && sub instanceof OrderExpert) {					
					long start = ((OrderExpert)sub).getStart();
					if (start > 0) {
						String day1 = DataUtility.LongToDateString(start, "yyyy-MM-dd");
						String day2 = DataUtility.LongToDateString(currentTimeMillis, "yyyy-MM-dd");
						if (currentTimeMillis >= currentTime_8 && day1.equals(day2)) {
							receiveUser = User.GetUser(host, orderOp.getBuyerUserId());
							SendRecvSMS(host, "CW4-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
							receiveUser = User.GetUser(host, orderOp.getSellerUserId());
							SendUserSMS(host, "CJ4-1", receiveUser, oldOrder.getStatus(), newOrder, orderOp);
						}
					}					
				}
			} 
			break;
		}
		
		return flagValue;
	}
	
	
	/**
	 * Same as the six-argument form with no time condition on the duplicate check.
	 */
	public static boolean sendEmail2Platform(Host host, String emailCode, int prevStatus, ProductOrder order, ProductOrderOp orderOp) {
		return sendEmail2Platform(host, emailCode, prevStatus, order, orderOp, null);
	}
	
	
	/**
	 * Fills the email template named by emailCode and mails it to the configured platform address.
	 * It returns true without sending when an identical MessageQueue record already exists, and
	 * false when the host, code, address or template is missing. order must be non-null because
	 * its code is read.
	 */
	public static boolean sendEmail2Platform(Host host, String emailCode, int prevStatus, ProductOrder order, ProductOrderOp orderOp, Long lateTime) {
		boolean flag = false;
		if (host == null || !host.isAlive())
			return flag;
		
		if (emailCode == null)
			return flag;
		
		// The recipient comes from the hdw_email parameter rather than from any user record.
		String receiverEmail = getHdwEmail(host);
		if (receiverEmail == null || receiverEmail.isEmpty())
			return flag;
	
		// The template key is the code followed by a fixed email suffix; SendSMS uses a different
		// suffix for the SMS file.
		String startKey = new StringBuffer().append(emailCode).append("邮件").toString();		
		String templete = getMessageTemplete(host, FILE_NAME_EMAIL, startKey);
		
		// A missing template yields null here, which stops the send.
		String[] email = buildEmail(templete, host, order, orderOp);
		if (email == null || email.length < 2)
			return flag;
		
		// The queue name combines a fixed sender label with the key, order code and both status
		// labels, so each transition gets its own duplicate-check key.
		String fieldName = getMessageQueueFieldName(host, "示例平台", startKey, order.getCode(), prevStatus, order.getStatus());
		// The stored text is subject and body joined by "<>"; isSent compares this exact string,
		// so a different filled text counts as a new message.
		String message = new StringBuilder(String.valueOf(email[0])).append("<>").append(email[1]).toString();
		
		// Duplicate check for channel type 1 (email) to this address.
		if (isSent(host, fieldName, order, 1, receiverEmail, message, lateTime))
			return true;
		
		// The body is converted with HttpUtility.StringToHTML before sending.
		flag = AuthorityOp.SendEmail(host, receiverEmail, email[0], HttpUtility.StringToHTML(email[1]));
		
		if (flag) {
			saveSent(host, fieldName, order, 1, receiverEmail, message);
		}
		
		return flag;
	}
	
	
	/**
	 * Emails the seller (or any given user) at the token code of the user's identity authority of
	 * kind 2. Nothing is sent when that authority is absent or not an access authority.
	 */
	private static boolean SendUserEmail(Host host, String emailCode, User receiveUser, int prevStatus, ProductOrder order, ProductOrderOp orderOp) {
		if (host == null || !host.isAlive())
			return false;
		
		if (receiveUser == null)
			return false;
		
		// Kind 2 is used for email here, and kind 1 for SMS in SendUserSMS.
		Authority auth = Authority.getIdentityAuthority(host, 2, receiveUser);
		if (auth == null || !auth.isAccessAuthority())
			return false;
		
		return SendEmail(host, emailCode, receiveUser.getName(), auth.getTokenCode(), prevStatus, order, orderOp);
	}
	
	
	/**
	 * Emails the buyer, preferring the email stored on the order's appraisal, cooperation or
	 * expert sub-record, and otherwise the token code of the user's kind-2 authority.
	 */
	private static boolean SendRecvEmail(Host host, String emailCode, User receiveUser, int prevStatus, ProductOrder order, ProductOrderOp orderOp) {
		if (host == null || !host.isAlive())
			return false;
		
		if (receiveUser == null)
			return false;
		
		String recvName = null;
		String recvEmail = null;
		
		// order is dereferenced here, so it must be non-null.
		ObjectStructure sub = order.getSub(host);
		if (sub != null) {
			if (sub instanceof OrderAppraisal)
				recvEmail = ((OrderAppraisal)sub).getEmail();
			else if (sub instanceof OrderCooperation)
				recvEmail = ((OrderCooperation)sub).getEmail();
			else if (sub instanceof OrderExpert)
				recvEmail = ((OrderExpert)sub).getEmail();
		}
		
		// recvName is set only on this fallback path. When the sub-record supplies the address,
		// SendEmail uses the address itself as the name in the duplicate key.
		if (recvEmail == null || recvEmail.isEmpty()) {
			recvName = receiveUser.getName();
			
			Authority auth = Authority.getIdentityAuthority(host, 2, receiveUser);
			if (auth != null && auth.isAccessAuthority()) {
				recvEmail = auth.getTokenCode();
			} 
		}
		
		return SendEmail(host, emailCode, recvName, recvEmail, prevStatus, order, orderOp);
	}

	
	/**
	 * Shared sender for user and buyer emails: it builds the email from the template, derives the
	 * duplicate key from the recipient name, and sends and records it as sendEmail2Platform does,
	 * but with no time condition.
	 */
	private static boolean SendEmail(Host host, String emailCode, String recvName, String recvEmail, int prevStatus, ProductOrder order, ProductOrderOp orderOp) {
		boolean flag = false;
		
		if (host == null || !host.isAlive())
			return flag;

		if (emailCode == null)
			return flag;
		
		if (recvEmail == null || recvEmail.isEmpty())
			return false;
	
		String startKey = new StringBuffer().append(emailCode).append("邮件").toString();		
		String templete = getMessageTemplete(host, FILE_NAME_EMAIL, startKey);
		
		String[] email = buildEmail(templete, host, order, orderOp);
		if (email == null || email.length < 2)
			return flag;
		
		// With no name, the address is used, so "|key|..." never begins with an empty segment for
		// a known recipient.
		if(recvName == null || recvName.isEmpty())
			recvName = recvEmail;
		
		// The recipient name leads the key, so the same transition for two recipients gets two
		// separate records.
		String fieldName = getMessageQueueFieldName(host, recvName, startKey, order.getCode(), prevStatus, order.getStatus());
		String message = new StringBuilder(String.valueOf(email[0])).append("<>").append(email[1]).toString();
		
		// Duplicate check for channel type 1, using the recipient's address and the exact
		// subject<>body text.
		if (isSent(host, fieldName, order, 1, recvEmail, message, null))
			return true;
		
		flag = AuthorityOp.SendEmail(host, recvEmail, email[0], HttpUtility.StringToHTML(email[1]));
		
		if (flag) {
			saveSent(host, fieldName, order, 1, recvEmail, message);
		}
		
		return flag;
	}
	
	
	/**
	 * Sends an SMS to the given user at the token code of the user's identity authority of kind 1,
	 * and returns false when that authority is missing or not an access authority.
	 */
	private static boolean SendUserSMS(Host host, String smsCode, User receiveUser, int prevStatus, ProductOrder order, ProductOrderOp orderOp) {
		boolean flag = false;
		
		if (host == null || !host.isAlive())
			return flag;
		
		if (receiveUser == null)
			return flag;
				
		// Kind 1 supplies the mobile number, in contrast to kind 2 for email.
		Authority auth = Authority.getIdentityAuthority(host, 1, receiveUser);
		if (auth == null || !auth.isAccessAuthority())
			return flag;
		
		return SendSMS(host, smsCode, receiveUser.getName(), auth.getTokenCode(), prevStatus, order, orderOp);
	}
	
	
	/**
	 * Sends an SMS to the buyer, preferring the phone on the order's sub-record, and otherwise the
	 * user's kind-1 authority token. As in SendRecvEmail, recvName stays null when the sub-record
	 * supplies the number.
	 */
	private static boolean SendRecvSMS(Host host, String emailCode, User receiveUser, int prevStatus, ProductOrder order, ProductOrderOp orderOp) {
		if (host == null || !host.isAlive())
			return false;
		
		if (receiveUser == null)
			return false;
		
		String recvName = null;
		String recvMobile = null;
		
		// order must be non-null because its sub-record is loaded here.
		ObjectStructure sub = order.getSub(host);
		if (sub != null) {
			if (sub instanceof OrderAppraisal)
				recvMobile = ((OrderAppraisal)sub).getPhone();
			else if (sub instanceof OrderCooperation)
				recvMobile = ((OrderCooperation)sub).getPhone();
			else if (sub instanceof OrderExpert)
				recvMobile = ((OrderExpert)sub).getPhone();
		}
		// An empty phone on the sub-record also falls back to the user's own number.
		if (recvMobile == null || recvMobile.isEmpty()) {
			recvName = receiveUser.getName();
			
			Authority auth = Authority.getIdentityAuthority(host, 1, receiveUser);
			if (auth != null && auth.isAccessAuthority()) {
				recvMobile = auth.getTokenCode();
			} 
		}
		
		return SendSMS(host, emailCode, recvName, recvMobile, prevStatus, order, orderOp);
	}

		
	/**
	 * Builds the SMS text from the SMS template file and sends it through Device.SendSMS, with the
	 * same check-then-record pattern as SendEmail on channel type 2. recvMobile is not checked for
	 * null or empty before use.
	 */
	private static boolean SendSMS(Host host, String smsCode, String recvName, String recvMobile, int prevStatus, ProductOrder order, ProductOrderOp orderOp) {	
		boolean flag = false;
		
		if (host == null || !host.isAlive())
			return flag;

		if (smsCode == null)
			return flag;	
	
		// The SMS key is the code followed by a fixed SMS suffix, which is different from the
		// email suffix.
		String startKey = new StringBuffer().append(smsCode).append("手机短信").toString();		
		String templete = getMessageTemplete(host, FILE_NAME_SMS, startKey);
		
		String sms = buildSMS(templete, host, order, orderOp);
		if (sms == null || sms.isEmpty())
			return flag;
		
		String fieldName = getMessageQueueFieldName(host, recvName, startKey, order.getCode(), prevStatus, order.getStatus());
		
		// Channel type 2 keeps SMS records apart from email records that share the same name and
		// number.
		if (isSent(host, fieldName, order, 2, recvMobile, sms, null))
			return true;
		
		// A record is written only when the device reports success, so a failed send is retried on
		// the next trigger.
		flag = Device.SendSMS(host, recvMobile, sms);
		
		if (flag) {
			saveSent(host, fieldName, order, 2, recvMobile, sms);
		}
		
		return flag;
	}
	
	
	/**
	 * Queues an SMS as a message record instead of sending it directly. It returns true when the
	 * user has no usable mobile number, treating that as nothing to do, and false only when the
	 * template is missing or empty or the record is not created.
	 */
	private static boolean SendSMSMessage(Host host, String smsCode, User receiveUser, int prevStatus, ProductOrder order, ProductOrderOp orderOp) {		
		String recvMobile = null;
		
		Authority auth = Authority.getIdentityAuthority(host, 1, receiveUser);
		if (auth != null && auth.isAccessAuthority()) {
			recvMobile = auth.getTokenCode();
		} 	
		
		// An empty or missing number returns true before the template is read.
		if (recvMobile == null || recvMobile.isEmpty())
			return true;
	
		String startKey = new StringBuffer().append(smsCode).append("手机短信").toString();		
		String templete = getMessageTemplete(host, FILE_NAME_SMS, startKey);
		
		String sms = buildSMS(templete, host, order, orderOp);
		if (sms == null || sms.isEmpty())
			return false;
		
		String fieldName = getMessageQueueFieldName(host, receiveUser.getName(), startKey, order.getCode(), prevStatus, order.getStatus());
				
		// The record time is set 15 days ahead, which is 1,296,000,000 ms and still within int
		// range before it is added to the long.
		long time = host.currentTimeMillis() + 15 * 24 * 3600 * 1000; // +15天
		long recordId = MessageRecordOp.AddMessageRecord(host, fieldName, sms, null, null, receiveUser, receiveUser.getName(), recvMobile, null, 
				1, 2, time, 0, 0L, 0L, "system", 0L, null);
		
		if (recordId != 0L)
			return true;
		
		return false;
	}
		
	
	/**
	 * Builds the duplicate-check key as "name|key|code|prev-next", skipping any null part. For
	 * example, receiver r1, key K, code P100 and statuses labelled X and Y give "r1|K|P100|X-Y".
	 */
	private static String getMessageQueueFieldName(Host host, String receiverName, String letterNum, String orderCode, int prevStatus, int nextStatus) {
		StringBuffer sb = new StringBuffer();
		
		if (receiverName != null)
			sb.append(receiverName).append("|");
		
		if (letterNum != null)
			sb.append(letterNum).append("|");
		
		if (orderCode != null)
			sb.append(orderCode).append("|");
		
		// Status labels come from the order_status property's enum values on the ProductOrder
		// object; when those are missing, GetOrderStatus falls back to the number.
		EnumValue[] enums = null;
		TObject orderObject = host.getObject("ProductOrder");
		if (orderObject != null) {
			Property property = orderObject.getProperty("order_status");
			if (property != null) {
				enums = property.getEnums();
			}
		}
		
		LocaleManager localeManger = host.getLocaleManager();
		// Both statuses are always appended, even when every earlier part was null.
		sb.append(GetOrderStatus(localeManger, enums, prevStatus)).append("-").append(GetOrderStatus(localeManger, enums, nextStatus));
		String name = sb.toString();
		
		return name != null ? name : "";
	}
	
	
	/**
	 * Turns a status code into its display label, first collapsing flagged codes: any code with
	 * bit 0x8000 set becomes 0x8000, otherwise any code with bit 0x1000 set becomes 0x1000.
	 */
	private static String GetOrderStatus(LocaleManager localeManger, EnumValue[] enums, int status) {
		// 0x8000 is tested first, so 0x9001 becomes 0x8000 even though bit 0x1000 is also set, and
		// 0x1002 becomes 0x1000.
		if ((status & 0x8000) == 0x8000)
			status = 0x8000;
		else if ((status & 0x1000) == 0x1000)
			status = 0x1000;
		
		// The first enum whose value parses to the status gives the label, localised through the
		// locale manager.
		if (enums != null && enums.length > 0) {
			for (EnumValue ev : enums) {
				if (ev != null) {
					if (status == DataUtility.StringToInt(ev.getValue()))
						return ev.getDisplayValue(localeManger);
				}
			}
		}	
		// With no match, the decimal code is returned; for example 0x1000 becomes "4096".
		return new StringBuilder().append(status).toString();
	}
	
	
	/**
	 * Returns the template block that follows the first line whose trimmed text starts with
	 * startKey, or null when the host, arguments, root path or file are missing or no line
	 * matches. The file is read again on each call.
	 */
	private static String getMessageTemplete(Host host, String fileName, String startKey) {
		String templete = null;
		if (host == null || !host.isAlive())
			return templete;
		
		if (fileName == null || fileName.isEmpty())
			return templete;
		
		if (startKey == null || startKey.isEmpty())
			return templete;
		
		String key = "tekinfo.path" + "." + "root";
		String root = host.getTekInfoProperties().get(key, "path");
		if (root == null || root.length() < 0)
			return templete;
		
		// The template file is looked up by name in the same message folder as the parameter file.
		String path = new StringBuffer().append(root).append(MESSAGE_PATH).append(fileName).toString();
		
		File messageFile = new File(path);
		if (messageFile == null || !messageFile.exists() || !messageFile.isFile())
			return templete;
		
		// <<== 文件存在
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(messageFile), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The marker line itself is not part of the template.
				if (line.trim().startsWith(startKey)) {
					StringBuffer sb = new StringBuffer();
					// This inner loop reads from the same reader, so after the block the outer
					// loop ends through the break below.
					while ((line = reader.readLine()) != null) {
						// A line starting with '&' ends the block. Without one, the block runs to
						// the end of the file.
						if (line.startsWith("&")) {
							break;
						}
						// Every kept line gets a trailing newline. buildEmail relies on this so
						// that a subject on the last line is still followed by "\n".
						sb.append(line).append("\n");
					}
					templete = sb.toString();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return templete;
	}
	
	
	/**
	 * Splits a filled template into {subject, body}. It returns null only when the template was
	 * null.
	 */
	private static String[] buildEmail(String templete, Host host, ProductOrder order, ProductOrderOp orderOp) {
		String em = replace(templete, host, order, orderOp);
		if (em == null)
			return null;
		
		// The lookbehind matches "subject" followed by an ASCII or full-width colon in any case;
		// the match is the rest of that line up to the newline.
		Pattern p = Pattern.compile("(?<=(subject[:：]))([^\\n]*)(?=\\n)+?", (Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
		Matcher m = p.matcher(em);
		
		String title = null;
		String content = null;
		if (m.find()) {
			// The subject keeps any space after the colon, so "Subject: Hi\nBody\n" gives " Hi".
			// The body starts at the newline after the subject, so any text before the subject
			// line is dropped.
			title = em.substring(m.start(), m.end());
			content = em.substring(m.end());
		} else {
			content = em;
		}
		// A missing or empty subject falls back to a fixed default title.
		if (title == null || title.isEmpty())
			title = "示例平台通知";
		
		// Only a single leading and a single trailing newline are removed from each part; the body
		// "Body\n" becomes "Body".
		if (title != null) {
			if (title.startsWith("\n"))
				title = title.substring(1);
			if (title.endsWith("\n"))
				title = title.substring(0, title.length()-1);
		}
		if (content != null) {
			if (content.startsWith("\n"))
				content = content.substring(1);
			if (content.endsWith("\n"))
				content = content.substring(0, content.length()-1);
		}
		
		String[] email = new String[2];
		email[0] = title;
		email[1] = content;
		
		return email;
	}
	
	
	/**
	 * Fills an SMS template and removes one leading and one trailing newline. It returns null when
	 * the template was null, so SendSMS does not send.
	 */
	private static String buildSMS(String templete, Host host, ProductOrder order, ProductOrderOp orderOp) {
		String sms = replace(templete, host, order, orderOp);
		if (sms == null)
			return null;
		
		if (sms.startsWith("\n"))
			sms = sms.substring(1);
		if (sms.endsWith("\n"))
			sms = sms.substring(0, sms.length()-1);

		return sms;
	}
	
	
	/**
	 * Replaces each {placeholder} in the template with text taken from the order, its sub-record,
	 * the buyer, the seller and the current time. It returns the template unchanged when it is
	 * null or empty, or when order or orderOp is null.
	 */
	private static String replace(String templete, Host host, ProductOrder order, ProductOrderOp orderOp) {
		if (templete == null || templete.isEmpty())
			return templete;
		
		if (order == null || orderOp == null) 
			return templete;
		
		// 订单号
		String order_code = order.getCode();
		templete = DataUtility.Replace(templete, "{order_code}", order_code);
		
		// 订单类型
		String order_type = null;
		// The order type label is the display value of the order_type enum entry whose value
		// equals order.getType().
		TObject orderObject = orderOp.getObject();
		if (orderObject != null) {
			Property property = orderObject.getProperty("order_type");
			if (property != null) {
				EnumValue[] evs = property.getEnums();
				for (int i = 0; i < evs.length; ++i) {
					EnumValue ev = evs[i];
					if (ev != null) {
						if (DataUtility.StringToInt(ev.getValue()) == order.getType()) {
							order_type = ev.getDisplayValue(host.getLocaleManager());
							break;
						}
					}
				}
			}
		}
		templete = DataUtility.Replace(templete, "{order_type}", order_type);
		
		// 协助联系网址
		String order_link = null;
		// The link joins the root and the request's uri-path with exactly one slash between them,
		// then adds the order id. For example, root "a/" and uri "p" with id 5 give
		// "a/p?order_id=5". If either part is missing, the link stays null.
		String root = getUrlRoot(host);
		String uri = orderOp.getParameterValue("uri-path");
		if (root != null && !root.isEmpty() && uri != null && !uri.isEmpty()) {
			if (root.endsWith("/"))
				root = root.substring(0, root.length()-1);
			if (!uri.startsWith("/"))
				uri = new StringBuilder("/").append(uri).toString();
			order_link = new StringBuffer().append(root).append(uri).append("?order_id=").append(order.getId()).toString();
		}
		templete = DataUtility.Replace(templete, "{order_link}", order_link);
		
		// 下单时间
		String time_order = DataUtility.LongToDateString(order.getTimeOrder(), "yyyy-MM-dd HH:mm:ss");
		templete = DataUtility.Replace(templete, "{time_order}", time_order);
		
		// 派单时间
		String time_send = DataUtility.LongToDateString(order.getTimeSend(), "yyyy-MM-dd HH:mm:ss");
		templete = DataUtility.Replace(templete, "{time_send}", time_send);
		
		// 提交时间
		String time_apply = DataUtility.LongToDateString(order.getTimeApply(), "yyyy-MM-dd HH:mm:ss");
		templete = DataUtility.Replace(templete, "{time_apply}", time_apply);
		
		// 结单时间
		String time_complete = DataUtility.LongToDateString(order.getTimeComplete(), "yyyy-MM-dd HH:mm:ss");
		templete = DataUtility.Replace(templete, "{time_complete}", time_complete);
		
		// 关闭时间
		String time_close = DataUtility.LongToDateString(order.getTimeClose(), "yyyy-MM-dd HH:mm:ss");
		templete = DataUtility.Replace(templete, "{time_close}", time_close);
		
		// 当前时间
		String time_current = DataUtility.LongToDateString(host.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		templete = DataUtility.Replace(templete, "{time_current}", time_current);
		
		// 超时时间
		String timeout_hour = null; 
		if (order.getTimeOrder() != 0) {
			// The value is whole hours since the order was placed, using integer division, so 150
			// minutes gives "2"; it stays null when no order time is set.
			timeout_hour = String.valueOf((host.currentTimeMillis() - order.getTimeOrder()) / (60 * 60 * 1000));
		}	
		templete = DataUtility.Replace(templete, "{timeout_hour}", timeout_hour);
		
		// 遗弃原因
		String abandon_reason = order.getRemark();
		templete = DataUtility.Replace(templete, "{abandon_reason}", abandon_reason);
		
		// 买方名称
		String buyer_name = null;
		User buyer = User.GetUser(host, orderOp.getBuyerUserId());
		if (buyer != null) {
			buyer_name = buyer.getName();
		}
		templete = DataUtility.Replace(templete, "{buyer_name}", buyer_name);
		
		// 买方电话
		String buyer_phone = null;
		ObjectStructure sub = order.getSub(host);	
		// The buyer phone comes from whichever of the three sub-record types the order has, and is
		// null otherwise.
		buyer_phone = (sub instanceof OrderAppraisal) ? ((OrderAppraisal)sub).getPhone() : ((sub instanceof OrderCooperation) ? ((OrderCooperation)sub).getPhone() : (sub instanceof OrderExpert) ? ((OrderExpert)sub).getPhone() : null);		
		templete = DataUtility.Replace(templete, "{buyer_phone}", buyer_phone);
		
		// 卖方名称
		String seller_name = null;
		ObjectStructure seller = order.getLink(host);
		if (seller != null) {
			seller_name = seller.getName();	
		}		
		templete = DataUtility.Replace(templete, "{seller_name}", seller_name);
		
		// 卖方电话
		String seller_phone = null;	
		// The seller phone is searched among the ContactTelephone entries of the contacts linked
		// to the order's link name and id.
		Map<Contact, ObjectStructure[]> contactMap = Contact.GetContact(host, order.getLinkName(), order.getLinkId(), Boolean.valueOf(true), 2);
		if (contactMap != null) {
			for (Contact contact : contactMap.keySet()) {
				if (contact == null)
					continue;
				
				ObjectStructure[] subContact = contactMap.get(contact);
				if (subContact != null && subContact.length > 0) {
					for (int i = 0; i < subContact.length; i++) {
						if (subContact[i] instanceof ContactTelephone) {
							ContactTelephone phone = (ContactTelephone)subContact[i];
							seller_phone = phone.getPhone();
							// This break leaves only the inner loop over one contact's entries.
							if (seller_phone != null && !seller_phone.isEmpty())
								break;
						}
					}				
				}
			}
		}
		templete = DataUtility.Replace(templete, "{seller_phone}", seller_phone);
		
		// 卖方地址
		String seller_address = null;
		// The address joins state, city and street with spaces, skipping empty parts. For example,
		// "S", "" and "St" give "S St". It is empty when the seller is neither an Organization nor
		// an Expert.
		StringBuffer addr = new StringBuffer();
		if (seller instanceof Organization) {
			Organization org = (Organization)seller;
			if (org.getState() != null && !org.getState().isEmpty())
				addr.append(org.getState()).append(" ");
			if (org.getCity() != null && !org.getCity().isEmpty())
				addr.append(org.getCity()).append(" ");
			if (org.getStreet() != null && !org.getStreet().isEmpty())
				addr.append(org.getStreet());
		} else if (seller instanceof Expert) {
			Expert expert = (Expert)seller;
			if (expert.getState() != null && !expert.getState().isEmpty())
				addr.append(expert.getState()).append(" ");
			if (expert.getCity() != null && !expert.getCity().isEmpty())
				addr.append(expert.getCity()).append(" ");
			if (expert.getStreet() != null && !expert.getStreet().isEmpty())
				addr.append(expert.getStreet());
		}	
		seller_address = addr.toString();
		templete = DataUtility.Replace(templete, "{seller_address}", seller_address);
		
		// 服务项目
		String service_item = null;
		// Item names are joined with "、"; when getProductItems returns null, the placeholder gets
		// null.
		ProductItem[] items = order.getProductItems(host);
		if (items != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < items.length; ++i) {
				if (i != 0)
					sb.append("、");
				sb.append(items[i].getName());
			}	
			service_item = sb.toString();
		}	
		templete = DataUtility.Replace(templete, "{service_item}", service_item);
		
		// 预约、约定时间
		String service_start = null;
		String service_start_day = null;
		String service_start_time = null;
		String service_end = null;
		String service_end_day = null;
		String service_end_time = null;
		// Appraisal and expert records fill both start and end values; a cooperation record fills
		// only the start, so its end placeholders get null.
		if (sub instanceof OrderAppraisal) {
			OrderAppraisal sub1 = (OrderAppraisal)sub;
			service_start = DataUtility.LongToDateString(sub1.getStart(), "yyyy-MM-dd HH:mm:ss");
			service_start_day = DataUtility.LongToDateString(sub1.getStart(), "yyyy-MM-dd");
			service_start_time = DataUtility.LongToDateString(sub1.getStart(), "HH:mm");	
			
			service_end = DataUtility.LongToDateString(sub1.getEnd(), "yyyy-MM-dd HH:mm:ss");
			service_end_day = DataUtility.LongToDateString(sub1.getEnd(), "yyyy-MM-dd");
			service_end_time = DataUtility.LongToDateString(sub1.getEnd(), "HH:mm");			
		} else if (sub instanceof OrderCooperation) {
			OrderCooperation sub1 = (OrderCooperation)sub;
			service_start = DataUtility.LongToDateString(sub1.getStart(), "yyyy-MM-dd HH:mm:ss");
			service_start_day = DataUtility.LongToDateString(sub1.getStart(), "yyyy-MM-dd");
			service_start_time = DataUtility.LongToDateString(sub1.getStart(), "HH:mm");	
						
		} else if (sub instanceof OrderExpert) {
			OrderExpert sub1 = (OrderExpert)sub;
			service_start = DataUtility.LongToDateString(sub1.getStart(), "yyyy-MM-dd HH:mm:ss");
			service_start_day = DataUtility.LongToDateString(sub1.getStart(), "yyyy-MM-dd");
			service_start_time = DataUtility.LongToDateString(sub1.getStart(), "HH:mm");	
			
			service_end = DataUtility.LongToDateString(sub1.getEnd(), "yyyy-MM-dd HH:mm:ss");
			service_end_day = DataUtility.LongToDateString(sub1.getEnd(), "yyyy-MM-dd");
			service_end_time = DataUtility.LongToDateString(sub1.getEnd(), "HH:mm");			
		}
		templete = DataUtility.Replace(templete, "{service_start}", service_start);
		templete = DataUtility.Replace(templete, "{service_start_day}", service_start_day);
		templete = DataUtility.Replace(templete, "{service_start_time}", service_start_time);
		templete = DataUtility.Replace(templete, "{service_end}", service_end);
		templete = DataUtility.Replace(templete, "{service_end_day}", service_end_day);
		templete = DataUtility.Replace(templete, "{service_end_time}", service_end_time);
	
		return templete;
	}
	
	
	/**
	 * Reports whether a MessageQueue record already exists with this name, order, channel type (1
	 * email, 2 SMS), number and exact message text, plus the fixed field values that saveSent
	 * writes.
	 */
	private static boolean isSent(Host host, String name, ProductOrder order, int type, String number, String message, Long lateTime) {
		Condition condition = new Condition();
		condition.add("message_queue_code", 0L);
		condition.add("message_queue_name", name);
		condition.add("message_queue_owner", "ProductOrder");
		condition.add("message_queue_ownerId", order.getId());
		condition.add("message_queue_user", 0L);
		condition.add("message_queue_mode", 1L);
		condition.add("message_queue_type", type);
		condition.add("message_queue_number", number);		
		condition.add("message_queue_status", 1L);
		condition.add("message_queue_times", 1L);
		condition.add("message_queue_message", message);
		condition.add("message_queue_account", 0L);
		
		// When lateTime is given, a message_queue_time condition of mode 1 with that value is
		// added, narrowing which earlier records count.
		if (lateTime != null) {
			condition.add("message_queue_time", lateTime.longValue() , 1);
		}
		
		// Any count above zero is treated as already sent.
		int total = host.getTotalRecords(host.getObject("MessageQueue"), condition);
		
		if (total > 0)
			return true;
		
		return false;
	}
	
	
	/**
	 * Writes the MessageQueue record that later isSent calls match, with the same fixed field
	 * values and with both time fields set to now. Callers ignore its result.
	 */
	private static boolean saveSent(Host host, String name, ProductOrder order, int type, String number, String message) {
		long currentTime = host.currentTimeMillis();
		
		StringHash info = new StringHash();
		info.put("message_queue_code", 0);
		info.put("message_queue_name", name);
		info.put("message_queue_owner", "ProductOrder");
		info.put("message_queue_ownerId", order.getId());
		info.put("message_queue_user", 0);
		info.put("message_queue_mode", 1);
		info.put("message_queue_type", type);
		info.put("message_queue_number", number);
		info.put("message_queue_ontime", currentTime);
		info.put("message_queue_time", currentTime);
		info.put("message_queue_status", 1);
		info.put("message_queue_times", 1);
		info.put("message_queue_message", message);
		info.put("message_queue_account", 0);
		
		// A zero id means the insert failed, and false is returned.
		long id = host.addInfo(host.getObject("MessageQueue"), info);
		if (id != 0L)
			return true;
		
		return false;
	}
	
}
