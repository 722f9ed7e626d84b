/*
 * Generates Java source text for one data object from configured settings: a structure class, an
 * operation class, a remote-operation class and a Chinese property file. A caller sets
 * directories, package names, author, object name and description, then supplies fields through
 * addField or the three list setters; the lists are read in parallel, index by index. Each out
 * method refuses to overwrite an existing file (outZh asks through a dialog instead), creates
 * missing directories, and streams text through write as UTF-8 with CRLF line endings. The main
 * method shows the order the code expects: configure, add fields, then call the out methods.
 */
package none.tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * 批量创建对象的工具
 * <P>
 * 在地址、包名格式正确的情况下可以自动创建Structure、Op、Rm、zh文件。
 * 
 */
public class CreateObjectFile {
	public static final String PUBLIC_STATIC_FINAL = "public static final ";

	/**
	 * 用于生成Op类的路径
	 */
	private String opDir = null;
	/**
	 * 用于生成Rm类的路径
	 */
	private String rmDir = null;
	/**
	 * 用于生成中文描述类的路径
	 */
	private String zhDir = null;
	/**
	 * 生成Op类包名
	 */
	private String opPacket = null;
	/**
	 * 生成Rm类包名
	 */
	private String rmPacket = null;
	/**
	 * 作者
	 */
	private String author = null;
	/**
	 * 对象名称
	 */
	private String objectName = null;
	/**
	 * 中文描述
	 */
	private String objectChinese = null;
	/**
	 * 域（列）的类型列表
	 */
	private Vector<String> fieldType = null;
	/**
	 * 域（列）的名称列表
	 */
	private Vector<String> fieldName = null;
	/**
	 * 域（列）的中文描述
	 */
	private Vector<String> fieldChinese = null;

	/**
	 * 设置用于生成类的路径
	 * 
	 * @param opDir
	 *            Op的路径
	 */
	public void setOpDir(String opDir) {
		// outStructure also writes the structure class into this directory, so the structure and
		// Op classes end up side by side.
		this.opDir = opDir;
	}

	/**
	 * 设置用于生成类的路径
	 * 
	 * @param rmDir
	 *            Rm的路径
	 */
	public void setRmDir(String rmDir) {
		this.rmDir = rmDir;
	}

	/**
	 * 设置用于存放生成的中文描述文件的路径
	 * 
	 * @param zhDir
	 *            中文描述的路径
	 */
	public void setZhDir(String zhDir) {
		this.zhDir = zhDir;
	}

	/**
	 * 设置生成Op类的包名
	 * 
	 * @param packet
	 *            Op的包名
	 */
	public void setOpPacket(String packet) {
		// The structure class is also given this package by outStructure, so the Op class can
		// refer to it without an import.
		this.opPacket = packet;
	}

	/**
	 * 设置生成Rm类的包名
	 * 
	 * @param packet
	 *            Rm的包名
	 */
	public void setRmPacket(String packet) {
		this.rmPacket = packet;
	}

	/**
	 * 设置创建类的作者
	 * 
	 * @param author
	 *            作者
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * 设置对象的名称
	 * 
	 * @param objectName
	 *            对象名称
	 */
	public void setObjectName(String objectName) {
		// Used as the generated class name and file-name prefix, lower-cased whole for parameter
		// names and zh keys, and split at capitals for the constant values.
		this.objectName = objectName;
	}

	/**
	 * 设置对象的中文描述
	 * 
	 * @param objectChinese
	 *            对象名称的中文描述
	 */
	public void setObjectChinese(String objectChinese) {
		this.objectChinese = objectChinese;
	}

	/**
	 * 设置或修改域的属性类型列表
	 * 
	 * @param fieldType
	 *            域（列）的属性类型
	 */
	public void setFieldType(Vector<String> fieldType) {
		// The vector is kept by reference, so a later addField appends to the caller's own list.
		this.fieldType = fieldType;
	}

