/*
 * Builds queries over file-transfer records for one user. getObjectCondition filters by sender
 * and/or receiver. getNewContidion selects received records whose send status is 16 or 32, and
 * getTotalNew and searchNew pass that condition to the host to count or page those records.
 * _getRight gives normal users 3, raised to 0xFF when the recv parameter is set and the targeted
 * receiver is unset or is the caller. getQuickSearchCondition turns a free-text term into a LIKE
 * match on the file, receiver-name and sender-name fields, and getStructure wraps each row as
 * FileSendUser.
 */
package com.cybefen.ftpserver;

import java.util.Vector;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 文件发送记录的操作<br/>
 * recv 表示已收文件, send 表示已发文件
 */
public class FileSendUserOp extends ObjectOp {
	/**
	 * get all send document
	 */
	public static final String PARA_SEND = "send";
	/**
	 * get all receive document
	 */
	public static final String PARA_RECV = "recv";
	
	/**
	 * 构造函数
	 * @param host 服务主机
	 */
	public FileSendUserOp(Host host) {
		super(host);
	}

	/**
	 * 构造函数
	 * @param tokenCode 令牌号码
	 * @param clientIp 客户端IP
	 * @param para 附加参数
	 * @param listener 事件监听者
	 */
	public FileSendUserOp(String tokenCode, String clientIp, StringHash para, MessageListener listener) {
		super(tokenCode, clientIp, para, listener);
	}
	
	/**
	 * 取得用户权限
	 * @return 用户权限
	 */
	protected int _getRight() {
		// A caller that is missing or is not a normal user keeps 0.
		int right = 0;
		User user = this.getUser();
		if (null != user && user.isNormalUser(this.getHost())) {
			right = 3;
			StringHash para = this.getParameters();
			boolean checkRight = false;
			if (null != para) {
				checkRight = DataUtility.StringToBoolean(para.get(PARA_RECV));
			}
			
			// The receiver is read from file_receiver and then from user_id, and 0 from either
			// means unset. Example: with recv=true, no file_receiver and user_id=7, a caller with
			// id 7 gets 0xFF and a caller with id 8 keeps 3.
			if (checkRight) {
				// 未指定接收者或接收者是当前用户时具有所有权限
				long userid = DataUtility.StringToLong(para.get("file_receiver"));
				if (0 == userid) {
					userid = DataUtility.StringToLong(para.get("user_id"));
				}
				if (0 == userid || userid == user.getId()) {
					right = 0xFF;
				}
			}
		}
		return right;
	}
	
	/* (non-Javadoc)
	 * @see net.tekinfo.object.ObjectOp#getObjectName()
	 */
	@Override
	public String getObjectName() {
		return "FileSendUser";
	}

	/**
	 * 通过数据创建 Object 实例
	 * @param info 数据
	 * @return 创建的 Object 实例
	 */
	@Override
	public ObjectStructure getStructure(StringHash info) {
		// A null row yields null rather than an empty record.
		if (null != info) {
			return new FileSendUser(info);
		} else {
			return null;
		}
	}

