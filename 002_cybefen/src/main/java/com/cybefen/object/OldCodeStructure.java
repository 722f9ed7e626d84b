/*
 * Handles hierarchical codes kept in one code field of an object: it finds a record's parent row,
 * and builds patterns with '_' placeholders to search a code's children or the top-level rows.
 * getUp asks the OldCodeOperation chosen for the field's AutoValue for the parent code. The static
 * helpers take the base prefix and segment width from that AutoValue and fall back to a width of 4
 * when it gives none.
 */
package com.cybefen.object;

import com.cybefen.object.code.OldCodeOperation;
import com.cybefen.object.code.OldCodeOperationFactory;

import net.tekinfo.database.Condition;
import net.tekinfo.object.AutoValue;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public abstract class OldCodeStructure extends ObjectStructure
{

	public OldCodeStructure(StringHash info)
	{
		super(info);
	}

	/**
	 * Name of the field holding the code; getUp reads its AutoValue and searches on it.
	 */
	public abstract String getCodeField();

	public String getCodeValue()
	{
		return getCode();
	}

	public StringHash getUp(Host host)
	{
		StringHash info = null;
		String codeValue = getCodeValue();

		// An empty or missing code has no parent, so null is returned without touching the host.
		if (codeValue == null || codeValue.length() < 1) return info;

		if (host != null)
		{
			TObject tobject = host.getObject(getObjectName());

			if (tobject != null)
			{
				String upCode = null;
				AutoValue autoValue = tobject.getAutoValue(getCodeField());

				if (autoValue != null)
				{
					OldCodeOperation codeOperation = OldCodeOperationFactory.GetCodeOperation(autoValue);
					if (codeOperation != null)
					{
						upCode = codeOperation.getUpCode(codeValue, autoValue.getBase(), autoValue);
					}

				}

				if (upCode != null && !upCode.isEmpty())
				{
					Condition condition = new Condition();
					condition.add(getCodeField(), upCode);
					condition.setCount(1);
					condition.setOrder(getCodeField());

					Object[] obs = host.search(tobject, condition);
					// Only one row is requested; the loop returns the first non-null entry and
					// falls through to null when all entries are null.
					if (obs != null && obs.length > 0)
					{
						for (int i = 0; i < obs.length; i++)
						{
							info = (StringHash) obs[i];
							if (info != null)
							{
								return info;
							}
						}
					}
				}
			}
		}
		return info;
	}

	/**
	 * Walks segments from the right: if the last len characters are not all zero they are replaced
	 * by ch, otherwise the window grows by digit and is checked again. With digit 4, 12345678
	 * becomes 1234____, and 123456780000 first sees 0000, then 56780000, and becomes 1234________.
	 * A builder shorter than len is left-padded with zeros, and one of exactly len is returned as
	 * it is.
	 */
	public static StringBuilder GetUpString(StringBuilder sb, int digit, char ch, int len)
	{
		if (len <= 0) len = digit;

		String sub = null;
		if (sb != null)
		{
			if (sb.length() < len)
			{
				// pad with leading zeros up to len
				int pad = len - sb.length();
				for (int i = 0; i < pad; i++)
				{
					sb.insert(0, '0');
				}
			}
			else if (sb.length() <= len)
			{
				return sb;
			}
			else
			{
				sub = sb.substring(sb.length() - len);
			}
		}

		if (sub != null)
		{
			// Once the widened window reaches or passes the builder's length, the first branch
			// pads or returns the builder and the recursion stops.
			if (DataUtility.StringToInt(sub) != 0)
			{
				// 有值
				sb = new StringBuilder(sb.substring(0, sb.length() - len));
				for (int i = 0; i < len; i++)
				{
					sb.append(ch);
				}
				return sb;
			}
			else
			{
				sb = GetUpString(sb, digit, ch, len + digit);
			}
		}
		return sb;
	}

	// getDown operation
	public static Object[] GetDown(Host host, TObject tobject, String codeField, String upCode, String order, int skip,
			int count)
	{
		Object[] obs = null;

		if (upCode == null) upCode = "";
		if (order == null) order = codeField;

		if (host == null || tobject == null) return (obs);

		int digit = 4;
		AutoValue autoValue = tobject.getAutoValue(codeField);
		if (autoValue != null)
		{
			if (autoValue.getDigit() > 0) digit = autoValue.getDigit();
		}

		// A code no longer than one segment, including an empty one, gets no search and null is
		// returned.
		if (upCode.length() > digit)
		{
			upCode = Condition.GetLikeValue(upCode, host);
			StringBuilder sb = GetUpString(new StringBuilder(upCode), digit, '_', 0);

			Condition condition = new Condition();
			condition.add(codeField, sb.toString(), 9);
			condition.setOrder(order);
			condition.setSkip(skip);
			condition.setCount(count);

			obs = host.search(tobject, condition);
		}
		return (obs);
	}

	public static Object[] getFirstClass(Host host, TObject tobject, String codeField, Condition condition)
	{
		Object[] obs = null;

		if (host == null || tobject == null) return obs;

		String fs = GetFirstClassString(host, tobject, codeField);

		// The caller's condition is extended in place, so it must not be null.
		condition.add(codeField, fs, 9);
		condition.setOrder(codeField);
		obs = host.search(tobject, condition);

		return (obs);
	}

	public static String GetFirstClassString(Host host, TObject tobject, String codeField)
	{
		StringBuilder sb = new StringBuilder();

		if (host == null || !host.isAlive() || tobject == null) return (sb.toString());

		String base = null;
		int digit = 4;

		AutoValue av = tobject.getAutoValue(codeField);
		if (av != null)
		{
			base = av.getBase();
			if (av.getDigit() > 0) digit = av.getDigit();
		}

		// len is the largest trimmed code length that getMaxValue reports, with base passed along.
		String maxs = host.getMaxValue(tobject, new StringBuilder("length(alltrim(").append(codeField).append("))")
				.toString(), base);
		int len = DataUtility.StringToInt(maxs);
		if (base != null) sb.append(base);
		// Example: base A, digit 4 and a longest code of 12 give A____ followed by eight zeros;
		// when len is 0, only the base remains.
		if (len > 0)
		{
			for (int i = 0; i < digit; i++)
			{
				sb.append('_');
			}

			for (int i = 0; i < (len - digit); i++)
			{
				sb.append('0');
			}
		}
		return (sb.toString());
	}

}
