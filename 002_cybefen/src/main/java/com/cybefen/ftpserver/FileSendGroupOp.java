/*
 * Operator for FileSendGroup records that decides what the caller may do and which records a
 * listing returns. Rights and queries read the receiving group from the file_receiver parameter,
 * falling back to group_id, and the sender from user_id or the current user. getNewContidion
 * builds a raw filter for a group's waiting and completed files; getTotalNew counts those files
 * and searchNew pages through them. getQuickSearchCondition matches text in the file,
 * receiver-name and sender-name columns.
 */
package com.cybefen.ftpserver;

import com.cybefen.group.Member;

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
 * The operator of FileSendGroup object
 *
 */
public class FileSendGroupOp extends ObjectOp
{
	public final static String PARA_SEND="send";
	public final static String PARA_RECV="recv";
	/**
	 * Cached receiving group id; 0 means not yet resolved, so getGroupId reads the parameters
	 * again on every call while neither one is set.
	 */
	private long groupId;
	
	//Functions
	public FileSendGroupOp(Host host)
	{
		super(host);
	}
	
	public FileSendGroupOp(String token,String clientIp,StringHash para,MessageListener listener)
	{
		super(token,clientIp,para,listener);
	}
	
	/**
	 * 决定当前用户操作权，如果要发送文件，可读可写<br>
	 * 如果是接收组管理员，拥有全部权限；如果是接收组普通成员，可读
	 */
	protected int _getRight()
	{
		int right=0;
		User user=getUser();
		//User must be normal
		if(user!=null&&user.isNormalUser(getHost()))
		{
			// A caller asking to send gets 3 whatever the group. Otherwise the right comes from
			// membership of the requested group: 255 for its admins, 1 for other normal members,
			// and 0 for anyone else or when no group is given.
			boolean send=DataUtility.StringToBoolean(getParameterValue(PARA_SEND));
			//User want send file
			if(send)
				right=3;
			else
			{
				long receiver=getGroupId();
				if(receiver!=0)
				{
					Member m=Member.GetMember(getHost(),user.getId(),receiver);
					if(m!=null&&m.isNormalMember())
					{
						if(m.isAdminMember())
							right=255;
						else
							right=1;
					}
				}
			}
		}
		return right;
	}
	
	@Override
	public String getObjectName()
	{
		return FileSendGroup.OBJECT;
	}
	
	@Override
	public ObjectStructure getStructure(StringHash info)
	{
		if(info!=null)
			return new FileSendGroup(info);
		return null;
	}
	
	/**
	 * 决定对象条件<br>
	 * 当不是审计员且send/recv参数都为false时，按recv模式查询<br>
	 * 当send值为true时，发送者为用户参数user_id，如果user_id未设置，为当前用户ID<br>
	 * 当recv为true，接收者为ID为<code>file_receiver</code>或<code>group_id</code>的组
	 */
	@Override
	public Condition getObjectCondition(TObject tobject,StringHash para)
	{
		boolean send=false;
		boolean recv=false;
		long userId=0;
		long groupId=0;
		User user=null;
		Condition con=null;
		if(para!=null)
		{
			send=DataUtility.StringToBoolean(para.get(PARA_SEND));
			recv=DataUtility.StringToBoolean(para.get(PARA_RECV));
			userId=DataUtility.StringToLong(para.get("user_id"));
			if(userId!=0)
				user=User.GetUser(getHost(),userId);
			// file_receiver is read only in recv mode, while group_id is read as a fallback in
			// either mode.
			if(recv)
				groupId=DataUtility.StringToLong(para.get(FileSendGroup.FIELD_RECEIVER));
			if(groupId==0)
				groupId=DataUtility.StringToLong(para.get("group_id"));
		}
		User my=getUser();
		if(my!=null&&my.isNormalUser(getHost()))
		{
			con=new Condition();
			//非审计员且send和recv都未设置时，按recv模式查询
			if(!my.isAuditorRole()&&!send&&!recv)
				recv=true;
			// In recv mode the filter is on groupId, which stays 0 when neither group parameter is
			// set. An auditor with neither flag gets an empty Condition, and a caller who is not a
			// normal user gets null.
			if(recv)
				con.add(FileSendGroup.FIELD_RECEIVER,groupId);
			if(send)
			{
				// send with a missing or unknown user_id filters on the current user's own id.
				if(user==null)
					user=my;
				con.add(FileSendGroup.FIELD_SENDER,user.getId());
			}
		}
		return con;
	}
	
