/*
 * Holds one record of a file sent to a group: the sender, the receiving group, the file's path and
 * full path, and a status code, all parsed from the record's string map in setInfo. _getRight
 * turns the current user's relation to the record into a rights value, using group membership
 * looked up through Member.
 */
package com.cybefen.ftpserver;

import com.cybefen.group.Member;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 文件分发
 *
 */
public class FileSendGroup extends ObjectStructure
{
	public static final String OBJECT="FileSendGroup";
	public static final String FIELD_ID="file_send_id";
	public static final String FIELD_FILE="file_send_file";
	public static final String FIELD_PATH="file_send_path";
	public static final String FIELD_SENDER="file_sender";
	public static final String FIELD_SENDNAME="file_sender_name";
	public static final String FIELD_RECEIVER="file_receiver";
	public static final String FIELD_RECVNAME="file_receiver_name";
	public static final String FIELD_STATUS="file_send_status";
	
	/**
	 * Values stored in file_send_status; FileSendGroupOp.getNewContidion treats 16 (STATUS_WAIT)
	 * and 32 (STATUS_OK) as new files for a group.
	 */
	public static final int STATUS_DENY=0;
	public static final int STATUS_FAILURE=1;
	public static final int STATUS_WAIT=16;
	public static final int STATUS_OK=32;
	public static final int STATUS_ACCEPT=128;
	
	//End variables
	//发送用户ID
	long sender;
	//发送用户名称
	String sendName;
	//接收组ID
	long receiver;
	//接收组名称
	String recvName;
	//文件路径
	String path;
	//文件全路径
	String file;
	//状态
	int status;
	
	public FileSendGroup(StringHash info)
	{
		super(info);
	}
	
	//Others
	@Override
	public void setInfo(StringHash info)
	{
		super.setInfo(info);
		if(info!=null)
		{
			setSender(DataUtility.StringToLong(info.get(FIELD_SENDER)));
			setSendName(info.get(FIELD_SENDNAME));
			setReceiver(DataUtility.StringToLong(info.get(FIELD_RECEIVER)));
			setRecvName(info.get(FIELD_RECVNAME));
			setPath(info.get(FIELD_PATH));
			setFile(info.get(FIELD_FILE));
			setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		}
	}
	
	/**
	 * 决定当前用户操作权限<br>
	 * 如果是发送者或接收组普通成员，可读可写，
	 * 如果是接收组管理员，拥有全部权限
	 */
	protected int _getRight(Host host,User user)
	{
		int right=0;
		if(user!=null&&user.isNormalUser(host))
		{
			// The sender starts with 3, but the membership check below can replace it: a sender
			// who is a normal member of the receiving group gets 3 again, or 255 as its admin.
			if(getSender()==user.getId())
				right=3;
			Member m=Member.GetMember(host,user.getId(),getReceiver());
			// The receiver here is a group id, so the current user's membership in that group
			// decides the right; non-members who are not the sender get 0, as do users who are not
			// normal.
			if(m!=null&&m.isNormalMember())
			{
				if(m.isAdminMember())
					right=255;
				else
					right=3;
			}
		}
		return right;
	}
	//Get and set functions
	public long getSender()
	{
		return sender;
	}
	public void setSender(long sender)
	{
		this.sender=sender;
	}
	public long getReceiver()
	{
		return receiver;
	}
	public void setReceiver(long receiver)
	{
		this.receiver=receiver;
	}
	public String getSendName()
	{
		return sendName;
	}
	public void setSendName(String sendName)
	{
		this.sendName=sendName;
	}
	public String getRecvName()
	{
		return recvName;
	}
	public void setRecvName(String recvName)
	{
		this.recvName=recvName;
	}
	public String getPath()
	{
		return path;
	}
	public void setPath(String path)
	{
		this.path=path;
	}
	public String getFile()
	{
		return file;
	}
	public void setFile(String file)
	{
		this.file=file;
	}
	public int getStatus()
	{
		return status;
	}
	public void setStatus(int status)
	{
		this.status=status;
	}
	@Override
	public String getObjectName()
	{
		return OBJECT;
	}
}
