/*
 * Holds one record of a file shared from one user to another: sender and receiver user ids with
 * their names, the file's path and name, and a status code, all parsed from the record's string
 * map in setInfo. _getRight grants rights according to whether the current user is the receiver or
 * the sender.
 */
package com.cybefen.ftpserver;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * FileSendUser object mapping
 *
 */
public class FileSendUser extends ObjectStructure
{
	public static final String OBJECT="FileSendUser";
	public static final String FIELD_ID="file_send_id";
	public static final String FIELD_FILE="file_send_file";
	public static final String FIELD_NAME="file_send_file";
	public static final String FIELD_PATH="file_send_path";
	public static final String FIELD_SENDER="file_sender";
	public static final String FIELD_SENDNAME="file_sender_name";
	public static final String FIELD_RECEIVER="file_receiver";
	public static final String FIELD_RECVNAME="file_receiver_name";
	public static final String FIELD_STATUS="file_send_status";
	
	/**
	 * Same status values as FileSendGroup, stored in file_send_status.
	 */
	public static final int STATUS_DENY=0;
	public static final int STATUS_FAILURE=1;
	public static final int STATUS_WAIT=16;
	public static final int STATUS_OK=32;
	public static final int STATUS_ACCEPT=128;
	
	//End variables
	//Sender's user id
	long sender;
	//Sender's user name
	String sendName;
	//Receiver's user id
	long receiver;
	//Receiver's user name
	String recvName;
	//Share file path
	String path;
	//Share file name
	String file;
	//Share file status
	int status;
	
	public FileSendUser(StringHash info)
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
			// The file_send_file column feeds both setName and setFile, since FIELD_FILE and
			// FIELD_NAME hold the same column name.
			setName(info.get(FIELD_FILE));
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
	 * 如果是接收者，拥有全部权限，
	 * 如果是发送者，可读可写
	 */
	protected int _getRight(Host host,User user)
	{
		int right=0;
		if(user!=null&&user.isNormalUser(host))
		{
			// The receiver is checked first, so a user who is both receiver and sender gets 255
			// rather than 3; anyone else, or a user who is not normal, gets 0.
			if(user.getId()==getReceiver())
				right=255;
			else if(user.getId()==getSender())
				right=3;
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