	/**
	 * 在场景文件接收页面获取全部新文件
	 * @return 新文件数量
	 */
	public int getTotalNew()
	{
		int total=0;
		Condition con=getNewContidion();
		if(con!=null)
		{
			Host host=getHost();
			if(host!=null&&host.isAlive())
			{
				TObject tobject=getObject();
				total=host.getTotalRecords(tobject,con);
			}
		}
		return total;
	}
	
	/**
	 * 在场景文件接收页面搜索
	 * @param order 排序字段
	 * @param d 是否降序
	 * @param skip 忽略数量
	 * @param count 总数量
	 * @return 找到的结果
	 */
	public Object[] searchNew(String order,boolean d,int skip,int count)
	{
		Object[] objs=null;
		Condition con=getNewContidion();
		if(con!=null)
		{
			con.setOrder(order);
			con.setDesc(d);
			con.setSkip(skip);
			con.setCount(count);
			Host host=getHost();
			if(host!=null&&host.isAlive())
			{
				TObject tobject=getObject();
				objs=host.search(tobject,con);
			}
		}
		return objs;
	}
	
	public Condition getNewContidion()
	{
		Condition con=null;
		long groupId=DataUtility.StringToLong(getParameterValue(FileSendGroup.FIELD_RECEIVER));
		if(groupId==0)
			groupId=DataUtility.StringToLong(getParameterValue("group_id"));
		
		// Without a group id the result is null; getTotalNew then returns 0 and searchNew returns
		// null.
		if(groupId!=0)
		{
			con=new Condition();
			// Produces raw filter text; with group 5 it reads (file_receiver=5) AND
			// (file_send_status=16 OR file_send_status=32), and only numeric values are inserted.
			StringBuilder sb=new StringBuilder();
			sb.append('(');
			sb.append(FileSendGroup.FIELD_RECEIVER);
			sb.append('=');
			sb.append(groupId);
			sb.append(") AND (");
			sb.append(FileSendGroup.FIELD_STATUS);
			sb.append('=');
			sb.append(FileSendGroup.STATUS_WAIT);
			sb.append(" OR ");
			sb.append(FileSendGroup.FIELD_STATUS);
			sb.append('=');
			sb.append(FileSendGroup.STATUS_OK);
			sb.append(')');
			con.addCommand(sb.toString());
		}
		return con;
	}
	
	@Override
	public Condition getQuickSearchCondition(String quickSearch)
	{
		Condition con=null;
		// The literal text "null" is treated like an empty query and yields no condition.
		if(quickSearch!=null&&!quickSearch.isEmpty()&&!quickSearch.equals("null"))
		{
			con=new Condition();
			StringBuilder sb=new StringBuilder();
			sb.append(FileSendGroup.FIELD_FILE);
			sb.append(" LIKE ? OR ");
			sb.append(FileSendGroup.FIELD_RECVNAME);
			sb.append(" LIKE ? OR ");
			sb.append(FileSendGroup.FIELD_SENDNAME);
			sb.append(" LIKE ?");
			String s=Condition.GetLikeValue(quickSearch,getHost());
			// The same pattern, the GetLikeValue result wrapped in % on both sides, is bound once
			// for each of the three ? placeholders, in order.
			Vector<String> v=new Vector<String>();
			v.add("%"+s+"%");
			v.add("%"+s+"%");
			v.add("%"+s+"%");
			con.addCommand(sb.toString(),v);
		}
		return con;
	}
	
	private long getGroupId()
	{
		if(this.groupId==0)
		{
			this.groupId=DataUtility.StringToLong(getParameterValue(FileSendGroup.FIELD_RECEIVER));
			if(this.groupId==0)
				this.groupId=DataUtility.StringToLong(getParameterValue("group_id"));
		}
		return this.groupId;
	}
}
