/*
 * Serves a virtual file tree, rooted at a configured disk directory, to users of the host. It
 * lists, pages and sorts directory entries, and it reads, uploads, copies, renames and deletes
 * files. It also creates per-user and per-group home directories. Every request path is a
 * home-relative virtual path that getAbsolutePath maps onto the disk. Most operations first
 * compute a permission mask with getRight, which matches the path against the cached
 * RightPermission list from getPermision. The current directory, file name and file path are read
 * lazily from request parameters and cached in fields, so setters must run before the first getter
 * to take effect.
 */
package com.cybefen.ftpserver;

import com.cybefen.group.Group;
import com.cybefen.group.Member;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import net.tekinfo.database.Condition;
import net.tekinfo.http.UploadFile;
import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.Record;
import net.tekinfo.remoting.Result;
import net.tekinfo.system.Host;
import net.tekinfo.system.LocaleManager;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.system.TekInfoProperties;
import net.tekinfo.system.User;
import net.tekinfo.util.Compare;
import net.tekinfo.util.Compare2FileLength;
import net.tekinfo.util.Compare2FileTime;
import net.tekinfo.util.Compare2String;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.DirIncludeNameFilter;
import net.tekinfo.util.DirectoryFilter;
import net.tekinfo.util.FileIncludeNameFilter;
import net.tekinfo.util.FileUtility;
import net.tekinfo.util.LocalFile;
import net.tekinfo.util.SortVector;
import net.tekinfo.util.StringHash;

import org.apache.commons.fileupload.FileItem;

/**
 * Holds per-instance caches: the disk root, the virtual home paths, the resolved directory, file
 * name and file path, and the upload limits. Each is filled on first use and then reused for the
 * life of the instance.
 */
public class FtpServerOp extends ObjectOp{
	
	
	/**
	 * Request parameter keys read through getParameterValue. PARA_PATH is the home-relative
	 * directory and PARA_SUB the name of a subdirectory to create. PARA_NEWNAME is the rename
	 * target, PARA_DIRECTORY limits listings to directories, and PARA_MOVE asks
	 * sendFileToDirectory to delete the source after copying.
	 */
	public static final String PARA_PATH = "path";
	public static final String PARA_SUB = "subdir";
	public static final String PARA_NEWNAME = "new-name";
	public static final String PARA_DIRECTORY = "only-directory";
	public static final String PARA_MOVE = "move";
	
	/**
	 * Upload limit keys. Their values are parsed once by getMaxFileLength, getValidFileTypes and
	 * getInvalidFileTypes and handed on to the upload code.
	 */
	public static final String PARA_FILE_LENGTH = "file_length";
	public static final String PARA_VALID_FILE_TYPES = "valid_file_types";
	public static final String PARA_INVALID_FILE_TYPES = "invalid_file_types";
	
	
	/**
	 * Lazily filled caches of the disk root and of the four virtual home paths. The public and
	 * private homes end with '/', while the group and space homes are kept exactly as configured.
	 */
	File homeDir;
	String publicHome;
	String privateHome;
	String groupHome;
	String spaceHome;
	
	/**
	 * Current request target, filled from parameters on first get or set explicitly, and reused
	 * afterward.
	 */
	String directory;
	String filename;
	String filepath;
	
	/**
	 * -1 means the parameter has not been read yet; see getMaxFileLength.
	 */
	private long maxFileLength = -1;
	private String[] validFileTypes;
	private String[] invalidFileTypes;

	public FtpServerOp(Host host) {
		super(host);
	}


	public FtpServerOp(String tokencode, String ip, StringHash paras,
			MessageListener listener) {
		super(tokencode, ip, paras, listener);
	}


	/**
	 * Builds the FtpServer structure from the given info, or returns null when info is null.
	 */
	@Override
	public ObjectStructure getStructure(StringHash info) {
		return getFtpServer(info);
	}
	public FtpServer getFtpServer(StringHash info){
		if(info != null)
			return new FtpServer(info);
		else
			return null;
	}

	/**
	 * Right managers get the full mask 255 at the system role level; everyone else, including a
	 * missing user, gets 0.
	 */
	@Override
	protected int _getSystemRoleRight() {
		int right = 0;
		User user = getUser();
		if(user != null && user.isRightManagerRole()){
			right = 255;
		}
		return right;
	}

	/**
	 * Right of the current directory plus file name, as computed by getIdRight.
	 */
	protected int _getRight(){
		return getRight((MessageListener)null);
	}

	public int getRight(MessageListener listener) {
		return getIdRight(listener);
	}


	/**
	 * Computes the permission mask for a home-relative path, for normal users only; all others get
	 * 0. The path gets a trailing '/', so a rule path like "/docs/" also matches the directory
	 * "/docs" itself. The first RightPermission whose path is a prefix wins, so the order of the
	 * array from getPermision decides overlapping rules. Example: rules {"/public/":1} and request
	 * "/public/a.txt" give "/public/a.txt/", which starts with "/public/", so the right is 1.
	 */
	protected int getRight(String requestFile){
		int right = 0;
		User user = getUser();
		if(user != null && user.isNormalUser(getHost())){
			if(requestFile.endsWith("/") == false){
				requestFile = requestFile + "/";
			}
			RightPermission[] rights = getPermision();
			if(rights != null && requestFile != null){
				for (RightPermission rm : rights) {
					if(requestFile.startsWith(rm.getPath())){
						right = rm.getRight();
						break;
					}
				}
			}
			// Anything under "/private/" loses bit 0x80, whatever rule matched.
			if(requestFile.startsWith("/private/"))
				right = (right & (~0x80));
			// The four home roots themselves lose bits 0x10 and 0x08, so a rule on a home grants
			// those bits only to paths below it.
			if(requestFile == null || requestFile.equalsIgnoreCase(getPublicHome()) 
					|| requestFile.equalsIgnoreCase(getPrivateHome()) || requestFile.equalsIgnoreCase(getGroupHome()) 
					|| requestFile.equalsIgnoreCase(getSpaceHome()))
				right = (right & (~0x18));
		}
		return right;
	}

	/**
	 * Treats a path as a root when it is the public home itself, a group, space or private home,
	 * or a direct child of one of those three. Any path outside all four homes also counts as a
	 * root, while a null or empty path does not. search uses this to decide whether to add a ".."
	 * entry. The homes are tested in the order public, group, space, private, and the first prefix
	 * match decides.
	 */
	private boolean isRoot(String path){
		boolean root = false;
		String home;
		int deep;
		if(path != null && !path.isEmpty()){
			home = getPublicHome();
			if(home != null && path.startsWith(home)){
				deep = getFileDeep(home, path);
				if(deep <= 0){
					root = true;
				}
			}else{
				home = getGroupHome();
				if(path.startsWith(home)){
					deep = getFileDeep(home, path);
					if(deep <= 1){
						root = true;
					}
				}else{
					home = getSpaceHome();
					if(path.startsWith(home)){
						deep = getFileDeep(home, path);
						if(deep <= 1){
							root = true;
						}
					}else{
						home = getPrivateHome();
						if(path.startsWith(home)){
							deep = getFileDeep(home, path);
							if(deep <= 1){
								root = true;
							}
						}else{
							root = true;
						}
					}
				}
			}
		}
		return root;
	}

	/**
	 * Counts parent steps from filePath up to homePath using java.io.File equality, which ignores
	 * a trailing separator. Example: home "/group/" and file "/group/Sales/" give 1. If homePath
	 * is never reached, the walk ends at null and returns the number of steps taken.
	 */
	private int getFileDeep(String homePath, String filePath){
		int deep = 0;
		File home = new File(homePath);
		File file = new File(filePath);
		while(file != null && !file.equals(home)){
			file = file.getParentFile();
			++deep;
		}
		return deep;
	}
	/**
	 * Returns the combined group and user rules for a normal user who is not a right manager, and
	 * null for everyone else. The result is stored on the host under "ftp-files". Later calls on
	 * the same host reuse it for as long as that parameter stays set.
	 */
	RightPermission[] getPermision(){
		RightPermission[] rights = null;
		Host host = getHost();
		User user = getUser();
		if(host != null && user != null && user.isNormalUser(getHost()) && !user.isRightManagerRole()){
			rights = (RightPermission[]) host.getParameter("ftp-files");
			if(rights == null){

				// Rights the user receives through group memberships, keyed by path.
				TreeMap<String, RightPermission> rightmap = FtpGroupRight.GetAllMemberRights(host, user.getId());
				
				// Rights granted to the user directly; CombineMemberRight merges these with the
				// group rights into one array.
				FtpUserRight[] userrights = FtpUserRight.GetUserRight(host, user.getId());
				
				rights = FtpUserRight.CombineMemberRight(rightmap, userrights);
				host.setParameter("ftp-files", rights);
			}
		}
		return rights;
	}
	@Override
	public String getObjectName() {
		return "FtpServer";
	}

