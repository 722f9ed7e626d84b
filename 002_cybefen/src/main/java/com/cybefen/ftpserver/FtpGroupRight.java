/*
 * Models one group's permission on an FTP path and adds static helpers that read and rewrite these
 * records through the host. GetPathRights and GetGroupRights search FtpGroupRight rows by path or
 * by group id and wrap each row. ChangePath renames a path prefix across all records, page by
 * page. GetAllMemberRights gathers the rights of every group the user is a normal member of, plus
 * the everyone group, and CombineRight merges them by path with bitwise OR. Paths ending in / are
 * directories; other paths are files.
 */
package com.cybefen.ftpserver;

import com.cybefen.group.Member;

import java.util.TreeMap;

import net.tekinfo.database.Condition;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * FTP 权限基于组<br>
 * 隶属于多个分组之后, 权限相或; 所有用户都具有 "所有人" 的权限<br>
 * 路径用于标识不同的作用目录, 通过关联组实现用户多级权限<br/>
 * 路径: 以 / 结尾为目录, 否则为文件<br/>
 */
public class FtpGroupRight extends RightPermission {
	public static final String OBJECT = "FtpGroupRight";
	
	public static final String FIELD_ID = "ftp_right_group"; // Long
	public static final String FIELD_NAME = "ftp_group_name"; // String
	public static final String FIELD_PATH = "ftp_group_path"; // String
	public static final String FIELD_RIGHT = "ftp_group_right"; // Integer
	/**
	 * 所有人权限的名称 everynoe
	 */
	public static final String EVERYONE_NAME = "everynoe";
	/**
	 * 所有人权限的 ID
	 */
	public static final long EVERYONE_ID = 1;
	
	/**
	 * 构造函数
	 * @param info 指定的数据
	 */
	public FtpGroupRight(StringHash info) {
		super(info);
	}
	
	@Override
	public void setInfo(StringHash info) {
		// The superclass fields are set first, then name, path and the integer right are copied
		// from the row. Null info leaves these fields as they were.
		super.setInfo(info);
		if (null != info) {
			this.setName(info.get(FIELD_NAME));
			this.setPath(info.get(FIELD_PATH));
			this.setRight(DataUtility.StringToInt(info.get(FIELD_RIGHT)));
		}
	}
	
	/**
	 * 取得指定路径的权限, 不查询子目录
	 * @param host 应用服务器
	 * @param path 指定的路径
	 * @return 指定路径的权限
	 */
	public static FtpGroupRight[] GetPathRights(Host host, String path) {
		// Exact path match, with skip and count both passed as 0.
		return GetPathRights(host, path, false, 0, 0);
	}
	
	
	/**
	 * 取得指定路径的权限
	 * @param host 应用服务器
	 * @param path 指定的路径
	 * @param recursion 是否包括以该路径开头的所有路径
	 * @param skip 开始位置
	 * @param maxNumber 最多记录条数
	 * @return 指定路径的权限
	 */
	public static FtpGroupRight[] GetPathRights(Host host, String path, boolean recursion, int skip, int maxNumber) {
		FtpGroupRight[] rights = null;
		if (null != host && null != path) {
			StringBuilder sb = new StringBuilder(path);
			if (!path.endsWith("/")) {
				sb.append('/');
			}
			TObject tobject = host.getObject(FtpGroupRight.OBJECT);
			if (null != tobject) {
				Condition condition = new Condition();
				// With recursion, the value from GetLikeValue plus a trailing % is compared with
				// operator 9 to match paths that begin with path. Otherwise the stored path must
				// equal path exactly as given, so /a and /a/ are different.
				if (recursion) {
					condition.add(FtpGroupRight.FIELD_PATH, Condition.GetLikeValue(path, host) + "%", 9);
				} else {
					condition.add(FtpGroupRight.FIELD_PATH, path);
				}
				condition.setSkip(skip);
				condition.setCount(maxNumber);
				Object[] obs = host.search(tobject, condition);
				// Nothing found gives null, not an empty array. A null row leaves a null slot in
				// the array.
				if (null != obs && obs.length > 0) {
					rights = new FtpGroupRight[obs.length];
					for (int i = 0; i< obs.length; i++) {
						StringHash info = (StringHash)obs[i];
						if (null != info) {
							rights[i] = new FtpGroupRight(info);
						}
					}
				}
			}
		}
		return rights;
	}
	
	/**
	 * 取得一个组的权限
	 * @param host 应用服务器
	 * @param groupId 指定的组
	 * @return 该组的权限, 按路径反向排序
	 */
	public static FtpGroupRight[] GetGroupRights(Host host, long groupId) {
		FtpGroupRight[] rights = null;
		if (null != host) {
			TObject tobject = host.getObject(FtpGroupRight.OBJECT);
			if (null != tobject) {
				Condition condition = new Condition();
				condition.add(FtpGroupRight.FIELD_ID, groupId);
				// Sorting paths in descending order puts /pub/x/ before /pub/, so deeper paths
				// come before their parent directory.
				condition.setOrder(FtpGroupRight.FIELD_PATH);
				condition.setDesc(true);
				Object[] obs = host.search(tobject, condition);
				if (null != obs && obs.length > 0) {
					rights = new FtpGroupRight[obs.length];
					for (int i = 0; i< obs.length; i++) {
						StringHash info = (StringHash)obs[i];
						if (null != info) {
							rights[i] = new FtpGroupRight(info);
						}
					}
				}
			}
		}
		return rights;
	}
	
