/*
 * Maps key 289 to a set holding 320; SystemProcess30Map stores it under "anonym".
 */
package com.cybefen.product;

class AnonymStatusMap extends java.util.HashMap<Integer, java.util.Set<Integer> >
{
	final SystemProcess30Map roleMap ;

	AnonymStatusMap(final SystemProcess30Map o)
	{
		super();
		roleMap = o;
		this.put(289, new AnonymStatus289Set(this));
	}
}