	/**
	 * Maps a home-relative path onto the disk by appending it to the home directory's absolute
	 * path. Empty, "." and ".." segments are removed first, and the result always ends with '/';
	 * java.io.File drops that trailing separator when the result is used as a file. A null path,
	 * or one of length 0 or 1, yields the home itself. Example: home "/data/ftp" and path
	 * "/public/../a.txt" give "/data/ftp/public/a.txt/".
	 */
	public String getAbsolutePath(String path){
		String ap = null;
		File homeFile = getHomeDir();
		String home = homeFile.getAbsolutePath();
		if(home != null){
			StringBuilder sb = new StringBuilder(home);
			if(!home.endsWith("/"))
				sb.append('/');
			if(path != null && path.length() > 1){
				path = stripDotSegments(path);
				if(path.startsWith("/"))
					sb.append(path.substring(1));
				else
					sb.append(path);
				if(!path.endsWith("/"))
					sb.append("/");
			}
			ap = sb.toString();
		}
		return ap;
	}

	/**
	 * Rebuilds the path from its non-empty segments and turns platform separators into '/'. Each
	 * "." and ".." is dropped without removing the segment before it. Example: "/public/../a.txt"
	 * becomes "/public/a.txt". An input with no real segments becomes "/".
	 */
	private static String stripDotSegments(String path){
		StringBuilder sb = new StringBuilder();
		for(String seg : path.replace(File.separatorChar, '/').split("/")){
			if(!seg.isEmpty() && !seg.equals(".") && !seg.equals(".."))
				sb.append('/').append(seg);
		}
		return sb.length() > 0 ? sb.toString() : "/";
	}

	/**
	 * Reads a home path from the host properties under xmlpath, falling back to defaultHome. It
	 * adds a trailing '/' and creates the matching disk directory if it is missing. Returns null
	 * when the host or its properties are absent; callers then cache nothing and try again on the
	 * next call.
	 */
	String getXMLHome(String xmlpath, String defaultHome){
		String home = null;
		Host host = getHost();
		if(host != null){
			TekInfoProperties xp = host.getTekInfoProperties();
			if(xp != null){
				StringBuffer sb = new StringBuffer();
				home = xp.get(xmlpath, "value");
				if(home == null)
					home = defaultHome;
				sb.append(home);
				if(!home.endsWith("/"))
					sb.append('/');
				home = sb.toString();
				
					
				String abhome = getAbsolutePath(home);
				File abfile = new File(abhome);
				if(!abfile.exists()){
					abfile.mkdirs();
				}
			}
		}
		return home;
	}

	/**
	 * Cached public home, "/public/" by default, created on disk on first read.
	 */
	public String getPublicHome(){
		if(publicHome == null){
			//from ftp-server xml: if no,define "/public/"
			publicHome = getXMLHome("tekinfo.ftpserver.publichome", "/public");
		}
		return publicHome;
	}
	/**
	 * Works like getPublicHome for the private area, "/private/" by default. Generated user homes
	 * live below it as private home plus user id.
	 */
	public String getPrivateHome(){
		if(privateHome == null){
			//from ftp-server xml: if no,define "/private/"
			privateHome = getXMLHome("tekinfo.ftpserver.privatehome", "/private");
		}
		return privateHome;
	}
	/**
	 * Group home as configured, "/group" by default. Unlike the public and private homes, it gets
	 * no trailing '/' and no directory is created here.
	 */
	public String getGroupHome(){
		if(groupHome == null){
			Host host = getHost();
			if(host != null){
				//from ftp-server xml: if no,define "/group"
				groupHome = host.getXMLValue("tekinfo.ftpserver.grouphome", "/group");
			}
		}
		return groupHome;
	}
	/**
	 * Space home, read like getGroupHome, "/space" by default.
	 */
	public String getSpaceHome(){
		if(spaceHome == null){
			Host host = getHost();
			if(host != null){
				//from ftp-server xml: if no,define "/space"
				spaceHome = host.getXMLValue("tekinfo.ftpserver.spacehome", "/space");
			}
		}
		return spaceHome;
	}

	/**
	 * Disk root of the whole tree, read from "tekinfo.ftpserver.homedirectory" or "/" by default,
	 * created if missing and then cached. It stays null while the host or its properties are
	 * missing.
	 */
	public File getHomeDir(){
		if(homeDir == null){
			Host host = getHost();
			if(host != null){
				TekInfoProperties xp = host.getTekInfoProperties();
				if(xp != null){
					StringBuffer sb = new StringBuffer();
					String home = xp.get("tekinfo.ftpserver.homedirectory", "value");// from ftp-server xml: if no,define "/"
					if(home == null)
						home = "/";
					sb.append(home);
					if(!home.endsWith("/"))
						sb.append('/');
					homeDir = new File(sb.toString());
					if(!homeDir.exists()){
						homeDir.mkdirs();
					}
				}
			}
		}
		return homeDir;
	}
	/**
	 * Parent of a home-relative path, without a trailing '/'. Example: "/a/b/" becomes "/a". "/a/"
	 * and "/" give "/", because a last '/' at index 0 or 1 is treated as the top.
	 */
	String getParent(String path){
		String parent = "/";
		if(path != null && path.length() > 1){
			final String mypath;
			if(path.endsWith("/"))
				mypath = path.substring(0, path.length() - 1);
			else
				mypath = path;
			if(mypath.lastIndexOf('/') > 1){
				parent = mypath.substring(0, mypath.lastIndexOf('/'));
			}
		}
		return parent;
	}
	/**
	 * Describes the current file only when both a directory and a file name are given and the file
	 * exists. Otherwise it stays null and is rebuilt on the next call. The local directory and
	 * filename variables shadow the cached fields.
	 */
	@Override
	public StringHash getObjectInfo(){
		if(objectInfo == null){
			//get request's list root
			String directory = getDirectory(null);
			String filename = getFilename();
			
			if(directory != null && !directory.isEmpty() && !directory.equalsIgnoreCase("null")
					&& filename != null && !filename.isEmpty() && !filename.equalsIgnoreCase("null")){
				File file = new File(getAbsolutePath(directory), filename);
				if(file != null && file.exists()){
					objectInfo = fileToInfo(directory, file);
				}
			}
		}
		return objectInfo;
	}

	/**
	 * Number of entries in the list root that match quickSearch; 0 when the root does not list as
	 * a directory.
	 */
	@Override
	public int getTotal(String quickSearch) {

		File[] files = getFiles(FtpServer.VerifyDir(getListRoot(null)), quickSearch);
		if(files != null)
			return files.length;
		else
			return 0;
	}

	
	/**
	 * Returns one page of the list root as records, sorted by order ("ftp_name" by default) and
	 * optionally led by a ".." record for the parent. A parent record is added for any directory
	 * longer than "/" that is not a root, and for auditors even at roots. Example: 10 entries,
	 * skip 8 and count 5 with a parent give length 2 and three records: ".." at index 0, then
	 * entries 8 and 9. Records stay null without a command or a listing.
	 */
	public Record[] search(String quickSearch, String order, boolean desc, int skip, int count) {
		Record[] records = null;
		TObject tobject = getObject();
		Command command = getCommand();
		String directory = FtpServer.VerifyDir(getListRoot(null));
		boolean haveParent = false;
		if(directory != null && directory.length() > 1){
			User parentUser = getUser();
			haveParent = !isRoot(directory)
					|| parentUser != null && parentUser.isNormalUser(getHost()) && parentUser.isAuditorRole();
		}
		if(command != null){
			

			if(order == null)
				order = "ftp_name";
			// Name and length ordering of the public home puts organization group folders first;
			// see sortPublicRootFiles.
			File[] files = getFiles(directory, quickSearch);
			if(directory != null && directory.equals(getPublicHome()) 
					&& (order.equals("ftp_name") || order.equals("ftp_length"))){
				files = sortPublicRootFiles(files, order, desc);
			}else{
				files = sortFiles(files, order, desc);
			}
			// A count of 0 or less means all remaining entries. length is then cut so that skip
			// plus length stays within the array.
			int length = 0;
			if(files != null){
				if(count > 0)
					length = count;
				else
					length = files.length;

				if(files.length > skip){
					if((length + skip > files.length) && length > 0)
						length = files.length - skip;
					if(haveParent)
						records = new Record[length + 1];
					else
						records = new Record[length];
				}else{
					// When skip passes the end, only the parent record, if there is one, is
					// returned.
					if(haveParent)
						records = new Record[1];
					length = 0;
				}
				int start = 0;
				User user = getUser();
				Unit[] items = command.getItemUnits();
				//if parent
				if(haveParent && records != null){
					// Repeats the haveParent test, so the parent takes slot 0 and the entries are
					// shifted by one through start.
					if(!isRoot(directory)
							|| user != null && user.isNormalUser(getHost()) && user.isAuditorRole()){
						StringHash info = fileToInfo(directory, null);
						Field[] fields = getFields(tobject, info, items, false);
						records[0] = new Record();
						records[0].setName(info.get("ftp_path"));
						records[0].setId(info.get("ftp_type"));
						records[0].setFields(fields);
						++start;
					}
				}
				//if file
				if(files.length > 0){
					for(int i = 0; i < length; ++i){
						// Entries are read from skip onward, and start offsets the slot to leave
						// room for the parent.
						StringHash info = fileToInfo(directory, files[skip + i]);
						Field[] fields = getFields(tobject, info, items, false);
						records[i + start] = new Record();
						records[i + start].setName(info.get("ftp_path"));
						records[i + start].setId(info.get("ftp_type"));
						records[i + start].setFields(fields);
					}
					return records;
				}
			}
		}
		return records;
	}
	