	/**
	 * 将源目录改为目标目录
	 * @param host 服务主机
	 * @param oldPath 原始路径
	 * @param newPath 新路径
	 * @return 变更的记录条数
	 */
	public static int ChangePath(Host host, String oldPath, String newPath) {
		int success = 0;
		// Null or empty paths are rejected, as is a rename that differs only in letter case.
		if (null != host && null != oldPath && !oldPath.isEmpty() &&
		  null != newPath && !newPath.isEmpty() && !oldPath.equalsIgnoreCase(newPath)) {
			TObject tobject = host.getObject(OBJECT);
			if (null != tobject) {
				boolean isresult = false;
				Condition condition = new Condition();
				// Only id and path are fetched, 20 rows per page, for each record whose path
				// begins with oldPath.
				condition.add(FIELD_PATH, Condition.GetLikeValue(oldPath, host) + "%", 9);
				StringBuilder select = new StringBuilder();
				select.append(FIELD_ID).append(',').append(FIELD_PATH);
				condition.setSelect(select.toString());
				int total = 0;
				int maxNumber = 20;
				condition.setCount(maxNumber);
				Object[] obs = null;
				// Paging stops once a search returns no rows or fewer than 20.
				do {
					condition.setSkip(total);
					obs = host.search(tobject, condition);
					if (null != obs && obs.length > 0) {
						int size = obs.length;
						int moved = 0;
						for (int i=0; i<size; i++) {
							if (null != obs[i]) {
								StringHash info = (StringHash) obs[i];
								long id = DataUtility.StringToLong(info.get(FIELD_ID));
								String path = info.get(FIELD_PATH);
								Condition cond = new Condition();
								// The update is keyed on both the id and the path just read, so it
								// matches only while the record still holds that path.
								cond.add(FIELD_ID, id);
								cond.add(FIELD_PATH, path);
								StringHash newInfo = new StringHash();
								// The prefix is swapped by length. Example: with oldPath /a/ and
								// newPath /b/, /a/doc/ becomes /b/doc/. This relies on every
								// returned path beginning with oldPath.
								String changed = newPath + path.substring(oldPath.length());
								newInfo.put(FIELD_PATH, changed);
								isresult = host.setInfo(tobject, cond, newInfo);
								if (isresult) {
									success++;
									// A renamed row whose new path no longer starts with oldPath
									// (compared ignoring case) drops out of later prefix searches,
									// so it is counted as moved.
									if (!changed.regionMatches(true, 0, oldPath, 0, oldPath.length())) {
										moved++;
									}
								}
							}
						}
						// Skip advances only past rows that still match. Example: a full page of
						// 20 renamed from /a/ to /b/ all move, so skip stays 0 and the next search
						// returns the next 20. Renaming /a/ to /a/x/ keeps every row matching, so
						// skip grows by 20. Rows whose update failed also still match and are
						// skipped.
						total += size - moved;
					}
				} while (null != obs && obs.length == maxNumber);
			}
		}
		return success;
	}

	/**
     * 取得用户所具有的所有权限<br/>
     * 路径: 以 / 结尾, 为目录, 其它为文件; 只要将所有组的权限相或即可
     * @param host 服务器
     * @param userId 用户 ID
     * @return 用户所具有的所有权限
     */
    public static TreeMap<String, RightPermission> GetAllMemberRights(Host host, long userId) {
    	TreeMap<String, RightPermission> rightmap = null;
        if (null != host) {
            // 获取用户所属的所有组
        	Member members[] = Member.GetMyMembers(host, userId, null, false, 0, 0, false);
            FtpGroupRight rights[] = null;
            if (null != members && members.length > 0) {
            	for (int i=0; i<members.length; i++) {
            		if (null != members[i] && members[i].isNormalMember()) {
            			rights = FtpGroupRight.GetGroupRights(host, members[i].getGroupId());
            			rightmap = FtpGroupRight.CombineRight(rightmap, rights);
            		}
            	}
            }
            
            // 所有人都拥有相应权限
            rights = FtpGroupRight.GetGroupRights(host, EVERYONE_ID);
        	rightmap = FtpGroupRight.CombineRight(rightmap, rights);
        }
        return rightmap;
    }

    /**
     * Merges rights into rightmap keyed by path, creating the map when it is null. The first
     * FtpGroupRight seen for a path is stored as the entry itself, and later matches OR into that
     * object in place. Example: group A grants /pub/ right 1 and group B grants /pub/ right 4, so
     * the /pub/ entry ends with 5.
     */
    static TreeMap<String, RightPermission> CombineRight(TreeMap<String, RightPermission> rightmap, FtpGroupRight rights[]) {
    	if (null == rightmap) {
    		rightmap = new TreeMap<String, RightPermission>();
        }
    	
        if (null != rights) {
            // 加入到总的权限中
        	for (int i=0; i<rights.length; i++) {
        		String path = rights[i].getPath();
        		if (null != path) {
        			if (rightmap.containsKey(path)) {
        				RightPermission vright = rightmap.get(path);
        				vright.setRight(vright.getRight() | rights[i].getRight());
        			} else {
        				rightmap.put(path, rights[i]);
        			}
        		}
        	}
        }
        return rightmap;
    }
}