	/**
	 * 取得查询某对象的条件<br/>
	 * @param object 数据对象
	 * @param para 参数 <br/>
	 * <tt>PARA_RECV</tt> 所有接收到的文件<br/>
	 * <tt>PARA_SEND</tt> 所有发送的文件<br/>
	 * 两者都未指定且当前用户不是审计员时, 显示接收到的文件
	 * @return 查询的条件
	 */
	@Override
	public Condition getObjectCondition(TObject object, StringHash para) {
		Condition condition = new Condition();
		User user = null;
		boolean sendDoc = false;
		boolean recvDoc = false;
		if (null != para) {
			sendDoc = DataUtility.StringToBoolean(para.get(FileSendUserOp.PARA_SEND));
			recvDoc = DataUtility.StringToBoolean(para.get(FileSendUserOp.PARA_RECV));
			// user_id picks whose records are listed; when it is 0, or User.GetUser finds nobody,
			// the caller is used instead.
			long userid = DataUtility.StringToLong(para.get("user_id"));
			if (userid != 0) {
				user = User.GetUser(this.getHost(), userid);
			}
		}
		if (null == user) {
			user = this.getUser();
		}
		User cuser = this.getUser();
		// If no user can be resolved, the condition is returned with no filters added.
		if (null != user && null != cuser && null != condition) {
			// 管理员或普通用户
			if (!cuser.isNormalUser(this.getHost()) || !cuser.isAuditorRole()) {
				if (!sendDoc && !recvDoc) {
					recvDoc = true; // 默认查看收到的文件
				}
			}
			
			if (sendDoc) {
				condition.add("file_sender", user.getId());
			}
			
			if (recvDoc) {
				condition.add("file_receiver",user.getId());
			}
		}
		return condition;
	}

	
	/**
	 * 统计新接收文件的记录条数
	 * @return 新接收文件的记录条数
	 */
	public int getTotalNew() {
		int total = 0;
		// 根据搜索条件查找
		Condition condition = this.getNewContidion();
		if (null != condition) {
			Host host = this.getHost();
			// With no receiver, or a missing or stopped host, the count stays 0.
			if (null != host && host.isAlive()) {
				TObject tobject = this.getObject();
				total = host.getTotalRecords(tobject, condition);
			}
		}
		return total;
	}

	
	/**
	 * 搜索符合条件的记录
	 * @param order     排序的字段
	 * @param isdesc    是否反向排序
	 * @param offset    开始位置
	 * @param maxNumber 最多记录条数
	 * @return 具体的记录
	 */
	public Object[] searchNew(String order, boolean isdesc, int offset, int maxNumber) {
		Object[] obs = null;
		// 根据搜索条件查找
		Condition condition =  this.getNewContidion();
		if (null != condition) {
			// Ordering and paging go on the fresh condition from getNewContidion, so getTotalNew
			// is not affected. The result is null when no receiver can be resolved.
			condition.setOrder(order);
			condition.setDesc(isdesc);
			condition.setSkip(offset);
			condition.setCount(maxNumber);
			Host host = this.getHost();
			if (null != host) {
				obs =  host.search(this.getObject(), condition);
			}
		}
		return obs;
	}
	
	
	/**
	 * 取得查询新接收文档的条件<br/>
	 * 未指定接收者时, 使用当前的普通用户
	 * @return 具体的查询条件
	 */
	public Condition getNewContidion() {
		Condition condition = null;
		StringHash para = this.getParameters();
		if (null != para) {
			// The receiver is taken from file_receiver, then from user_id, then from the host's
			// current user if that user is a normal user. Null parameters give a null condition
			// even when a current user exists.
			long userid = DataUtility.StringToLong(para.get("file_receiver"));
			if (0 == userid) {
				userid = DataUtility.StringToLong(para.get("user_id"));
			}
			if (0 == userid) {
				Host host = this.getHost();
				if (null != host && host.isAlive()) {
					User user = host.getUser();
					if (null != user && user.isNormalUser(host)) {
						userid = user.getId();
					}
				}
			}
			if (0 != userid ) {
				condition = new Condition();
				StringBuilder sb = new StringBuilder();
				// Builds a raw clause such as (file_receiver=7) AND (file_send_status=16 OR
				// file_send_status=32). The parentheses stop the OR from widening the receiver
				// filter. userid is a long, so only digits and a sign reach the text.
				sb.append('(').append("file_receiver").append('=').append(userid).append(") AND (");
				sb.append("file_send_status").append('=').append(16);
				sb.append(" OR ");
				sb.append("file_send_status").append('=').append(32);
				sb.append(')');
				condition.addCommand(sb.toString());
			}
		}
		return condition;
	}
	
	/**
	 * 取得快速搜索条件
	 */
	@Override
	public Condition getQuickSearchCondition(String quickSearch) {
		Condition condition = null;
		// The literal text "null" counts as no term, so the result is null.
		if (null != quickSearch && !quickSearch.isEmpty() && !quickSearch.equals("null")) {
			condition = new Condition();
			StringBuilder sb = new StringBuilder();
			sb.append("file_send_file").append(" LIKE ? OR ");
			sb.append("file_receiver_name").append(" LIKE ? OR ");
			sb.append("file_sender_name").append(" LIKE ?");
			String like = Condition.GetLikeValue(quickSearch, this.getHost());
			// One value is added per ? placeholder, in order. Each wraps the GetLikeValue result
			// in %, so the term matches anywhere in all three fields.
			Vector<String> v = new Vector<String>();
			v.add(new StringBuilder("%").append(like).append("%").toString());
			v.add(new StringBuilder("%").append(like).append("%").toString());
			v.add(new StringBuilder("%").append(like).append("%").toString());
			condition.addCommand(sb.toString(), v);
		}
		return condition;
	}
}