	/**
	 * Lists the disk directory behind a home-relative path. quickSearch filters by name, and only
	 * directories are kept when PARA_DIRECTORY is true. Returns null for null or empty paths and
	 * for paths that are not directories. A quickSearch of "null" counts as no filter.
	 */
	protected File[] getFiles(String path, String quickSearch) {
		if(path != null && !path.isEmpty()){

			File[] files = null;
			File file = new File(getAbsolutePath(path));
			if(file.isDirectory()){
				if(quickSearch != null && !quickSearch.isEmpty() && !quickSearch.equalsIgnoreCase("null")){
					if(onlyDirectory())
						files = file.listFiles(new DirIncludeNameFilter(quickSearch));
					else
						files = file.listFiles(new FileIncludeNameFilter(quickSearch));
				}else{
					if(onlyDirectory())
						files = file.listFiles(new DirectoryFilter());
					else
						files = file.listFiles();
				}
			}
			return files;
		}
		return null;
	}

	/**
	 * Chooses the directory to list, in this order: the PARA_PATH parameter; the home of the group
	 * in "group_id"; "/" for auditors or else the user's private home; the public home; "/". Once
	 * a group id is given, the user step is skipped even when the group home cannot be made, so
	 * that case ends at the public home. The string "null" counts as absent.
	 */
	public String getListRoot(MessageListener listener){
		boolean isGroup = false;
		String root = getParameterValue(PARA_PATH);
		if(root == null || root.isEmpty() || root.equals("null")){
			long groupid = DataUtility.StringToLong(getParameterValue("group_id"));
			if(groupid != 0){
				Group group = Group.GetGroup(getHost(), groupid);
				
				root = getGroupHome(group, listener);
				isGroup = true;
			}
		}
		if((root == null || root.isEmpty() || root.equals("null")) && !isGroup){
			User user = getUser();
			if(user != null){
				if(user.isNormalUser(getHost()) && user.isAuditorRole())
					root = "/";
				else
					root = getPrivateHome(user, listener);
			}
		}
		if(root == null){
				root = getPublicHome();
				if(root == null)
					root = "/";
		}
		return root;
	}
	/**
	 * Returns the user's private home, creating it on first use, or null when it is missing and
	 * cannot be created or recorded. A home already set on the user is created if absent, and only
	 * when newly made does it get rights: 0 for group 0 and 255 for the user. Without a set home,
	 * private home plus user id is created, saved as "user_file" on the User object, and given 0
	 * for group 1 and 255 for the user. Example: user 42 gets "/private/42" as normalized by
	 * FtpServer.VerifyDir.
	 */
	public String getPrivateHome(User user, MessageListener listener){
		String root = null;
		boolean flag = false;

		Host host = getHost();
		if(host != null && user != null){
			root = user.getFileHome();
			if(root != null && !root.isEmpty() && !root.equalsIgnoreCase("null")){
				File rootFile = new File(getAbsolutePath(root));
				flag = rootFile.exists();
				if(flag == false){
					flag = rootFile.mkdirs();
					if(flag){
						FtpGroupRightOp gop = new FtpGroupRightOp(host);
						gop.addInfo(0L, root, 0, listener);
						FtpUserRightOp uop = new FtpUserRightOp(host);
						uop.addInfo(user.getId(), root, 255, listener);
					}
				}
			}else{
				//if no file home is set, define root as private home + user id
					root = FtpServer.VerifyDir(getPrivateHome() + user.getId());
					File rootFile = new File(getAbsolutePath(root));
					if(rootFile != null){
						flag = rootFile.exists();
						if(flag == false){
							flag = rootFile.mkdirs();
							if(flag == false){
								root = FtpServer.VerifyDir(getPrivateHome() + user.getId());
								rootFile = new File(getAbsolutePath(root));
								if(rootFile != null){
									flag = rootFile.exists();
									if(flag == false){
										flag = rootFile.mkdirs();
									}
								}
							}
						}
					}
					// If the User update fails, null is returned even though the directory now
					// exists.
					if(flag){
						user.setFileHome(root);
						StringHash info = new StringHash();
						info.put("user_file", root);
						TObject tobject = host.getObject("User");
						flag = host.setInfo(tobject, user.getId(), info);
						if(flag){
							FtpGroupRightOp gop = new FtpGroupRightOp(host);
							gop.addInfo(1L, root, 0, listener);
							FtpUserRightOp uop = new FtpUserRightOp(host);
							uop.addInfo(user.getId(), root, 255, listener);
						}
					}
		}
		}
		if(flag == false)
			root = null;
		
		return root;
	}
	/**
	 * Lists the homes a user can open: the public home, the user's private home and one home per
	 * group membership, paged by skip and count. Only normal users may call, and only for
	 * themselves unless they are auditors; otherwise the code is 403. A dead host or a null user
	 * gives 417. Example: public, private and three groups make five records; skip 2 with count 2
	 * returns the third and fourth.
	 */
	public ObjectResult getHomes(User user, String quickSearch, int skip, int count) {
		ObjectResult result = new ObjectResult();
		result.setObjectName(getObjectName());
		Host host = getHost();
		if(host != null && host.isAlive() && user != null){
			host.getForegroundMessage(true);
			User myUser = host.getUser();
			if(myUser != null && myUser.isNormalUser(host)){
				
				if(!myUser.isAuditorRole() && myUser.getId() != user.getId()){
					result.setCode(403);
					result.append(getLocaleManager().getString("message.NoRight"));
				}else{
					Record publicRecord = getPublicRecord();
					
					Record privateRecord = getPrivateRecord(user, result);
					
					Record[] groupRecords = getGroupRecords(host, user, quickSearch, result);
					
					ArrayList<Record> list = new ArrayList<Record>();
					if(publicRecord != null)
						list.add(publicRecord);
					if(privateRecord != null)
						list.add(privateRecord);
					if(groupRecords != null)
						for(Record rec : groupRecords){
							if(rec != null)
								list.add(rec);
						}
					int size = list.size();
					result.setValue(size);//全部数据
					// When skip reaches the total, no records are set but the code is still 0.
					if(size > skip){
						int length = size - skip;
						if(count > 0 && count < length)
							length = count;
						Record[] records = new Record[length];
						for(int i = 0; i < length; ++i){
							Record rec = list.get(skip + i);
							if(rec != null)
								records[i] = rec;
						}
						result.setRecords(records);
					}
					result.setCode(0);

				}

			}else{
				result.setCode(403);
				result.append(getLocaleManager().getString("message.NoRight"));
			}
			result.append(host.getForegroundMessage(true));

		}else{
			result.setCode(417);
			result.appendln("417 - error");
		}
		return result;
	}

	/**
	 * Record for the public home, with the localized name "public" and owner 0.
	 */
	private Record getPublicRecord() {
		Record record = new Record();
		Field[] fields = new Field[3];
		fields[0] = new Field();
		fields[0].setName("ftp_name");
		fields[1] = new Field();
		fields[1].setName("ftp_path");
		fields[2] = new Field();
		fields[2].setName("ftp_owner");
		fields[0].setValue(getLocaleManager().getString("public"));
		fields[1].setValue(getPublicHome());
		fields[2].setValue(0);
		record.setFields(fields);
		return record;
	}

	/**
	 * Record for the user's private home. getPrivateHome may create the directory, and the path
	 * field is null if that fails.
	 */
	private Record getPrivateRecord(User user, MessageListener listener) {
		Record record = new Record();
		//build fields
		Field[] fields = new Field[3];
		fields[0] = new Field();
		fields[0].setName("ftp_name");
		fields[1] = new Field();
		fields[1].setName("ftp_path");
		fields[2] = new Field();
		fields[2].setName("ftp_owner");
		fields[0].setValue(user.getName());
		fields[1].setValue(getPrivateHome(user, listener));
		fields[2].setValue(user.getId());
		record.setFields(fields);
		return record;
	}
	
