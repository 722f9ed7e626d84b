package com.cybefen.ftpserver;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * FTP 服务器<br/>
 * 配置项:<br/>
 * homedirectory: 主目录<br/>
 * privatehome: 私有目录<br/>
 * grouphome: 用户组目录<br/>
 * spacehome: 临时存放目录<br/>
 * publichome: 公共目录<br/>
 * 路径以 / 结尾为目录<br/>
 */
public class FtpServer extends ObjectStructure {
	/**
	 * FTP 对象名称
	 */
	public static final String OBJECT = "FtpServer";
	
	/**
	 * FTP 服务器路径
	 */
	public static final String FIELD_PATH ="ftp_path"; // String
	/**
	 * FTP 服务器名称
	 */
	public static final String FIELD_NAME ="ftp_name"; // String
	/**
	 * FTP 服务器内容长度
	 */
	public static final String FIELD_LENGTH ="ftp_length"; // Long
	/**
	 * FTP 服务器内容类型
	 */
	public static final String FIELD_TYPE = "ftp_type";
	/**
	 * FTP 服务器内容属主
	 */
	public static final String FIELD_OWNER = "ftp_owner";
	
	/**
	 * 配置使用 FTP 服务器
	 */
	public static final String PROPERTY_FTP = "tekinfo.ftpserver";
	
	/**
	 * 主目录
	 */
	public static final String ATTR_HOME = FtpServer.PROPERTY_FTP + ".homedirectory";
	/**
	 * 私有目录
	 */
	public static final String ATTR_PRIVATE = FtpServer.PROPERTY_FTP + ".privatehome";
	/**
	 * 用户组目录
	 */
	public static final String ATTR_GROUP = FtpServer.PROPERTY_FTP + ".grouphome";
	
	/**
	 * 临时存放目录
	 */
	public static final String ATTR_SPACE = FtpServer.PROPERTY_FTP + ".spacehome";
	
	/**
	 * 公共目录
	 */
	public static final String ATTR_PUBLIC = FtpServer.PROPERTY_FTP + ".publichome";
	
	/**
	 * 目录: 0
	 */
	public static int TYPE_DIR = 0;
	
	/**
	 * 文件: 1
	 */
	public static int TYPE_FILE = 1;
	
	/**
	 * 文本文件(包括代码): 3 = 1 | 1 << 1
	 */
	public static int TYPE_TEXT = TYPE_FILE | 1 << 1;
	
	/**
	 * 文档文件: 4 = 1 << 2
	 */
	public static int TYPE_DOCUMENT =  1 << 2;
	
	/**
	 * 图像文件: 17 = 1 | 1 << 4
	 */
	public static int TYPE_IMAGE = TYPE_FILE | 1 << 4;
	
	/**
	 * 音频文件: 33 = 1 | 1 << 5
	 */
	public static int TYPE_AUDIO = TYPE_FILE | 1 << 5;
	
	/**
	 * 视频文件: 65 = 1 | 1 << 6
	 */
	public static int TYPE_VIDEO = TYPE_FILE | 1 << 6;
	
	/**
	 * 文件权限
	 */
	int right = 32768;
	/**
	 * 文件路径信息, 所有操作系统按照'/'来解析
	 */
	String path;
	/**
	 * 文件的类型
	 */
	int type;
	/**
	 * 文件属主
	 */
	long owner;
	
	/**
	 * 构造函数
	 * @param info 数据
	 */
	public FtpServer(StringHash info) {
		super(info);
	}

	/* (non-Javadoc)
	 * @see net.tekinfo.object.ObjectStructure#setInfo(net.tekinfo.util.StringHash)
	 */
	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		if (null != info) {
			this.setPath(info.get(FIELD_PATH));
			this.setType(DataUtility.StringToInt(info.get(FIELD_TYPE)));
			this.setOwner(DataUtility.StringToLong(info.get(FIELD_OWNER)));
		}
	}
	
	/* (non-Javadoc)
	 * @see net.tekinfo.object.ObjectStructure#getInfo()
	 */
	@Override
	public StringHash getInfo(){
		StringHash info = super.getInfo();
		if (null != info) {
			info.put(FIELD_PATH, this.getPath());
			info.put(FIELD_TYPE, this.getType());
			info.put(FIELD_OWNER, this.getOwner());
		}
		return info;
	}

	/**
	 * 取得 FTP 服务器的内容路径<br/>
	 * 空: '/'
	 * @return 路径
	 */
	public String getPath() {
		return path;
	}

	/**
	 * 设置 FTP 服务器的内容路径<br/>
	 * 空: '/'<br/>
	 * 长度大于 1 且不以 '/' 结束时, 追加 '/'
	 * @param path 路径
	 */
	public void setPath(String path) {
		// Null becomes "/", and "/pub" becomes "/pub/". An empty string or a one-character path
		// such as "a" is kept unchanged.
		StringBuilder sb;
		if (null == path) {
			sb = new StringBuilder("/");
		} else {
			sb = new StringBuilder(path);
			if (path.length() > 1 && !path.endsWith("/")) {
				sb.append('/');
			}
		}
		this.path = sb.toString();
	}

	/**
	 * 取得文件内容的类型, 参见 TYPE_DIR, TYPE_FILE 等
	 * @return 文件的数据类型
	 */
	public int getType() {
		return type;
	}

	/**
	 * 设置文件内容的类型
	 * @param type 文件的数据类型
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 取得 FTP 服务器的内容属主
	 * @return the owner
	 */
	public long getOwner() {
		return owner;
	}

	/**
	 * 设置 FTP 服务器的内容属主
	 * @param owner 属主
	 */
	public void setOwner(long owner) {
		this.owner = owner;
	}
	
	/**
	 * 返回当前用户权限<br/>
	 * 有用户时为 1, 否则为 0
	 * @param host 应用服务主机
	 * @param user 指定的用户, 为空时使用服务主机的当前用户
	 * @return 用户的权限
	 */
	protected int _getRight(Host host, User user) {
		// Any user, given or taken from the host, gets 1; only the absence of a user gives 0.
		int right = 0;
		if (null == user && null != host) {
			user = host.getUser();
		}
		if (null != user) {
			right = 1;
		}
		return right;
	}
	
	/**
	 * 检查是否是合法的路径, 注意: 只能处理目录
	 * @param path 指定的路径
	 * @return 将 '\' 替换为 '/', 并以 "/" 结束的路径; 为空时返回 "/"
	 */
	public static String VerifyDir(String path) {
		StringBuilder sb = new StringBuilder();
		if (null == path) {
			sb =  new StringBuilder("/");
		} else {
			// The regex "\\\\" matches one backslash, so "C:\data" becomes "C:/data/". An empty
			// path becomes "/".
			sb = new StringBuilder(path.replaceAll("\\\\", "/"));
		}
		if (null != path && !path.equals("/") && !path.endsWith("/")) { // 变成目录了
			sb.append('/');
		}
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see net.tekinfo.object.ObjectStructure#getObjectName()
	 */
	@Override
	public String getObjectName() {
		return FtpServer.OBJECT;
	}
}