	/**
	 * 设置或修改域的属性名称列表
	 * 
	 * @param fieldName
	 *            域（列）的属性名称
	 */
	public void setFieldName(Vector<String> fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * 设置域（列）的中文描述列表
	 * 
	 * @param fieldChinese
	 *            域（列）的中文描述
	 */
	public void setFieldChinese(Vector<String> fieldChinese) {
		this.fieldChinese = fieldChinese;
	}

	/**
	 * 添加一个域的属性信息
	 * 
	 * @param name
	 *            属性名称
	 * @param type
	 *            属性类型
	 * @param chinese
	 *            属性中文描述
	 */
	public void addField(String name, String type, String chinese) {
		// A field with any null part is dropped from all three lists, which keeps type, name and
		// description aligned at the same index.
		if (name == null || type == null || chinese == null)
			return;

		// Each list is created lazily, so addField works whether or not the matching setter was
		// called first.
		if (fieldType == null)
			fieldType = new Vector<String>();
		fieldType.add(type);

		if (fieldName == null)
			fieldName = new Vector<String>();
		fieldName.add(name);

		if (fieldChinese == null)
			fieldChinese = new Vector<String>();
		fieldChinese.add(chinese);
	}

	/**
	 * 输出对象结构类。
	 * 
	 * @return 是否成功
	 */
	public boolean outStructure() {
		boolean flag = false;
		// All three lists must exist; otherwise nothing is written and false is returned.
		if (fieldType == null || fieldName == null || fieldChinese == null)
			return flag;

		File dir = new File(this.opDir);
		File file = new File(dir, this.objectName + ".java");
		System.out.println("file=" + file.getAbsolutePath());
		// An existing file is never overwritten; the method prints a notice and returns false.
		if (file.exists()) {
			System.out.println(file.getName() + "已经存在！");
			return false;
		} else {
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		// If the stream cannot be opened, bos stays null, every write below is skipped by write,
		// and flag stays false.
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		String fnchar = null;
		String fnlower = null;
		String onlower = null;

		write(bos, "package " + opPacket + ";\r\n\r\n");
		write(bos, "import net.tekinfo.object.ObjectStructure;\r\n");
		write(bos, "import net.tekinfo.object.TObject;\r\n");
		write(bos, "import net.tekinfo.system.Host;\r\n");
		write(bos, "import net.tekinfo.system.Right;\r\n");
		write(bos, "import net.tekinfo.system.User;\r\n");
		write(bos, "import net.tekinfo.util.DataUtility;\r\n");
		write(bos, "import net.tekinfo.util.StringHash;\r\n\r\n");

		write(bos, "/**\r\n");
		write(bos, " * " + this.objectChinese + "的结构。\r\n");
		write(bos, " * \r\n");
		write(bos, " * @author " + this.author + "\r\n");
		write(bos, " * \r\n");
		write(bos, " */\r\n");
		write(bos, "public final class " + this.objectName
				+ " extends ObjectStructure {\r\n\r\n");
		write(bos, "	/**\r\n");
		write(bos, "	 * 对象名：" + this.objectChinese + "\r\n");
		write(bos, "	 */\r\n");
		write(bos, "	public static final String OBJECT = \"" + objectName
				+ "\";\r\n\r\n");

		// Only the first count entries are used, the smallest of the three list sizes; for example
		// 6 names, 5 types and 6 descriptions give 5 fields.
		int count = this.fieldType.size();
		if (this.fieldName.size() < count)
			count = this.fieldName.size();
		if (this.fieldChinese.size() < count)
			count = this.fieldChinese.size();

		// This first pass emits one FIELD_ constant for every field, including Id, Code and Name,
		// which the later passes skip.
		for (int i = 0; i < count; i++) {
			String fn = this.fieldName.get(i);
			if (fn == null)
				continue;
			// Builds the constant suffix: lower-case letters are upper-cased and any other
			// character after position 0 gets a leading underscore, so "CreateTime" becomes
			// "CREATE_TIME"; it matches toConstName.
			StringBuilder fieldString1 = new StringBuilder();
			for (int j = 0; j < fn.length(); j++) {
				char ch = fn.charAt(j);
				if (ch >= 'a' && ch <= 'z') {
					fnchar = ch + "";
					fieldString1.append(fnchar.toUpperCase());
				} else {
					if (j > 0) {
						fieldString1.append("_").append(ch);
					} else {
						fieldString1.append(ch);
					}
				}
			}
			// Turns the object name into lower case with underscores before inner capitals, so
			// "TaskSite" becomes "task_site".
			StringBuilder objectString = new StringBuilder("");
			for (int j = 0; j < this.objectName.length(); j++) {
				char ch = this.objectName.charAt(j);
				String objectNamechar;
				if (ch >= 'a' && ch <= 'z') {
					objectString.append(ch);
				} else {
					objectNamechar = ch + "";
					if (j > 0) {
						objectString.append("_");
						objectString.append(objectNamechar.toLowerCase());
					} else {
						objectString.append(objectNamechar.toLowerCase());
					}
				}
			}
			// Only a non-lower-case first character is lowered, so "CreateTime" becomes
			// "createTime"; with the object part the constant value is "task_site_createTime".
			StringBuilder fieldString2 = new StringBuilder("");
			for (int j = 0; j < fn.length(); j++) {
				char ch = fn.charAt(j);
				if (ch >= 'a' && ch <= 'z') {
					fieldString2.append(ch);
				} else {
					if (j == 0) {
						fnchar = ch + "";
						fieldString2.append(fnchar.toLowerCase());
					} else {
						fieldString2.append(ch);
					}
				}
			}
			write(bos, "	/**\r\n");
			write(bos, "	 * 域（列）名：" + this.fieldChinese.get(i) + "\r\n");
			write(bos, "	 */\r\n");
			write(bos, "	public static final String FIELD_" + fieldString1
					+ " = \"" + objectString + "_" + fieldString2 + "\";\r\n\r\n");
		}
		// Declares private members for every field except Id, Code and Name; member names are the
		// field name fully lower-cased, so "CreateTime" becomes "createtime".
		for (int i = 0; i < count; i++) {
			String fn = this.fieldName.get(i);
			if (fn == null || fn.equals("Id") || fn.equals("Code")
					|| fn.equals("Name")) {
				continue;
			}
			String type = this.fieldType.get(i);
			if (type == null)
				continue;
			// A type of the form "object:X" marks a reference: it yields a long id member plus a
			// cached member of type X, taken after the 7-character prefix; "Task" with
			// "object:HostTask" gives taskId and task.
			if (type.startsWith("object:")) {
				write(bos, "	/**\r\n");
				write(bos, "	 * " + this.fieldChinese.get(i) + "标识\r\n");
				write(bos, "	 */\r\n");
				write(bos, "	private " + "long "
						+ this.fieldName.get(i).toLowerCase() + "Id;\r\n\r\n");
				write(bos, "	/**\r\n");
				write(bos, "	 * " + this.fieldChinese.get(i) + "\r\n");
				write(bos, "	 */\r\n");
				write(bos, "	private " + type.substring(7) + " "
						+ this.fieldName.get(i).toLowerCase() + ";\r\n\r\n");
			} else {
				write(bos, "	/**\r\n");
				write(bos, "	 * " + this.fieldChinese.get(i) + "\r\n");
				write(bos, "	 */\r\n");
				write(bos, "	private " + this.fieldType.get(i) + " "
						+ this.fieldName.get(i).toLowerCase() + ";\r\n\r\n");
			}
		}
		write(bos, "	/**\r\n");
		write(bos, "	 * 构造一个" + this.objectChinese + "对象的实例。\r\n");
		write(bos, "	 */\r\n");
		write(bos, "	public " + this.objectName + "() {\r\n");
		write(bos, "		super();\r\n");
		write(bos, "	}\r\n\r\n");
		write(bos, "	/**\r\n");
		write(bos, "	 * 构造一个" + this.objectChinese + "对象的实例。\r\n");
		write(bos, "	 * \r\n");
		write(bos, "	 * @param info\r\n");
		write(bos, "	 *            " + this.objectChinese + "信息\r\n");
		write(bos, "	 */\r\n");
		write(bos, "	public " + this.objectName
				+ "(StringHash info) {\r\n");
		write(bos, "		super(info);\r\n");
		write(bos, "	}\r\n\r\n");
		write(bos, "	@Override\r\n");
		write(bos, "	public void setInfo(StringHash info) {\r\n");
		write(bos, "		super.setInfo(info);\r\n\r\n");
		write(bos, "		if (info == null)\r\n");
		write(bos, "			return ;\r\n\r\n");
		// Emits setInfo, which pushes each value from info through its setter; references go to
		// the Id setter, so "Task" yields setTaskId(...).
		for (int i = 0; i < count; i++) {
			String fn = this.fieldName.get(i);
			if (fn.equals("Id") || fn.equals("Code") || fn.equals("Name")) {
				continue;
			}
			String type = this.fieldType.get(i);
			boolean isObject = false;
			if (type.startsWith("object:"))
				isObject = true;
			write(bos, "		set" + fn);
			if (isObject)
				write(bos, "Id");
			write(bos, "(");
			// int, long, reference, boolean and double values are wrapped in a DataUtility
			// conversion call; any other type, such as String, passes the raw info value through.
			if (type.equals("int")) {
				write(bos, "DataUtility.StringToInt(");
			} else if (type.equals("long") || isObject) {
				write(bos, "DataUtility.StringToLong(");
			} else if (type.equals("boolean")) {
				write(bos, "DataUtility.StringToBoolean(");
			} else if (type.equals("double")) {
				write(bos, "DataUtility.StringToDouble(");
			}
			// toConstName must reproduce the constant name emitted in the first pass, or the
			// generated code would name a constant that was never declared.
			write(bos, "info.get(FIELD_" + toConstName(fn) + ")");
			// Closes the conversion call opened above; the condition lists the same cases as the
			// branches, so parentheses balance, as in
			// "setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));".
			if (type.equals("int") || type.equals("long") || isObject
					|| type.equals("boolean") || type.equals("double")) {
				write(bos, ")");
			}
			write(bos, ");\r\n");
		}
		write(bos, "	}\r\n\r\n");
		write(bos, "	@Override\r\n");
		write(bos, "	public StringHash getInfo() {\r\n");
		write(bos, "		StringHash info = super.getInfo();\r\n\r\n");
		write(bos, "		if (info != null) {\r\n");
		// Emits getInfo, the reverse of setInfo: each field is put back under its constant from
		// its getter, the Id getter for references.
		for (int i = 0; i < count; i++) {
			String fn = this.fieldName.get(i);
			if (fn == null || fn.equals("Id") || fn.equals("Code")
					|| fn.equals("Name")) {
				continue;
			}
			String type = this.fieldType.get(i);
			boolean isObject = false;
			if (type.startsWith("object:"))
				isObject = true;
			write(bos, "			info.put(FIELD_");
			write(bos, toConstName(fn));
			write(bos, ", get" + fn);
			if (isObject)
				write(bos, "Id");
			write(bos, "());\r\n");
		}
		write(bos, "		} // end if (info != null)\r\n\r\n");
		write(bos, "		return info;\r\n");
		write(bos, "	}\r\n\r\n");
		// The generated _getRight body returns Right.RIGHT_NONE without any checks.
		write(bos, "	@Override\r\n");
		write(bos,
				"	protected int _getRight(Host host, User user) {\r\n");
		write(bos, "		int right = Right.RIGHT_NONE;\r\n");
		write(bos, "		\r\n");
		write(bos, "		return right;\r\n");
		write(bos, "	}\r\n\r\n");
		// Emits a setter and getter per field; for references the type is switched to long and fon
		// keeps the referenced class name for the lazy loader.
		for (int i = 0; i < count; i++) {
			String fn = this.fieldName.get(i);
			if (fn == null || fn.equals("Id") || fn.equals("Code")
					|| fn.equals("Name")) {
				continue;
			}
			fnlower = fn.toLowerCase();
			String fc = this.fieldChinese.get(i);
			boolean isObject = false;
			String fon = null;
			String ft = this.fieldType.get(i);
			if (ft.startsWith("object:")) {
				isObject = true;
				fon = ft.substring(7);
				ft = "long";
			}
			write(bos, "	/**\r\n");
			write(bos, "	 * 设置" + fc + (isObject ? "标识" : "") + "。\r\n");
			write(bos, "	 * \r\n");
			write(bos, "	 * @param " + fnlower + (isObject ? "Id" : "")
					+ "\r\n");
			write(bos, "	 *            " + fc + (isObject ? "标识" : "") + "\r\n");
			write(bos, "	 */\r\n");
			write(bos, "	public void set" + fn);
			if (isObject)
				write(bos, "Id");
			write(bos, "(" + ft + " " + fnlower);
			if (isObject)
				write(bos, "Id");
			write(bos, ") {\r\n");
			write(bos, "		this." + fnlower);
			if (isObject)
				write(bos, "Id");
			write(bos, " = " + fnlower);
			if (isObject)
				write(bos, "Id");
			write(bos, ";\r\n");
			// The generated Id setter also clears the cached object, so the next get<Name>(Host)
			// loads the object for the new id.
			if (isObject) {
				write(bos, "		" + fnlower + " = null;\r\n");
			}
			write(bos, "	}\r\n\r\n");
			write(bos, "	/**\r\n");
			write(bos, "	 * 取得" + fc + (isObject ? "标识" : "") + "。\r\n");
			write(bos, "	 * \r\n");
			write(bos, "	 * @return 返回" + fc + (isObject ? "标识" : "")
					+ "。\r\n");
			write(bos, "	 */\r\n");
			write(bos, "	public " + ft + " get" + fn);
			if (isObject)
				write(bos, "Id");
			write(bos, "() {\r\n");
			write(bos, "		return " + fnlower);
			if (isObject)
				write(bos, "Id");
			write(bos, ";\r\n");
			write(bos, "	}\r\n\r\n");
			// References get a loader that fills the cache on first use by calling the referenced
			// class's static Get<Class>(host, id), the same naming convention this method emits
			// below for its own class.
			if (isObject) {
				write(bos, "	/**\r\n");
				write(bos, "	 * 取得" + fc + "。\r\n");
				write(bos, "	 * \r\n");
				write(bos, "	 * @param host\r\n");
				write(bos, "	 *            主机\r\n");
				write(bos, "	 * @return 返回" + fc + "结构。\r\n");
				write(bos, "	 */\r\n");
				write(bos, "	 public " + fon + " get" + fn
						+ "(Host host) {\r\n");
				write(bos, "		if (" + fnlower + " == null)\r\n");
				write(bos, "			" + fnlower + " = " + fon + ".Get" + fon
						+ "(host, get" + fn + "Id());\r\n");
				write(bos, "		\r\n");
				write(bos, "		return " + fnlower + ";\r\n");
				write(bos, "	}\r\n\r\n");
			}
		}
		// The generated getObjectName returns the OBJECT constant holding the plain object name.
		write(bos, "	@Override\r\n");
		write(bos, "	public String getObjectName() {\r\n");
		write(bos, "		return OBJECT;\r\n");
		write(bos, "	}\r\n\r\n");
		// Emits the static Get<Object>(Host, long) lookup; its parameter is the lower-cased object
		// name plus "Id", for example tasksiteId, and the generated code returns null for a null
		// host or an id of 0.
		onlower = this.objectName.toLowerCase();
		write(bos, "	/**\r\n");
		write(bos, "	* 取得指定标识的" + this.objectChinese + "。\r\n");
		write(bos, "	* \r\n");
		write(bos, "	* @param host\r\n");
		write(bos, "	*            主机\r\n");
		write(bos, "	* @param " + onlower + "Id\r\n");
		write(bos, "	*            " + this.objectChinese + "标识\r\n");
		write(bos, "	* @return 返回" + this.objectChinese + "结构。\r\n");
		write(bos, "	*/\r\n");
		write(bos, "	public static " + this.objectName + " Get"
				+ this.objectName + "(Host host, long " + onlower
				+ "Id) {\r\n");
		write(bos, "		if (host == null || " + onlower + "Id == 0L)\r\n");
		write(bos, "			return null;\r\n\r\n");
		write(bos, "		" + this.objectName + " " + onlower + " = null;\r\n\r\n");
		write(bos, "		TObject tobject = host.getObject(OBJECT);\r\n\r\n");
		write(bos, "		if (tobject != null) {\r\n");
		write(bos, "			StringHash info = host.getInfo(tobject, "
				+ onlower + "Id);\r\n");
		write(bos, "			if (info != null)\r\n");
		write(bos, "				" + onlower + " = new " + this.objectName
				+ "(info);\r\n");
		write(bos, "		} // end if (tobject != null)\r\n\r\n");
		write(bos, "		return " + onlower + ";\r\n");
		write(bos, "	}\r\n\r\n");

		write(bos, "}\r\n");

		// flag becomes true whenever the stream was opened, even if close then fails; individual
		// write errors are only printed.
		if (bos != null) {
			try {
				bos.close();
			} catch (IOException e) {
				System.out.println("close error...\r\n");
				e.printStackTrace();
			}
			flag = true;
		}

		return flag;
	}

	/**
	 * 输出对象操作类。
	 * 
	 * @return 是否成功
	 */
	public boolean outOp() {
		// The field lists are not read below, but outOp still requires them, as the other out
		// methods do.
		boolean flag = false;
		if (fieldType == null || fieldName == null || fieldChinese == null)
			return flag;

		// The Op class is written into the same directory and package as the structure class,
		// which its generated code names directly.
		File dir = new File(this.opDir);
		File file = new File(dir, this.objectName + "Op.java");
		System.out.println("file=" + file.getAbsolutePath());
		if (file.exists()) {
			System.out.println(file.getName() + "已经存在！");
			return false;
		} else {
			if (!dir.exists())
				dir.mkdirs();
		}

		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		write(bos, "package " + this.opPacket + ";\r\n\r\n");
		write(bos, "import net.tekinfo.database.Condition;\r\n");
		write(bos, "import net.tekinfo.object.ObjectOp;\r\n");
		write(bos, "import net.tekinfo.object.ObjectStructure;\r\n");
		write(bos, "import net.tekinfo.object.TObject;\r\n");
		write(bos, "import net.tekinfo.system.Host;\r\n");
		write(bos, "import net.tekinfo.system.MessageListener;\r\n");
		write(bos, "import net.tekinfo.system.Right;\r\n");
		write(bos, "import net.tekinfo.util.StringHash;\r\n\r\n");

		write(bos, "/**\r\n");
		write(bos, " * " + this.objectChinese + "操作的逻辑结构。\r\n");
		write(bos, " * \r\n");
		write(bos, " * @author " + this.author + "\r\n");
		write(bos, " * \r\n");
		write(bos, " */\r\n");
		write(bos, "public final class " + this.objectName
				+ "Op extends ObjectOp {\r\n\r\n");
		write(bos, "	/**\r\n");
		write(bos, "	 * 构造一个" + this.objectChinese
				+ "操作逻辑结构的实例。\r\n");
		write(bos, "	 * \r\n");
		write(bos, "	 * @param host\r\n");
		write(bos, "	 *            主机\r\n");
		write(bos, "	 */\r\n");
		write(bos, "	public " + this.objectName + "Op(Host host) {\r\n");
		write(bos, "		super(host);\r\n");
		write(bos, "	}\r\n\r\n");
		write(bos, "	/**\r\n");
		write(bos, "	 * 构造一个" + this.objectChinese
				+ "操作逻辑结构的实例。\r\n");
		write(bos, "	 * \r\n");
		write(bos, "	 * @param tokenCode\r\n");
		write(bos, "	 *            当前客户端授权码\r\n");
		write(bos, "	 * @param clientIp\r\n");
		write(bos, "	 *            当前客户端地址\r\n");
		write(bos, "	 * @param listener\r\n");
		write(bos, "	 *            前台消息侦听器\r\n");
		write(bos, "	 */\r\n");
		write(bos, "	public " + this.objectName
				+ "Op(String tokenCode, String clientIp, MessageListener listener) {\r\n");
		write(bos, "		super(tokenCode, clientIp, listener);\r\n");
		write(bos, "	}\r\n\r\n");
		write(bos, "	/**\r\n");
		write(bos, "	 * 构造一个" + this.objectChinese
				+ "操作逻辑结构的实例。\r\n");
		write(bos, "	 * \r\n");
		write(bos, "	 * @param tokenCode\r\n");
		write(bos, "	 *            当前客户端授权码\r\n");
		write(bos, "	 * @param clientIp\r\n");
		write(bos, "	 *            当前客户端地址\r\n");
		write(bos, "	 * @param parameters\r\n");
		write(bos, "	 *            参数\r\n");
		write(bos, "	 * @param listener\r\n");
		write(bos, "	 *            前台消息侦听器\r\n");
		write(bos, "	 */\r\n");
		write(bos, "	public " + this.objectName
				+ "Op(String tokenCode, String clientIp, StringHash parameters,\r\n");
		write(bos, "			MessageListener listener) {	\n");
		write(bos, "		super(tokenCode, clientIp, parameters, listener);\r\n");
		write(bos, "	}\r\n\r\n");
		write(bos, "	@Override\r\n");
		write(bos, "	protected int _getRight() {\r\n");
		write(bos, "		int right = Right.RIGHT_NONE;\r\n\r\n");
		write(bos, "		return right;\r\n");
		write(bos, "	}\r\n\r\n");
		write(bos, "	@Override\r\n");
		write(bos, "	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo,\r\n");
		write(bos, "			boolean isAdd) {\r\n");
		write(bos, "		checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);\r\n\r\n");
		write(bos, "		return checkInfo;\r\n");
		write(bos, "	}\r\n\r\n");
		write(bos, "	@Override\r\n");
		write(bos, "	public Condition getObjectCondition(TObject tobject, StringHash para) {\r\n");
		write(bos, "		Condition condition = super.getObjectCondition(tobject, para);\r\n");
		write(bos, "		\r\n");
		write(bos, "		return condition;\r\n");
		write(bos, "	}\r\n\r\n");
		write(bos, "	@Override\r\n");
		// The generated getStructure delegates to get<Object>(info), which wraps non-null info in
		// a new structure instance and returns null otherwise.
		write(bos, "	public ObjectStructure getStructure(StringHash info) {\r\n");
		write(bos, "		return get" + this.objectName + "(info);\r\n");
		write(bos, "	}\r\n\r\n");
		write(bos, "	/**\r\n");
		write(bos, "	 * 取得" + this.objectChinese + "。\r\n");
		write(bos, "	 * \r\n");
		write(bos, "	 * @param info\r\n");
		write(bos, "	 *            " + this.objectChinese + "信息\r\n");
		write(bos, "	 * @return 返回" + this.objectChinese + "结构。\r\n");
		write(bos, "	 */\r\n");
		write(bos, "	public " + this.objectName + " get" + this.objectName
				+ "(StringHash info) {\r\n");
		write(bos, "		if (info != null)\r\n");
		write(bos, "			return new " + this.objectName
				+ "(info);\r\n");
		write(bos, "		else\r\n");
		write(bos, "			return null;\r\n");
		write(bos, "	}\r\n\r\n");
		write(bos, "	@Override\r\n");
		write(bos, "	public String getObjectName() {\r\n");
		write(bos, "		return " + this.objectName + ".OBJECT;\r\n");
		write(bos, "	}\r\n\r\n");

		write(bos, "}\r\n");

		if (bos != null) {
			try {
				bos.close();
			} catch (IOException e) {
				System.out.println("close error...\r\n");
				e.printStackTrace();
			}
			flag = true;
		}

		return flag;
	}

	/**
	 * 输出远程操作的类。
	 * 
	 * @return 是否成功
	 */
	public boolean outRm() {
		// Writes into rmDir under rmPacket; the generated class builds the Op class through its
		// four-argument constructor, the one outOp emits.
		boolean flag = false;
		if (fieldType == null || fieldName == null || fieldChinese == null)
			return flag;

		File dir = new File(this.rmDir);
		File file = new File(dir, this.objectName + "Rm.java");
		System.out.println("file=" + file.getAbsolutePath());
		if (file.exists()) {
			System.out.println(file.getName() + "已经存在！");
			return false;
		} else {
			if (!dir.exists())
				dir.mkdirs();
		}

		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		write(bos, "package " + this.rmPacket + ";\r\n\r\n");
		write(bos, "import net.tekinfo.object.ObjectOp;\r\n");
		write(bos, "import net.tekinfo.remoting.ObjectRm;\r\n");
		write(bos, "import net.tekinfo.system.Host;\r\n");
		write(bos, "import net.tekinfo.system.MessageListener;\r\n");
		write(bos, "import net.tekinfo.util.StringHash;\r\n\r\n");

		write(bos, "/**\r\n");
		write(bos, " * " + this.objectChinese + "操作类。\r\n");
		write(bos, " * \r\n");
		write(bos, " * @author " + this.author + "\r\n");
		write(bos, " * \r\n");
		write(bos, " */\r\n");
		write(bos, "public final class " + this.objectName
				+ "Rm extends ObjectRm {\r\n\r\n");
		write(bos, "	@Override\r\n");
		write(bos, "	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters,\r\n");
		write(bos, "			MessageListener listener) {\r\n");
		// The generated getObjectOp delegates to the typed get<Object>Op below, which builds a new
		// Op instance each call.
		write(bos, "		return get" + this.objectName + "Op(tokenCode, clientIp, parameters, listener);\r\n");
		write(bos, "	}\r\n\r\n");
		write(bos, "	/**\r\n");
		write(bos, "	 * 取得" + this.objectChinese
				+ "操作的逻辑结构。\r\n");
		write(bos, "	 * \r\n");
		write(bos, "	 * @param tokenCode\r\n");
		write(bos, "	 *            当前客户端授权码\r\n");
		write(bos, "	 * @param clientIp\r\n");
		write(bos, "	 *            当前客户端地址\r\n");
		write(bos, "	 * @param parameters\r\n");
		write(bos, "	 *            参数\r\n");
		write(bos, "	 * @param listener\r\n");
		write(bos, "	 *            消息侦听器\r\n");
		write(bos, "	 * @return 返回" + this.objectChinese
				+ "操作的逻辑结构。\r\n");
		write(bos, "	 */\r\n");
		write(bos, "	protected " + this.objectName + "Op get"
				+ this.objectName + "Op(String tokenCode, String clientIp, StringHash parameters,\r\n");
		write(bos, "			MessageListener listener) {\r\n");
		write(bos, "			return new " + this.objectName + "Op(tokenCode, clientIp, parameters, listener);\r\n");
		write(bos, "	}\r\n\r\n");
		write(bos, "	@Override\r\n");
		// The generated getSupportObjectOp always returns null.
		write(bos, "	protected ObjectOp getSupportObjectOp(Host host, String objectName) {\r\n");
		write(bos, "		return null;\r\n");
		write(bos, "	}\r\n\r\n");
		write(bos, "}\r\n");

		if (bos != null) {
			try {
				bos.close();
			} catch (IOException e) {
				System.out.println("close error...\r\n");
				e.printStackTrace();
			}
			flag = true;
		}

		return flag;
	}

	/**
	 * 输出对象中文描述文件。
	 * 
	 * @return 是否成功
	 */
	public boolean outZh() {
		// Only names and descriptions are checked here, but fieldType is read below to compute
		// count.
		boolean flag = false;
		if (fieldName == null || fieldChinese == null)
			return flag;

		File dir = new File(this.zhDir);
		// The file has no extension, for example "TaskSite_zh"; createFile handles an existing
		// file and a missing directory.
		File zhFile = new File(dir, this.objectName + "_zh");
		System.out.println("zhFile=" + zhFile.getAbsolutePath());
		flag = createFile(zhFile);
		if (!flag)
			return flag;

		BufferedOutputStream zhbos = null;
		try {
			zhbos = new BufferedOutputStream(new FileOutputStream(zhFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Writes "name=<description>" and then one "property.<object>_<field>=<description>" line
		// per field, both names fully lower-cased, for example "property.tasksite_status=有效状态";
		// unlike the FIELD_ constant values, these keys put no underscores inside the object name.
		if (zhbos != null) {
			write(zhbos, "name=" + this.objectChinese + "\r\n\r\n");
			write(zhbos, "#property\r\n");
			String on = this.objectName.toLowerCase();
			int count = this.fieldType.size();
			if (this.fieldName.size() < count)
				count = this.fieldName.size();
			if (this.fieldChinese.size() < count)
				count = this.fieldChinese.size();
			for (int i = 0; i < count; i++) {
				String fn = this.fieldName.get(i);
				// Null or empty names are skipped; a null description still writes the key with an
				// empty value.
				if (fn == null || fn.isEmpty()) {
					continue;
				}
				fn = fn.toLowerCase();
				String fc = this.fieldChinese.get(i);
				write(zhbos, "property." + on + "_" + fn + "=");
				if (fc != null)
					write(zhbos, fc);
				write(zhbos, "\r\n");
			}
			flag = true;
		}

		if (zhbos != null) {
			try {
				zhbos.close();
			} catch (IOException e) {
				System.out.println("zhbos close error...\r\n");
				e.printStackTrace();
			}
		}

		return flag;
	}

	/**
	 * Returns true only if a fresh empty file was created; an existing file must first be deleted
	 * with the user's consent.
	 */
	private boolean createFile(File file) {
		if (file == null)
			return false;

		if (file.exists()) {
			// showConfirmDialog returns 0 for the Yes option; No, Cancel or closing the dialog
			// leaves the file untouched and returns false.
			int select = JOptionPane.showConfirmDialog(null, file.getName()
					+ "文件已经存在，是否删除？");
			if (select == 0) {
				if (!file.delete()) {
					System.out.println("删除文件失败！[file=" + file.getAbsolutePath()
							+ "]");
					return false;
				}
			} else {
				return false;
			}
		} else {
			// For a new file, missing parent directories are created first, because createNewFile
			// does not create them.
			File parent = file.getParentFile();
			if (!parent.exists()) {
				if (!parent.mkdirs()) {
					System.out.println("创建目录失败！[file=" + parent.getAbsolutePath()
							+ "]");
					return false;
				}
			}
		}

		boolean flag = false;
		try {
			// createNewFile returns false if the file appeared in the meantime, and an IOException
			// is printed and also leaves false.
			flag = file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Same mapping as the first pass in outStructure: "CreateTime" gives "CREATE_TIME" and
	 * "Status" gives "STATUS"; it must stay in step with that loop, since generated code refers to
	 * the constants by this name.
	 */
	private String toConstName(String fn) {
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j < fn.length(); j++) {
			char ch = fn.charAt(j);
			if (ch >= 'a' && ch <= 'z')
				sb.append((ch + "").toUpperCase());
			else if (j > 0)
				sb.append("_").append(ch);
			else
				sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * A null stream or string is ignored, so callers can keep writing after a failed open.
	 */
	private void write(BufferedOutputStream bos, String string) {
		if (bos == null || string == null)
			return;

		try {
			// UTF-8 is fixed so the Chinese text in comments and descriptions does not depend on
			// the platform's default charset; a failed write is printed and later writes still go
			// ahead.
			bos.write(string.getBytes("UTF-8"));
		} catch (IOException e) {
			System.out.println("write \"" + string + "\" error\r\n");
			e.printStackTrace();
		}
	}

	/**
	 * 批量创建对象的工具
	 */
	public static void main(String[] args) {
		// 0 is the Yes option; any other answer ends the program without writing anything.
		int select = JOptionPane.showConfirmDialog(null, "是否创建对象文件？");
		if (select != 0)
			return;

		CreateObjectFile create = new CreateObjectFile();
		create.setOpDir("f:/Workspace/tekinfo-controller-v1/src/com/cybefen/task");
		create.setRmDir("f:/Workspace/tekinfo-controller-v1/src/com/cybefen/remoting/task");
		create.setZhDir("f:/Workspace/tekinfo-controller-v1/WEB-INF/classes/com/cybefen/object/task");
		create.setOpPacket("com.cybefen.task");
		create.setRmPacket("com.cybefen.remoting.task");
		create.setAuthor("sample.author");
		create.setObjectName("TaskSite");
		create.setObjectChinese("主机群组组员");

		// Id and Code get FIELD_ constants but no members or accessors; "object:" types make Task,
		// Site and Credentials id-plus-cache references, and Status is a plain int.
		create.addField("Id", "long", "标识");
		create.addField("Code", "String", "编码");
		create.addField("Task", "object:HostTask", "被执行的任务");
		create.addField("Site", "object:HostSite", "执行的目标主机");
		create.addField("Credentials", "object:ServiceCredentials", "执行任务凭证");
		create.addField("Status", "int", "有效状态");

		// Each call prints true or false; a false from an existing file does not stop the later
		// calls.
		System.out.println("生成Structure：" + create.outStructure());
		System.out.println("生成Op：" + create.outOp());
		System.out.println("生成Rm：" + create.outRm());
	}
}
