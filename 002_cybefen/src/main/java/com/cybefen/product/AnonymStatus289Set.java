/*
 * Holds the single value 320, listed under key 289 in AnonymStatusMap.
 */
package com.cybefen.product;

class AnonymStatus289Set extends java.util.HashSet<Integer>
{
	final AnonymStatusMap anonymMap;

	AnonymStatus289Set(final AnonymStatusMap o)
	{
		super();
		anonymMap = o;
		this.add(320);
	}
}