	/**
	 * Builds one record per group the user belongs to whose name contains quickSearch, matched
	 * case-sensitively. Groups without a name are always listed. Each group's home is created on
	 * demand. Returns null, not an empty array, when nothing matches.
	 */
	private Record[] getGroupRecords(Host host, User user, String quickSearch, MessageListener listener){

		ArrayList<Record> list = new ArrayList<Record>();
		
		Member[] members = Member.GetMyMembers(host, user.getId(), null, false, 0, 0, false);
		if(members != null && members.length > 0){
			String groupName;
			for(int i = 0; i < members.length; ++i){
				if(members[i] != null){
					Group group = members[i].getGroup(host);
					if(group != null){
						groupName = group.getName();
						if(quickSearch == null || quickSearch.isEmpty() || quickSearch.equals("null") 
								|| groupName == null || groupName.indexOf(quickSearch) >= 0){
							Field[] fields = new Field[3];
							fields[0] = new Field();
							fields[0].setName("ftp_name");
							fields[1] = new Field();
							fields[1].setName("ftp_path");
							fields[2] = new Field();
							fields[2].setName("ftp_owner");
							fields[0].setValue(groupName);
							fields[1].setValue(getGroupHome(group, listener));
							fields[2].setValue(group.getId());

							Record record = new Record();
							record.setFields(fields);
							list.add(record);

						}
					}
				}
			}
		}
		int size = list.size();
		
		if(size > 0){
			return list.toArray(new Record[size]);
		}
		
		return null;
	}
	public Group getGroup(long groupId){
		return Group.GetGroup(getHost(), groupId);
	}
	/**
	 * Returns the group's home, creating it on first use, or null when it cannot be made or
	 * recorded. A home already set on the group is only ensured on disk, with no rights changes.
	 * Otherwise group home plus group name is tried, then group home plus group id if that mkdirs
	 * fails. The chosen path is saved as "group_file", and rights are set: 0 for group 0, 3 for
	 * the group itself and 255 for its owner.
	 */
	public String getGroupHome(Group group, MessageListener listener){
		String root = null;
		boolean flag = false;
		Host host = getHost();
		if(host != null && group != null){
			root = group.getFileHome();
			if(root != null && root.trim().length() >= 1 && !root.equalsIgnoreCase("null")){
				File rootFile = new File(getAbsolutePath(root));
				flag = rootFile.exists();
				if(flag == false){
					flag = rootFile.mkdirs();
				}
			}else{
				//if no file home is set, define root as group home + group name (or group id)
					root = FtpServer.VerifyDir(FtpServer.VerifyDir(getGroupHome()) + group.getName());
					File rootFile = new File(getAbsolutePath(root));
					if(rootFile != null){
						flag = rootFile.exists();
						if(flag == false){
							flag = rootFile.mkdirs();
							if(flag == false){
								root = FtpServer.VerifyDir(FtpServer.VerifyDir(getGroupHome()) + group.getId());
								rootFile = new File(getAbsolutePath(root));
								if(rootFile != null){
									flag = rootFile.exists();
									if(flag == false){
										flag = rootFile.mkdirs();
									}
								}
							}
						}
					}
					if(flag){
						group.setFileHome(root);
						StringHash info = new StringHash();
						info.put("group_file", root);
						TObject tobject = host.getObject("Group");
						flag = host.setInfo(tobject, group.getId(), info);
						if(flag){
							FtpGroupRightOp gop = new FtpGroupRightOp(host);
							gop.setInfo(0L, root, 0, listener);
							gop.setInfo(group.getId(), root, 3, listener);
							long userid = group.getOwnerId();
							User user = User.GetUser(host, userid);
							if(user != null){
								FtpUserRightOp uop = new FtpUserRightOp(host);
								uop.setInfo(user.getId(), root, 255, listener);
							}
						}
					}

			}
		}
		if(flag == false)
			root = null;
		return root;
	}

	
	/**
	 * Converts a file into the info map used for records, with ftp_name, modifyTime, ftp_type,
	 * ftp_length and ftp_path. With a null file and a directory, it builds the ".." entry instead,
	 * whose path is the parent of directory. With both null, the map is empty.
	 */
	StringHash fileToInfo(String directory, File file){
		StringHash info = new StringHash();

		String path = null;
		if(file != null){
			String name = file.getName();
			
			info.put("ftp_name", name);
			info.put("modifyTime", file.lastModified());
			
			if(file.isDirectory()){
				info.put("ftp_type", FtpServer.TYPE_DIR);
				info.put("ftp_length", 0);
			}else{
				LocaleManager lm = getLocaleManager();
				if(lm != null){
					// The type comes from the MIME string. video, audio, image and text must start
					// it, while word, excel, officedocument and pdf must appear after its start,
					// as in "application/pdf". Without a LocaleManager no ftp_type is set at all.
					String mime = lm.getMimeTypeFromFileName(file.getName(), null);
					if(mime != null){
						if(mime.indexOf("video") == 0)
							info.put("ftp_type", FtpServer.TYPE_VIDEO);
						else if(mime.indexOf("audio") == 0)
							info.put("ftp_type", FtpServer.TYPE_AUDIO);
						else if(mime.indexOf("image") == 0)
							info.put("ftp_type", FtpServer.TYPE_IMAGE);
						else if(mime.indexOf("text") == 0)
							info.put("ftp_type", FtpServer.TYPE_TEXT);
						else if(mime.indexOf("word") > 0 || mime.indexOf("excel") > 0 || mime.indexOf("officedocument") > 0 || mime.indexOf("pdf") > 0)
							info.put("ftp_type", FtpServer.TYPE_DOCUMENT);
						else
							info.put("ftp_type", FtpServer.TYPE_FILE);
					}else
						info.put("ftp_type", FtpServer.TYPE_FILE);
				}
				info.put("ftp_length", file.length());
			}
			
			
			
			// The path is directory plus name, with '/' added where missing and a trailing '/' for
			// directories. Example: directory "docs" and folder "img" give "/docs/img/".
			StringBuilder url = new StringBuilder();
			if(directory != null){
				if(!directory.startsWith("/"))
					url.append('/');
				url.append(directory);
				if(!directory.endsWith("/"))
					url.append('/');
				url.append(file.getName());
				if(file.isDirectory()){
					url.append('/');
				}
			}else{
				url.append("/").append(file.getName());
				if(file.isDirectory()){
					url.append('/');
				}
			}
			path = url.toString();
		}else if(directory != null){
			String parent = getParent(directory);
			info.put("ftp_type", FtpServer.TYPE_DIR);
			info.put("ftp_name", "..");
			info.put("modifyTime", 0);
			info.put("ftp_length", 0);
			path = parent;
		}

		if(path != null)
			info.put("ftp_path", path);
		return info;
	}
	
	/**
	 * Sorts by name (locale aware), modifyTime or ftp_length through a SortVector, and fills the
	 * array from the end for descending order. An unknown order key returns the array unchanged,
	 * and a null key with desc reverses the listing order. Only "ftp_length" is matched
	 * case-sensitively.
	 */
	File[] sortFiles(File[] files, String order, boolean desc){
		File[] newfiles = files;
		if(files != null && files.length > 0){
			if(order != null){
				Compare o = null;
				if(order.equalsIgnoreCase("ftp_name")){
					o = new Compare2String(getLocaleManager().getLocale());
				}else if(order.equalsIgnoreCase("modifyTime")){
					o = new Compare2FileTime();
				}else if(order.equals("ftp_length")){
					o = new Compare2FileLength();
				}
				if(o != null){
					SortVector v = new SortVector(o);
					for(File file : files){
						v.add(file);
					}
					newfiles = new File[v.size()];
					
					if(desc){
						int i = newfiles.length - 1;
						Enumeration<Object> e = v.getAll();
						while(e.hasMoreElements()){
							newfiles[i--] = (File)e.nextElement();
						}
					}else{
						int i = 0;
						Enumeration<Object> e = v.getAll();
						while(e.hasMoreElements()){
							newfiles[i++] = (File)e.nextElement();
						}
					}
				}
			}else if(desc){
				newfiles = new File[files.length];
				int i = newfiles.length - 1;
				for(File file : files){
						newfiles[i--] = file;
					}
			}
		}
		return newfiles;
	}
	
