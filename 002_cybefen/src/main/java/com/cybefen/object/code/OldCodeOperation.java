package com.cybefen.object.code;

import net.tekinfo.database.Condition;
import net.tekinfo.object.AutoValue;

/**
 * <p>
 * 树形编码的操作
 * </p>
 * 编码由基础编码（base）和逐级的计数组成，每级计数占 AutoValue.getDigit() 位，
 * 如 base 为 "C"、位数为 2 时："C01" 为第一级，"C0103" 为 "C01" 的下一级。
 * 计数从 1 到 10^digit-1；AutoValue.getStep() 大于 0 时从同级的最大编码递增，
 * 否则从同级的最小编码递减（第一个编码为 10^digit+step）。
 */
public class OldCodeOperation {
	/**
	 * 编码条件的范围：与基础编码同级的编码
	 */
	public static final int MODE_SAME = 1;
	/**
	 * 编码条件的范围：基础编码下一级的编码
	 */
	public static final int MODE_DOWN = 2;
	/**
	 * 新编码的依据：同级编码的当前最大（最小）值
	 */
	public static final int TYPE_LIMIT = 1;
	/**
	 * 新编码的依据：上级编码（其下尚无编码）
	 */
	public static final int TYPE_BASE = 2;
	/**
	 * 每级计数的最大位数（计数须为 long）
	 */
	public static final int MAX_DIGIT = 18;

	/**
	 * 构造函数，由 OldCodeOperationFactory 生成
	 */
	OldCodeOperation() {
	}

	/**
	 * 获取上级编码
	 * 
	 * @param code
	 *            编码
	 * @param base
	 *            基础编码（AutoValue.getBase()）；编码不以其开头时取编码开头的非数字部分
	 * @param autoValue
	 * @return 去掉最后一级计数的编码；第一级的编码与无效的编码返回 null
	 */
	public String getUpCode(String code, String base, AutoValue autoValue) {
		if (code == null || autoValue == null)
			return null;
		int digit = autoValue.getDigit();
		if (digit <= 0)
			return null;
		String prefix = GetCodeBase(code, base);
		int counters = code.length() - prefix.length();
		// The first level has no up code; the counters must be whole levels
		if (counters <= digit || counters % digit != 0)
			return null;
		return code.substring(0, code.length() - digit);
	}

	/**
	 * 获取新编码
	 * 
	 * @param limitCode
	 *            type 为 1 时是同级编码的当前最大（step &gt; 0）或最小值，type 为 2 时是上级编码，
	 *            为空时取 AutoValue.getBase()
	 * @param type
	 *            1 在 limitCode 的计数上加 step，2 取 limitCode 下的第一个编码
	 * @param autoValue
	 * @return 新编码；计数用完或 limitCode 的计数不是数字时返回 null
	 */
	public String getNextCode(String limitCode, int type, AutoValue autoValue) {
		if (autoValue == null)
			return null;
		int digit = autoValue.getDigit();
		int step = autoValue.getStep();
		if (digit <= 0 || digit > MAX_DIGIT || step == 0)
			return null;
		if (type == TYPE_LIMIT) {
			if (limitCode == null || limitCode.length() < digit)
				return null;
			String prefix = limitCode.substring(0, limitCode.length() - digit);
			if (!IsCounter(limitCode.substring(prefix.length()), digit))
				return null;
			String code = autoValue.getNext(prefix, limitCode);
			if (code == null || !IsCounter(code.substring(prefix.length()), digit))
				return null;
			return code;
		} else if (type == TYPE_BASE) {
			String prefix = limitCode;
			if (prefix == null || prefix.isEmpty())
				prefix = autoValue.getBase();
			if (prefix == null)
				prefix = "";
			long first = step;
			if (step < 0)
				first = GetCounterLimit(digit) + step;
			if (first <= 0 || first >= GetCounterLimit(digit))
				return null;
			StringBuilder code = new StringBuilder(prefix);
			String counter = String.valueOf(first);
			for (int i = counter.length(); i < digit; i++)
				code.append('0');
			code.append(counter);
			return code.toString();
		}
		return null;
	}

	/**
	 * 获取编码的查询条件
	 * 
	 * @param codeField
	 *            编码字段
	 * @param baseCode
	 *            基础编码；为空时查询第一级的编码
	 * @param base
	 *            编码的基础部分，为 null 时取 AutoValue.getBase()，用于第一级的编码
	 * @param mode
	 *            2 baseCode 下一级的编码，1 与 baseCode 同级（同一上级、同样长度）的编码
	 * @param autoValue
	 * @return 编码以上级编码开头、长度为本级长度且其后只有数字的条件；参数无效时返回 null
	 */
	public Condition getCodeCondition(String codeField, String baseCode, String base, int mode,
			AutoValue autoValue) {
		if (codeField == null || codeField.isEmpty() || autoValue == null)
			return null;
		int digit = autoValue.getDigit();
		if (digit <= 0)
			return null;
		String prefix = null;
		int length = 0;
		if (baseCode == null || baseCode.isEmpty()) {
			// The first level: one counter after the base
			prefix = base;
			if (prefix == null)
				prefix = autoValue.getBase();
			if (prefix == null)
				prefix = "";
			length = prefix.length() + digit;
		} else if (mode == MODE_DOWN) {
			prefix = baseCode;
			length = baseCode.length() + digit;
		} else if (mode == MODE_SAME) {
			prefix = baseCode.length() > digit ? baseCode.substring(0, baseCode.length() - digit) : "";
			length = baseCode.length();
		} else
			return null;
		Condition condition = new Condition();
		if (!prefix.isEmpty())
			condition.add(codeField, Condition.GetLikeValue(prefix, null) + "%", 9);
		condition.addCommand("CHAR_LENGTH(" + codeField + ")=" + length);
		// The counters after the prefix are digits
		condition.addCommand("SUBSTRING(" + codeField + "," + (prefix.length() + 1) + ") REGEXP '^[0-9]+$'");
		return condition;
	}

	/**
	 * 获取编码的基础部分：以 base 开头时为 base，否则为编码开头的非数字部分
	 * 
	 * @param code
	 * @param base
	 * @return
	 */
	private static String GetCodeBase(String code, String base) {
		if (base != null && !base.isEmpty() && code.startsWith(base))
			return base;
		int i = 0;
		while (i < code.length() && !Character.isDigit(code.charAt(i)))
			i++;
		return code.substring(0, i);
	}

	/**
	 * 判断是否为有效的一级计数：digit 位数字，且不为 0
	 * 
	 * @param counter
	 * @param digit
	 * @return
	 */
	private static boolean IsCounter(String counter, int digit) {
		if (counter == null || counter.length() != digit)
			return false;
		for (int i = 0; i < counter.length(); i++) {
			char ch = counter.charAt(i);
			if (ch < '0' || ch > '9')
				return false;
		}
		return Long.parseLong(counter) > 0;
	}

	/**
	 * 获取一级计数的上限 10^digit
	 * 
	 * @param digit
	 * @return
	 */
	private static long GetCounterLimit(int digit) {
		long limit = 1;
		for (int i = 0; i < digit; i++)
			limit *= 10;
		return limit;
	}
}
