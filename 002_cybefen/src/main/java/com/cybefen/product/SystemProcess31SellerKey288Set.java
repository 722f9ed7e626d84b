/*
 * State set for seller state 288 in system process 31, holding only 290.
 */
package com.cybefen.product;

import java.util.HashSet;

class SystemProcess31SellerKey288Set extends HashSet<Integer>{
  final SystemProcess31SellerMap owner;

  SystemProcess31SellerKey288Set(SystemProcess31SellerMap owner){
    this.owner = owner;

    this.add(290);
  }
}
