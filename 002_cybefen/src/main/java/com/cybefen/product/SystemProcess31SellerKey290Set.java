/*
 * State set for seller state 290 in system process 31, holding only 320.
 */
package com.cybefen.product;

import java.util.HashSet;

class SystemProcess31SellerKey290Set extends HashSet<Integer>{
  final SystemProcess31SellerMap owner;

  SystemProcess31SellerKey290Set(SystemProcess31SellerMap owner){
    this.owner = owner;

    this.add(320);
  }
}
