package com.cybefen.product;

class AnonymStatusMap extends java.util.HashMap<Integer, java.util.Set<Integer> >
{
	final OrderMapClosure9 roleMap ;

	AnonymStatusMap(final OrderMapClosure9 o)
	{
		super();
		roleMap = o;
		this.put(289, new AnonymStatus289Set(this));
	}
}
