/*
 * State set for buyer state 290 in system process 31, holding 289 and 320, so 289 and 290 each
 * list the other.
 */
package com.cybefen.product;

import java.util.HashSet;

class SystemProcess31BuyerKey290Set extends HashSet<Integer>{
  final SystemProcess31BuyerMap owner;

  SystemProcess31BuyerKey290Set(SystemProcess31BuyerMap owner){
    this.owner = owner;

    this.add(289);
    this.add(320);
  }
}