	/**
	 * For the public home, pulls out the folders named like the last segment of each organization
	 * group's file home and sorts the rest. The group folders go to the front for ascending order
	 * and to the end for descending order. The input array is changed in place: pulled folders are
	 * set to null and skipped later. Example: file home "/group/Sales/" gives "Sales", matched
	 * case-insensitively. Without a user this is a plain sortFiles.
	 */
	private File[] sortPublicRootFiles(File[] files, String order, boolean desc){
		User user = getUser();
		if (user == null) { 
			return sortFiles(files, order, desc);
		}
		
		
		//move group files to front
		ArrayList<File> groupFiles = new ArrayList<File>();
		ArrayList<String> groupDir = new ArrayList<String>();
		
		Object[] obs = Group.GetOrganizationGroups(getHost(), user.getId(), null, false, 0, 0, null);
		if(obs != null && obs.length > 0){
			for(Object obj : obs){
				if(obj != null){
					Group group = new Group((StringHash)obj);
					String ftpPath = group.getFileHome();
					if(ftpPath != null && !ftpPath.isEmpty()) {
						if (ftpPath.endsWith("/"))
							ftpPath = ftpPath.substring(0, ftpPath.length() - 1);
						if (ftpPath.endsWith("\\"))
							ftpPath = ftpPath.substring(0, ftpPath.length() - 1);
						// Takes the last '/' or '\\' once trailing separators are removed. A home
						// whose only separator is at the start, or that has none, adds nothing.
						int loc = Math.max(ftpPath.lastIndexOf('/'), ftpPath.lastIndexOf('\\'));
						if(loc > 0 && ftpPath.length() > (loc))
							groupDir.add(ftpPath.substring(loc + 1));
					}
				}
			}
		}
		
		for(String groupPath : groupDir){
			// Only the first matching folder per group name is taken.
			for(int i = 0; i < files.length; ++i){
				if(files[i] != null && files[i].isDirectory() && groupPath.equalsIgnoreCase(files[i].getName())){
					groupFiles.add(files[i]);
					files[i] = null;
					break;
				}
			}
		}
		files = sortFiles(files, order, desc);
		ArrayList<File> array = new ArrayList<File>();
		
		//descending: other files first, then group directories in reverse
		if(desc){
			if(files != null && files.length > 0){
				for(File file : files){
					if(file != null)
						array.add(file);
				}
			}
			for(int i = groupFiles.size() - 1; i >= 0; --i)
				array.add(groupFiles.get(i));
		}else{
			array.addAll(groupFiles);
			if(files != null && files.length > 0){
				for(File file : files){
					if(file != null)
						array.add(file);
				}
			}
		}
		return array.toArray(new File[array.size()]);
	}
	
