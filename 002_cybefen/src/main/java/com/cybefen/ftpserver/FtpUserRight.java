/*
 * Loads and rewrites per-user FTP directory right records kept in the host's "FtpUserRight"
 * object, and merges them with group member rights. Each static finder builds a Condition and runs
 * host.search. It then wraps every non-null row as an FtpUserRight, whose setInfo copies the
 * login, the slash-terminated path and the numeric right. ChangePath rewrites the path prefix of
 * matching records in batches. CombineMemberRight yields the descending-path list that
 * RightPermissionOp.getPermision caches for prefix lookups.
 */
package com.cybefen.ftpserver;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import net.tekinfo.database.Condition;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class FtpUserRight extends RightPermission {

	public FtpUserRight(StringHash info) {
		super(info);
	}
	public final static String FIELD_LOGIN="ftp_user_login";
	public final static String FIELD_ID="ftp_right_user";
	public final static String FIELD_NAME="ftp_user_name";
	public final static String FIELD_PATH="ftp_user_path";
	public final static String FIELD_RIGHT="ftp_user_right";
	

	/**
	 * Runs after the base setInfo so the row's columns are copied on top. setPath turns a null
	 * path into "/" and appends a missing trailing slash.
	 */
	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		if(info!=null){
			this.setLogin(info.get(FIELD_LOGIN));
			this.setPath(info.get(FIELD_PATH));
			this.setRight(DataUtility.StringToInt(info.get(FIELD_RIGHT)));
		}
	}

	/**
	 * 获取指定路径的所有用户权限，该方法只返回指定路径的权限。子目录的权限不返回。
	 * @param host
	 * @param dirname
	 * @return
	 */
	public static  FtpUserRight[] GetPathRights(Host host,String dirname){
		return GetPathRights(host, dirname, false,0,0);
	}
	
	/**
	 * 获取指定路径的所有用户权限，通过参数issub确定是否返回所有子目录的权限。
	 * @param host
	 * @param dirname
	 * @param issub
	 * @param skip
	 * @param count
	 * @return
	 */
	public static FtpUserRight[] GetPathRights(Host host,String dirname,boolean issub,int skip,int count){
		FtpUserRight[] rights=null;
		if(host!=null && dirname!=null){
			
			// The path is slash-terminated before querying, so "/a" is looked up as "/a/". In the
			// subdirectory case this also keeps the prefix pattern from matching a sibling such as
			// "/ab/".
			StringBuilder path=new StringBuilder(dirname);
			if(!dirname.endsWith("/"))path.append('/');
			TObject object=host.getObject(OBJECT);
			if(object!=null){
				Condition condition=new Condition();
				if(issub){
					
					// The escaped path followed by % selects the directory and the records beneath
					// it.
					condition.add(FIELD_PATH,Condition.GetLikeValue(path.toString(),host)+ "%",9);
				}else{
					condition.add(FIELD_PATH, path.toString());
				}
				condition.setSkip(skip);
				condition.setCount(count);
				Object[] results=host.search(object, condition);
				if(results!=null && results.length>0){
					// One slot per result row, and a null row leaves its slot null. Null is
					// returned when host, dirname or the object is missing, or when nothing
					// matched.
					rights=new FtpUserRight[results.length];
					for(int i=0;i<results.length;i++){
						StringHash info=(StringHash)results[i];
						if(info!=null){
							rights[i]=new FtpUserRight(info);
						}
					}
					return rights;
				}
			}
		}
		return rights;
	}
	/**
	 * 返回用户的所有权限。
	 * @param host
	 * @param UserId
	 * @return
	 */
	public static FtpUserRight[] GetUserRight(Host host,long UserId){
		FtpUserRight[] rights=null;
		if(host!=null){
			TObject object=host.getObject(OBJECT);
			if(object!=null){
				Condition condition=new Condition();
				condition.add(FIELD_ID, UserId);
				// Descending path order matches what CombineMemberRight yields, so deeper
				// directories come before their parents when rightmap is null.
				condition.setOrder(FIELD_PATH);
				condition.setDesc(true);
				Object[] results=host.search(object, condition);
				if(results!=null && results.length>0){
					rights=new FtpUserRight[results.length];
					for(int i=0;i<results.length;i++){
						StringHash info=(StringHash)results[i];
						if(info!=null){
							rights[i]=new FtpUserRight(info);
						}
					}
					return rights;
				}
			}
		}
		return rights;
	}
	
	/**
	 * 获取指定用户指定路径的权限。
	 * 如果issub为true，则返回该路径下的所有子目录的权限，否则只返回该路径的权限。
	 * @param host
	 * @param UserId
	 * @param dirname
	 * @param issub
	 * @param skip
	 * @param count
	 * @return
	 */
	public static FtpUserRight[] GetUserRights(Host host,long UserId,String dirname,boolean issub,int skip,int count){
		FtpUserRight[] rights=null;
		if(host!=null && dirname!=null){
			TObject object=host.getObject(OBJECT);
			if(object!=null){
				Condition condition=new Condition();
				// Same query as GetPathRights, additionally restricted to one user id.
				condition.add(FIELD_ID, UserId);
				StringBuilder path=new StringBuilder(dirname);
				if(!dirname.endsWith("/"))path.append('/');
				if(issub){
					condition.add(FIELD_PATH,Condition.GetLikeValue(path.toString(),host)+ "%",9);
				}else{
					condition.add(FIELD_PATH, path.toString());
				}
				condition.setSkip(skip);
				condition.setCount(count);
				Object[] results=host.search(object, condition);
				if(results!=null && results.length>0){
					rights=new FtpUserRight[results.length];
					for(int i=0;i<results.length;i++){
						StringHash info=(StringHash)results[i];
						if(info!=null){
							rights[i]=new FtpUserRight(info);
						}
					}
					return rights;
				}
			}
		}
		return rights;
	}
	
	/**
	 * 更改路径。
	 * @param host
	 * @param oldPath
	 * @param newPath
	 * @return
	 */
	public static int ChangePath(Host host,String oldPath,String newPath){
		int success=0;
		// Nothing changes, and 0 is returned, when either path is null or empty or the two differ
		// only by letter case.
		if(host!=null && oldPath!=null && !oldPath.isEmpty() && newPath!=null && !newPath.isEmpty() && !oldPath.equalsIgnoreCase(newPath)){
			TObject object=host.getObject(OBJECT);
			if(object!=null){
				Condition condition=new Condition();
				condition.add(FtpUserRight.FIELD_PATH, Condition.GetLikeValue(oldPath,host)+"%", 9);
				StringBuilder select=new StringBuilder();
				select.append(FIELD_ID);
				select.append(",");
				select.append(FIELD_PATH);
				condition.setSelect(select.toString());
				//分批读取，一次20条。
				int skip=0;
				int count=20;
				condition.setCount(count);
				Object[] objects=null;
				do{
					condition.setSkip(skip);
					objects=host.search(object, condition);
					if(objects!=null && objects.length>0){
						int length=objects.length;
						int updated=0;
						for(int i=0;i<length;i++){
							if(objects[i]==null)continue;
							StringHash info=(StringHash)objects[i];
							long id=DataUtility.StringToLong(info.get(FIELD_ID));
							String path=info.get(FIELD_PATH);
							
							// The update matches both the user id and the old full path, so only
							// that one record is rewritten.
							Condition update=new Condition();
							update.add(FIELD_ID, id);
							update.add(FIELD_PATH, path);
							
							StringHash change=new StringHash();
							// The old prefix is swapped and the rest kept: oldPath "/a/", row
							// "/a/b/", newPath "/x/" gives "/x/b/".
							change.put(FIELD_PATH, newPath + path.substring(oldPath.length()));
							boolean flag=host.setInfo(object, update, change);
							if(flag){
								success++;
								updated++;
							}
						}
						// Updated rows whose path no longer starts with oldPath drop out of the
						// next search, so skip advances only past rows that were not updated. If
						// newPath begins with oldPath (ignoring case), the updated rows still
						// match and the whole batch is skipped. Example: a batch of 20 with 18
						// updated and newPath outside oldPath makes skip grow by 2.
						skip+=newPath.regionMatches(true,0,oldPath,0,oldPath.length())?length:length-updated;
					}
				}while(objects!=null && objects.length==count);
			}
		}
		return success;
	}
	
	/**
	 * 合并组成员权限和用户权限，同一路径以用户权限为准，按路径倒序返回。
	 * @param rightmap
	 * @param userrights
	 * @return
	 */
	public static RightPermission[] CombineMemberRight(TreeMap<String,RightPermission> rightmap,FtpUserRight[] userrights){
		RightPermission[] rights=null;
		
		if(rightmap!=null){
			if(userrights!=null){
				for(int i=0;i<userrights.length;i++){
					String path=userrights[i].getPath();
					if(path!=null){
						// For a path present in both, the group entry object is kept and its right
						// is overwritten with the user's, so user rights win.
						if(rightmap.containsKey(path)){
							RightPermission vright=rightmap.get(path);
							vright.setRight(userrights[i].getRight());
						}else{
							rightmap.put(path, userrights[i]);
						}
					}
				}
			}
			rights=new RightPermission[rightmap.size()];
			// Descending string order puts a path before its own prefixes, e.g. "/a/b/" before
			// "/a/". This lets the first-prefix match in RightPermissionOp.getRight pick the
			// deepest directory.
			Set<String> set=rightmap.descendingKeySet();
			Iterator<String> it=set.iterator();
			int i=0;
			while(it.hasNext()){
				rights[i++]=rightmap.get(it.next());
			}
		}else{
			// Without group rights, the user rights array is returned as is, possibly null.
			rights=userrights;
		}
		return rights;
	}

	/**
	 * Filled from ftp_user_login; FtpUserRightOp.checkInfo stores the user's id in that column.
	 */
	String login;
	
	public static final String OBJECT="FtpUserRight";

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	
}
