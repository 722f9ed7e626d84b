package com.cybefen.object.code;

import net.tekinfo.object.AutoValue;

/**
 * <p>
 * 树形编码操作的工厂
 * </p>
 */
public class OldCodeOperationFactory {
	private static final OldCodeOperation CODE_OPERATION = new OldCodeOperation();

	/**
	 * 获取编码规则的树形编码操作
	 * 
	 * @param autoValue
	 *            编码规则
	 * @return 编码操作；规则为 null、位数不在 1 至 OldCodeOperation.MAX_DIGIT 之间或步长为 0 时返回 null
	 */
	public static OldCodeOperation GetCodeOperation(AutoValue autoValue) {
		if (autoValue == null)
			return null;
		int digit = autoValue.getDigit();
		if (digit <= 0 || digit > OldCodeOperation.MAX_DIGIT || autoValue.getStep() == 0)
			return null;
		return CODE_OPERATION;
	}
}