	/**
	 * Opens the current file for reading when the user's right passes Right.IsCanRead and the path
	 * is an existing regular file; the caller must close the stream. Otherwise it returns null and
	 * adds a no-right message to listener. A file name of one character or "null" is ignored, so
	 * the path is the directory itself and fails the isFile test.
	 */
	public InputStream getFile(MessageListener listener){
		String directory = getDirectory(listener);
		String filename = getFilename();
		InputStream ins = null;
		LocaleManager lm = getLocaleManager();
		Host host = getHost();
		if(host != null && lm != null && directory != null && directory.length() > 0 && !directory.equalsIgnoreCase("null")){
			String path;
			host.getForegroundMessage(true);
			directory = FtpServer.VerifyDir(directory);
			if(filename != null && filename.length() > 1 && !filename.equalsIgnoreCase("null"))
				path = directory + filename;
			else
				path = directory;


			if(path != null){
				File file = new File(getAbsolutePath(path));
				int right = getRight(path);
				if(Right.IsCanRead(right) && file.isFile() && file.exists()){
					try {
						ins = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else if (listener != null) {
					listener.appendln(lm.getString("message.NoRight"));
				}
			}else if(listener != null)
				listener.appendln(lm.getString("message.file.nofound"));
			
			if(listener != null)
				listener.appendln(host.getForegroundMessage(true));
		}
		
		return ins;
	}
	/**
	 * Copies the current file into the "Received-Files" folder of each listed group and user. It
	 * writes one FileSendGroup or FileSendUser record per receiver. This needs a normal user with
	 * read right on the file, and receivers are given as id strings. The count is of records
	 * stored, so a receiver whose copy failed but whose record was saved still counts.
	 */
	public int sendFile(String[] groups, String[] users, MessageListener listener) {
		int count = 0;
		Host host = getHost();
		if(host != null && host.isAlive()){
			host.getForegroundMessage(true);
			User user = host.getUser();
			if(user != null && user.isNormalUser(host)){
				LocaleManager lm = getLocaleManager();

				String directory = getDirectory(listener);
				String filename = getFilename();

				directory = FtpServer.VerifyDir(directory);
				int right = getIdRight(listener);
				if (Right.IsCanRead(right)) {
					if(filename != null && filename.length() > 1 && !filename.equalsIgnoreCase("null")){
						//文件名
						String path = directory + filename;
						File file = new File(getAbsolutePath(path));
						if (file != null && file.exists()){
							//groups
							if(groups != null && groups.length > 0){
								// Shared sender fields; sendToGroup and sendToUser each copy this
								// map before adding the receiver's fields.
								StringHash gRecord = new StringHash();
								//send path
								gRecord.put("file_send_path", directory);
								gRecord.put("file_send_file", filename);
								//sender
								gRecord.put("file_sender", user.getId());
								gRecord.put("file_sender_name", user.getName() + '(' + user.getId() + ')');
								
								TObject sendGroup = host.getObject("FileSendGroup");
								
								if(listener != null){
									listener.append(lm.getObjectString(getObjectName(), "message.file.send.group"));
									listener.appendln(" : ");
								}
								
								boolean flag;

								for(String sid : groups){
									flag = sendToGroup(host, sendGroup, gRecord, sid,
											file, listener, lm);
									if(flag){
										++count;
									}
								}
							}
							//users
							if(users != null && users.length > 0){
								StringHash uRecord = new StringHash();
								//send path
								uRecord.put("file_send_path", directory);
								uRecord.put("file_send_file", filename);
								//sender
								uRecord.put("file_sender", user.getId());
								uRecord.put("file_sender_name", user.getName() + '(' + user.getId() + ')');
								
								TObject sendUser = host.getObject("FileSendUser");
								
								if(listener != null){
									listener.append(lm.getObjectString(getObjectName(), "message.file.send.user"));
									listener.appendln(" : ");
								}
								
								boolean flag;
								
								for(String sid : users){
									flag = sendToUser(host, sendUser, uRecord, sid,
											file, listener, lm);
									if(flag){
										++count;
									}
								}
							}
						}else if(listener != null){
							listener.append(lm.getString("message.NoRight"));
						}
					}else{
						if(listener != null){
								listener.append(lm.getString("message.file.nofound"));
							listener.appendln(" -  ");
							listener.appendln(directory);
						}
					}
				}
				if(listener != null){
						listener.appendln(host.getForegroundMessage(true));
				}
			}
		}
		return count;
	}
	
	/**
	 * Delivers the file to one group. The group's home and the "Received-Files" folder below it
	 * are created if needed. An existing file of the same name stops the delivery, with no record.
	 * Status 16 is stored unless the sender's right on the folder allows create or write and the
	 * copy succeeds, which gives 32. Returns true when the record was added, and ids that match no
	 * group are skipped silently.
	 */
	private boolean sendToGroup(Host host, TObject sendGroup, StringHash gRecord, String sid,
			File file, MessageListener listener, LocaleManager lm){
		boolean flag = false;
		long groupId = DataUtility.StringToLong(sid);
		Group group = Group.GetGroup(host, groupId);
		if(group != null) {
			if(listener != null){
				listener.append(group.getName());
				listener.append(" - ");
			}
			String gpath = FtpServer.VerifyDir(getGroupHome(group, listener));
			if(gpath != null){
				//group path
				if(gpath.endsWith("/"))
					gpath +="Received-Files";
				else
					gpath +="/Received-Files";
				File tdir = new File(getAbsolutePath(gpath));
				if(!tdir.exists())
					tdir.mkdirs();
				File tfile = new File(tdir, file.getName());
				if(tfile.exists()){
					if(listener != null){
						listener.appendln(lm.getObjectString(getObjectName(), "message.file.send.exist"));
					}
				}else{
				
					//Receiver : group
					StringHash groupRecord = gRecord.getCopy();
					groupRecord.put("file_receiver", group.getId());
					groupRecord.put("file_receiver_name", group.getName());
					
					groupRecord.put("file_send_status", 16);
	
					// This is the current user's right on the receiving folder, not the
					// receiver's.
					int gright = getRight(gpath);
	
					if((Right.IsCanCreate(gright) || Right.IsCanWrite(gright))
							&& FileUtility.CopyFile(file, tfile))
						groupRecord.put("file_send_status", 32);
	
					long recordid = host.addInfo(sendGroup, groupRecord);
					//send to group
					if(recordid != 0){
						flag = true;
						if(listener != null){
							listener.append(lm.getObjectString(getObjectName(), "message.file.send.ok"));
						}
					}else
						if(listener != null){
							listener.append(lm.getObjectString(getObjectName(), "message.file.send.wait"));
						}
				}
			}
			if(listener != null){
				listener.appendln(" ; ");
			}
		}
		return flag;
	}

	/**
	 * Works like sendToGroup for one user's private home. A user whose home cannot be made gets a
	 * no-right message and no record.
	 */
	private boolean sendToUser(Host host, TObject sendUser, StringHash uRecord, String sid,
			File file, MessageListener listener, LocaleManager lm){
		boolean flag = false;
		
		long userId = DataUtility.StringToLong(sid);
		User tuser = User.GetUser(host, userId);
		if(tuser != null) {
			if(listener != null){
				listener.append(tuser.getName());
				listener.append("(");
				listener.append(String.valueOf(tuser.getId()));
				listener.append(")");
				listener.append(" - ");
			}

			String upath = FtpServer.VerifyDir(getPrivateHome(tuser, listener));
			
			if(upath != null){
				
				//user path
				if(upath.endsWith("/"))
					upath +="Received-Files";
				else
					upath +="/Received-Files";
				File tdir = new File(getAbsolutePath(upath));
				if(!tdir.exists())
					tdir.mkdirs();
				File tfile = new File(tdir, file.getName());
				if(tfile.exists()){
					if(listener != null){
						listener.appendln(lm.getObjectString(getObjectName(), "message.file.send.exist"));
					}
				}else{
					
	
					//Receiver : user
					StringHash userRecord = uRecord.getCopy();
					userRecord.put("file_receiver", tuser.getId());
					userRecord.put("file_receiver_name", tuser.getName() + '(' + tuser.getId() + ')');
					
					userRecord.put("file_send_status", 16);
					
					int uright = getRight(upath);
	
					if((Right.IsCanCreate(uright) || Right.IsCanWrite(uright))
							&& FileUtility.CopyFile(file, tfile))
						userRecord.put("file_send_status", 32);
	
					long recordid = host.addInfo(sendUser, userRecord);
					//send to user
					if(recordid != 0){
						flag = true;
						if(listener != null){
							listener.append(lm.getObjectString(getObjectName(), "message.file.send.ok"));
						}
					}else
						if(listener != null){
							listener.append(lm.getObjectString(getObjectName(), "message.file.send.failure"));
						}
				}
			}else if(listener != null){
				listener.append(lm.getObjectString(getObjectName(), "message.file.send.noright"));
			}

			if(listener != null){
				listener.appendln(" ; ");
			}
		}
		return flag;
	}

	/**
	 * Copies the current file into each home-relative directory in dirs and counts the successful
	 * copies. When every copy succeeded and PARA_MOVE is true, the source is deleted if its right
	 * allows write or delete. Example: three targets and three copies make count 3, so a move
	 * deletes the source; two copies would leave it.
	 */
	public int sendFileToDirectory(String[] dirs, MessageListener listener) {
		int count = 0;
		Host host = getHost();
		if(host != null && host.isAlive()){
			host.getForegroundMessage(true);
			

			LocaleManager lm = getLocaleManager();

			String directory = getDirectory(listener);
			String filename = getFilename();

			directory = FtpServer.VerifyDir(directory);
			int right = getIdRight(listener);
			if (Right.IsCanRead(right)) {
				if(filename != null && filename.length() > 1 && !filename.equalsIgnoreCase("null")){
					//文件名
					String path = directory + filename;
					File file = new File(getAbsolutePath(path));
					if (file != null && file.exists()){
						if(file.exists() && dirs != null && dirs.length > 0){
							if(listener != null){
								listener.append(lm.getObjectString(getObjectName(), "message.file.send.dir"));
								listener.append(" : ");
								listener.append(path);
								listener.appendln(" -> ");
							}
							for(String dir : dirs){
								boolean flag = sendToDirectory(host, file, dir, listener, lm);
								if(flag){
									++count;
								}
							}
							//if send all
							if(count == dirs.length && isMove()){
								if(listener != null){
									listener.append(lm.getObjectString(getObjectName(), "message.file.remove"));
									listener.append(" : ");
									listener.append(filename);
								}
								if(Right.IsCanWrite(right) || Right.IsCanDelete(right)){
									if(file.delete()){
										if(listener != null)
											listener.append(lm.getObjectString(getObjectName(), "message.file.remove.ok"));
									}else if(listener != null)
										listener.append(lm.getObjectString(getObjectName(), "message.file.remove.failure"));

									if(listener != null){
										listener.appendln(" ; ");
									}
								}else{
									if(listener != null)
										listener.append(lm.getObjectString(getObjectName(), "message.file.send.noright"));
								}
							}
						}
					}else if(listener != null){
						listener.append(lm.getString("message.file.notexist"));
						listener.appendln(" - ");
						listener.appendln(filename);
					}
				}else{
					if(listener != null){
						listener.append(lm.getString("message.file.notexist"));
						listener.appendln(" - ");
						listener.appendln(filename);
					}
				}
			}else{
				if(listener != null)
					listener.append(lm.getObjectString(getObjectName(), "message.file.send.noright"));
			}
		}

		return count;
	}
	
	/**
	 * Copies file into target under the same name when the right on target allows create or write
	 * and no file of that name exists there. Null, empty or "null" targets return false with no
	 * message.
	 */
	private boolean sendToDirectory(Host host, File file, String target,
			MessageListener listener, LocaleManager lm){
		boolean flag = false;
		if(target != null && !target.isEmpty() && !target.equals("null")) {
			if(listener != null){
				listener.append(target);
				listener.append(" - ");
			}

			String upath = FtpServer.VerifyDir(target);
			
			String newfile = upath + file.getName();
			File tfile = new File(getAbsolutePath(newfile));
			
			if(tfile.exists()){
				if(listener != null){
					listener.append(lm.getObjectString(getObjectName(), "message.file.send.exist"));
				}
			}else{
				
				
				int uright = getRight(upath);

				if(Right.IsCanCreate(uright) || Right.IsCanWrite(uright)){
					if(FileUtility.CopyFile(file, tfile)){
						flag = true;
						if(listener != null){
							listener.append(lm.getObjectString(getObjectName(), "message.file.send.ok"));
						}
					}else
						if(listener != null){
							listener.append(lm.getObjectString(getObjectName(), "message.file.send.failure"));
						}
				}else
					if(listener != null){
						listener.append(lm.getObjectString(getObjectName(), "message.file.send.noright"));
					}
			}
				
			if(listener != null){
				listener.appendln(" ; ");
			}
		}
		
		return flag;
	}
	/**
	 * Uploads the request's files into path through UploadFile, using the limits taken from
	 * request parameters. Writing needs write right on path, or create right when path is an
	 * existing directory. Codes: 0 for success, 417 for upload failure, 403 for no right. A null
	 * or dead host, or a missing object, returns an empty result.
	 */
	public Result uploadFile(String directory, String filename, HttpServletRequest request, boolean isOverWrite){
		Result result = new ObjectResult();

		Host host = getHost();
		if(host != null && host.isAlive()){
			TObject tobject = getObject();
			if(tobject != null){
				directory = FtpServer.VerifyDir(directory);
				String path;
				if(filename != null && filename.length() > 1 && !filename.equalsIgnoreCase("null"))
					path = directory + filename;
				else
					path = directory;

				if(path != null){
					File file = new File(getAbsolutePath(path));
					int right = getRight(path);
					
					// Reads as write right, or else an existing directory together with create
					// right.
					if(Right.IsCanWrite(right) || file.isDirectory() && Right.IsCanCreate(right)){
						result.append(getLocaleString("message.file.upload"));
						result.append(" - ");
						result.append(directory);
						result.appendln(" : ");

						UploadFile upload = new UploadFile(host, request);
						upload.setMaxFileLength(getMaxFileLength());
						upload.setValidFileTypes(getValidFileTypes());
						upload.setInvalidFileTypes(getInvalidFileTypes());
						
						if(upload.upload(file, isOverWrite)){
							result.setCode(0);
							result.appendln(getLocaleString("message.file.upload.success"));
						}else{
							result.setCode(417);
							result.appendln(getLocaleString("message.file.upload.failure"));
						}
						result.appendln(host.getForegroundMessage(true));
					}else{
						result.setCode(403);
						result.append(getLocaleString("message.NoRight"));
					}
				}else{
					result.setCode(419);
					result.appendln(getLocaleString("message.file.nofound"));
					result.appendln(" -  ");
					result.appendln(directory);
				}
			}
		}

		return result;
	}
	
	/**
	 * Runs the same checks as the request variant but stores a single FileItem through the private
	 * uploadFile. A null item or a plain form field gives 417 before any right check.
	 */
	public Result uploadFile(String directory, String filename, FileItem fileItem, boolean isOverWrite){
		Result result = new Result();
		if(fileItem == null || fileItem.isFormField()){
			result.setCode(417);
			result.appendln(getLocaleString("message.file.nofound"));
			return result;
		}
		Host host = getHost();
		if(host != null && host.isAlive()){
			TObject tobject = getObject();
			if(tobject != null){
				directory = FtpServer.VerifyDir(directory);
				String path;
				if(filename != null && filename.length() > 1 && !filename.equalsIgnoreCase("null"))
					path = directory + filename;
				else
					path = directory;

				if(path != null){
					File file = new File(getAbsolutePath(path));
					int right = getRight(path);

					if(Right.IsCanWrite(right) || file.isDirectory() && Right.IsCanCreate(right)){
						result.append(getLocaleString("message.file.upload"));
						result.append(" - ");
						result.append(directory);
						result.appendln(" : ");

						if(uploadFile(file, fileItem, isOverWrite, result)){
							result.setCode(0);
							result.appendln(getLocaleString("message.file.upload.success"));
						}else{
							result.setCode(417);
							result.appendln(getLocaleString("message.file.upload.failure"));
						}
						result.appendln(host.getForegroundMessage(true));
					}else{
						result.setCode(403);
						result.append(getLocaleString("message.NoRight"));
					}
				}else{
					result.setCode(419);
					result.appendln(getLocaleString("message.file.nofound"));
					result.appendln(" -  ");
					result.appendln(directory);
				}
			}
		}

		return result;
	}
	
	
	/**
	 * Writes the item's bytes to file, or, when file is a directory, to a new file inside it named
	 * after the part of the client name after the last platform separator. An existing target is
	 * deleted when isOverWrite is set; otherwise the upload fails. Copying runs in 8192-byte
	 * chunks and stops when available() reports 0 or read returns -1. A stream that first reports
	 * nothing available writes nothing and returns false. Text files are converted to UTF-8
	 * afterward, and errors are added to result.
	 */
	private boolean uploadFile(File file, FileItem fileItem, boolean isOverWrite, Result result){
		boolean flag = false;
		
		InputStream is = null;
		try {
			is = fileItem.getInputStream();
		} catch (IOException e) {
			if(e != null)
				result.appendln(e.getMessage());
		}
		if(is != null){
			BufferedInputStream bis = new BufferedInputStream(is);
			int avail = -1;
				try {
					avail = bis.available();
				} catch (IOException e2) {
					if(e2 != null)
						result.appendln(e2.getMessage());
				}
			if(avail > 0){
				File f = null;
				if(file.isDirectory()){
					if(!file.exists()){
						file.mkdirs();
					}
					//is new file, must be path + file Name
					String fileName = fileItem.getName();
					if(fileName != null)
						fileName = new File(fileName).getName();
					if(fileName != null && !fileName.isEmpty())
						f = new File(file, fileName);
				}else{
					f = file;
				}
				
				if(f != null){
					if(f.exists()){
						if(isOverWrite){
							boolean del = f.delete();
							if(del == false){
								result.appendln(getLocaleString("message.file.notremove"));
							}
						}else{
							result.appendln(getLocaleString("message.file.same"));
						}
					}
					if(f.exists() == false){
							try {
								flag = f.createNewFile();
							} catch (IOException e1) {
								if(e1 != null)
									result.appendln(e1.getMessage());
							}
						if(flag){
							FileOutputStream fos = null;
							try {
								fos = new FileOutputStream(f);
							} catch (FileNotFoundException e1) {
								flag = false;
								if(e1 != null)
									result.appendln(e1.getMessage());
							}
							if(fos != null){
								BufferedOutputStream bos = new BufferedOutputStream(fos);
								
								byte[] bytes = new byte[8192];
								
								while(avail > 0){
									try {
										avail = bis.read(bytes);
									} catch (IOException e) {
										flag = false;
										if(e != null)
											result.appendln(e.getMessage());
									}
									if(avail > 0){
										try {
											bos.write(bytes, 0, avail);
											// Flushing after each write leaves nothing in the
											// buffer, so closing only fos loses no data.
											bos.flush();
											avail = bis.available();
										} catch (IOException e) {
											flag = false;
											if(e != null)
												result.appendln(e.getMessage());
										}
									}
								}
								try {
									fos.close();
								} catch (IOException e) {
									flag = false;
									if(e != null)
										result.appendln(e.getMessage());
								}
							}
							// Conversion runs only after a full copy, and its result becomes the
							// return value.
							if(flag && FileUtility.isTextFile(f.getName()))
								flag = FileUtility.ConvertToUTF8(getHost(), f);
						}else{
							result.appendln(getLocaleString("message.file.create.failure"));
						}
					}
				}else{
					result.appendln(getLocaleString("message.file.upload.fileNameIsNull"));
				}
			}
			try {
				is.close();
			} catch (IOException e) {
				if(e != null)
					result.appendln(e.getMessage());
			}
		}
		return flag;
	}
	
	/**
	 * Creates the subdirectory named by PARA_SUB inside the directory given in PARA_PATH; info is
	 * only checked for null. Returns 1 when mkdir made the directory, and 0 when it already
	 * exists, the parent is missing or a parameter is absent.
	 */
	@Override
	public long addInfo(StringHash info){
		long flag = 0;
		if(info != null){
			
			String directory = getParameterValue(PARA_PATH);
			String sub = getParameterValue(PARA_SUB);
			if(directory != null && !directory.isEmpty() && !directory.equalsIgnoreCase("null") 
					&& sub != null && !sub.isEmpty() && !sub.equalsIgnoreCase("null")){
				String path = getAbsolutePath(directory);
				if(path != null){
					File file = new File(path);
					if(file.isDirectory()){
						File subfile = new File(file, sub);
						if(subfile.mkdir()){
							flag = 1;
						}
					}
				}
			}
		}
		return flag;
	}
	/**
	 * Deletes the current file, or the current directory when it is empty; a non-empty directory
	 * is refused with a message. With no file name, a one-character directory is never a target.
	 * After a directory is removed, every group and user right recorded for its path is removed
	 * too.
	 */
	public boolean removeInfo(MessageListener listener){
		boolean flag = false;
		Host host = getHost();
		LocaleManager lm = getLocaleManager();
		if(host != null && host.isAlive()){
			String directory = getDirectory(listener);
			if(directory != null && !directory.isEmpty() && !directory.equals("null")){
				String filename = getFilename();
				directory = FtpServer.VerifyDir(directory);
				String path = null;
				
				if(filename != null && !filename.isEmpty() && !filename.equalsIgnoreCase("null"))
					path = directory + filename;
				else if(directory.length() > 1)
					path = directory;
				if(path != null){
					File file = new File(getAbsolutePath(path));
					boolean isGo = false;
					boolean isDir = false;
					isDir = file.isDirectory();
					if(isDir){
						//get sub files - if exists sub files or directories
						File[] files = file.listFiles();
						if(files != null && files.length > 0){
							if(listener != null){
								listener.append(lm.getString("message.file.directory.notnull"));
							}
						}else
							isGo = true;
					}else if(file.isFile()){
						isGo = true;
					}
					
					if(isGo && file.delete()){
						flag = true;
						if(isDir){
							removeGroupRights(path, null);
							removeUserRights(path, null);
						}
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Renames using PARA_PATH, "ftp_name" and PARA_NEWNAME from the parameters. info is only
	 * null-checked, and result is replaced rather than filled.
	 */
	public ObjectResult setInfo(StringHash info, ObjectResult result) {// change目录\文件名
		if (info != null){
			String directory = getParameterValue(PARA_PATH);
			String filename = getParameterValue("ftp_name");
			String newname = getParameterValue(PARA_NEWNAME);
			
			result = setInfo(directory, filename, newname);
		}
		return result;
	}
	/**
	 * Renames directory plus filename to newname in the same directory; when filename is null, the
	 * last segment of directory is renamed. Example: "/docs/old/" splits into directory "/docs/"
	 * and filename "old". This needs write right on the old path, and newname may not contain '/'
	 * or the platform separator or equal "..". After a rename, right paths move with it and the
	 * user's rights are reloaded. Codes: 0, 417 on failure or bad input, 403 on no right.
	 */
	protected ObjectResult setInfo(String directory, String filename, String newname) {// change目录\文件名
		
		ObjectResult result = new ObjectResult();
		LocaleManager lm = getLocaleManager();
		result.setObjectName(getObjectName());
		if (directory != null && directory.length() > 1 && newname != null
				&& !newname.isEmpty()) {
			
			String path = FtpServer.VerifyDir(directory);
			directory = path;
			if(filename == null && directory.length() > 1){
				if(directory.endsWith("/"))
					directory = directory.substring(0, directory.length() - 1);
				int loc = directory.lastIndexOf('/');
				if(loc >= 0){
					filename = directory.substring(loc + 1);
					directory = directory.substring(0, loc + 1);
				}
			}
			if (filename != null) {
				result.append(lm.getObjectString(getObjectName(), "message.file.rename"));
				result.append(" - ");
				result.append(filename);
				result.append(" -> ");
				result.appendln(newname);
				int right = getRight(FtpServer.VerifyDir(directory) + filename);
				if (Right.IsCanWrite(right) && newname.indexOf('/') < 0
						&& newname.indexOf(File.separatorChar) < 0 && !newname.equals("..")) {
					
					File file = new File(getAbsolutePath(directory), filename);
					File newfile = new File(getAbsolutePath(directory), newname);
					User user = getUser();
					if(file.renameTo(newfile)){
						result.setCode(0);
						result.appendln(lm.getString("message.Success"));
						
						
						String oldPath = directory + filename;
						String newPath = directory + newname;

						FtpGroupRight.ChangePath(getHost(), oldPath, newPath);
						FtpUserRight.ChangePath(getHost(), oldPath, newPath);
						
						if (user != null) {
							getHostManager().updateUserRight(user.getId());
							// Drops the cached user object once its rights have been refreshed.
							setUser(null);
						}
					}else{
						
						result.setCode(417);
						result.appendln(lm.getString("message.Failure"));
						
						result.append("directory=");
						result.append(directory);
						result.append(";file=");
						result.append(filename);
						result.append(";new=");
						result.appendln(newname);
					}
				}else{
					result.setCode(403);
					result.append(lm.getString("message.NoRight"));
				}
			}else{
				result.setCode(417);
				result.append(lm.getString("message.file.notexist"));
				result.append(" - ");
				result.append(directory);
			}
		}else{
			result.setCode(417);
			result.append(lm.getString("message.file.directory.noexist"));
			result.append(" - ");
			result.append(directory);
		}
		return result;
	}
	/**
	 * Runs a database search on tobject. It wraps condition, or the op's own condition when that
	 * is null, in a new Condition carrying order, desc, skip and count. Returns null without a
	 * host or an object.
	 */
	public Object[] search(TObject tobject, Condition condition, String order, boolean desc, int skip, int count){
		Object[] obs = null;
		Host host = getHost();
		if(host != null && tobject != null){
			if(condition == null)
				condition = getCondition();
			Condition nc = new Condition();
			nc.add(condition);
			if(order != null && order.length() > 0 && !order.equalsIgnoreCase("null"))
				nc.setOrder(order);
			if(desc)
				nc.setDesc(desc);
			nc.setSkip(skip);
			nc.setCount(count);
			obs = host.search(tobject, nc);
		}
		return obs;
	}
	
	/**
	 * Removes all user rights recorded for directory through FtpUserRightOp.removeList. "/" and
	 * null are never passed on.
	 */
	boolean removeUserRights(String directory, MessageListener listener){
		boolean flag = false;
		if(directory != null && !directory.equals("/")){
			FtpUserRightOp op = new FtpUserRightOp(getHost());
			flag = op.removeList(directory, listener);
		}
		return flag;
	}
	/**
	 * Works like removeUserRights for group rights.
	 */
	boolean removeGroupRights(String directory, MessageListener listener){
		boolean flag = false;
		if(directory != null && !directory.equals("/")){
			FtpGroupRightOp op = new FtpGroupRightOp(getHost());
			flag = op.removeList(directory, listener);
		}
		return flag;
	}
	
	@Override
	public int getIdRight(){
		return getIdRight((MessageListener)null);
	}
	/**
	 * Right for the current directory plus file name. The directory comes from getDirectory, so
	 * its fallback rules apply.
	 */
	public int getIdRight(MessageListener listener) {
		String path = FtpServer.VerifyDir(getDirectory(listener));
		String filename = getFilename();
		if(filename != null && !filename.isEmpty())
			path += filename;
		return getRight(path);
	}

	/**
	 * Zips the current file path into the host's private directory, named after the file without
	 * its last extension plus ".zip". It returns the matching path under getPrivateHostPath.
	 * Example: "report.tar.gz" becomes "report.tar.zip", while ".bashrc" keeps its dot and becomes
	 * ".bashrc.zip". Returns null when nothing was zipped or the path is empty.
	 */
	public String compress(){
		String path = getFilepath();
		
		if(path != null && !path.isEmpty()){
			File file = new File(getAbsolutePath(path));
			
			File home = getHost().getPrivateHostDir();
			if(home != null && home.exists()){
				String zipname = file.getName();
				if(zipname != null && !zipname.isEmpty()){
					int index = zipname.lastIndexOf(".");
					if(index > 0)
						zipname = zipname.substring(0, index);
					File zip = new File(home, zipname + ".zip"); 
					
					LocalFile lf = new LocalFile(file);
					int count = lf.zipFile(zip.getPath(), false);
					if(count > 0){
							File f = new File(getHost().getPrivateHostPath(), zip.getName());
							return f.getPath();
					}
				}
			}
		}else{
			foregroundMessage(getLocaleObjectString("message.error.fileNotFound"));
		}
		return null;
	}
	
	/**
	 * Finds an installer in the public home's software folder, trying the localized folder name
	 * first and then "software". The "explorer" parameter picks the kind, "firefox" by default.
	 * The result is a disk path, not a home-relative one.
	 */
	public String getSimpleFilePath(){
		String path = null;
		String home = getPublicHome();
		if(home != null){
			String type = getParameterValue("explorer");
			if(type == null)
				type = "firefox";
			File file = getSimpleFile(home + getLocaleObjectString("message.dir.software"), type);
			if(file == null)
				file =  getSimpleFile(home + "software", type);
			if(file != null)
				path = file.getPath();
		}

		return path;
	}
	/**
	 * Returns the first regular file whose name contains the token for type: "firefox" or
	 * "Firefox", "ie" or "IE", "sp3" or "SP3". Other types match nothing.
	 */
	private File getSimpleFile(String dir, String type){
		File[] files = getFiles(dir, null);
		if(files != null && files.length > 0){
			for(int i = 0; i < files.length; ++i){
				if(files[i] != null && files[i].isFile()){
					String name = files[i].getName();
					if(name != null && !name.isEmpty()){
						if(type.equals("firefox")){
							if(name.contains("firefox") || name.contains("Firefox"))
								return files[i];
						}else if(type.equals("ie")){
							if(name.contains("ie") || name.contains("IE"))
								return files[i];
						}else if(type.equals("XP_SP3")){
							if(name.contains("sp3") || name.contains("SP3"))
								return files[i];
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Cached on first call, so setDirectory must run before it for an explicit value to be used.
	 */
	public String getDirectory(MessageListener listener) {
		if(directory == null){
			directory = getListRoot(listener);
		}
		return directory;
	}
	
	public void setDirectory(String directory){
		this.directory = directory;
	}
	
	/**
	 * Cached from the "ftp_name" parameter on first call.
	 */
	public String getFilename() {
		if(filename == null)
			filename = getParameterValue("ftp_name");
		return filename;
	}
	
	public void setFilename(String filename){
		this.filename = filename;
	}
	
	/**
	 * Directory plus file name, or the directory alone, then cached; it stays null while the
	 * directory is missing. Later changes to the directory or file name do not update it.
	 */
	public String getFilepath() {
		if(filepath == null){
			String directory = getDirectory(null);
			String filename = getFilename();
			if (directory != null && !directory.isEmpty() && !directory.equalsIgnoreCase("null")) {
				directory = FtpServer.VerifyDir(directory);
				
				if(filename != null && !filename.isEmpty() && !filename.equalsIgnoreCase("null"))
					filepath = directory + filename;
				else
					filepath = directory;
			}
		}
		return filepath;
	}
	
	public void setFilepath(String filepath){
		this.filepath = filepath;
	}
	
	/**
	 * True when PARA_MOVE parses as true through DataUtility.StringToBoolean.
	 */
	private boolean isMove() {
		return DataUtility.StringToBoolean(getParameterValue(PARA_MOVE));
	}

	private boolean onlyDirectory() {
		return DataUtility.StringToBoolean(getParameterValue(PARA_DIRECTORY));
	}
	
	/**
	 * Parsed from PARA_FILE_LENGTH by DataUtility.FileLengthToLong. A negative result is parsed
	 * again on the next call.
	 */
	public long getMaxFileLength(){
		if(maxFileLength < 0)
			maxFileLength = DataUtility.FileLengthToLong(getParameterValue(PARA_FILE_LENGTH));
		return maxFileLength;
	}

	/**
	 * Comma-separated list from PARA_VALID_FILE_TYPES, cached, and an empty array when the
	 * parameter yields nothing.
	 */
	public String[] getValidFileTypes() {
		if(validFileTypes != null)
			return validFileTypes;
		validFileTypes = DataUtility.StringToArray(getParameterValue(PARA_VALID_FILE_TYPES), ",");
		if(validFileTypes == null)
			validFileTypes = new String[0];
		return validFileTypes;
	}

	/**
	 * Read and cached the same way from PARA_INVALID_FILE_TYPES.
	 */
	public String[] getInvalidFileTypes() {
		if(invalidFileTypes != null)
			return invalidFileTypes;
		invalidFileTypes = DataUtility.StringToArray(getParameterValue(PARA_INVALID_FILE_TYPES), ",");
		if(invalidFileTypes == null)
			invalidFileTypes = new String[0];
		return invalidFileTypes;
	}
	
}
